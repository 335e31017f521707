/*
 * Shows a three-level picker for province, city and area built from the ecs_region table, and
 * hands the three chosen AreaEntity objects to a listener on confirm. Selections cascade: choosing
 * a province loads its cities into the second spinner, and choosing a city loads its areas into
 * the third; each handler records the picked entity. One DBManager database handle serves every
 * query. onStop closes it and onStart reopens it if it is closed. Default entities passed to the
 * constructor decide which province and city rows are selected first.
 */
package com.calberia.cangjiaquan.utils;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.adapter.CityArrayAdapter;
import com.calberia.cangjiaquan.entity.AreaEntity;

import java.util.ArrayList;

public class ChooseCityDialog2 extends Dialog implements android.view.View.OnClickListener {

	private Spinner mProvinceSpinner;
	private Spinner mCitySpinner;
	private Spinner mAreaSpinner;
	private Context context;
	private ArrayList<AreaEntity> province;
	private ArrayList<AreaEntity> city;
	private ArrayList<AreaEntity> area;

	private SQLiteDatabase database;
	private Button mSureBtn;
	private Button mCancleBtn;
	public ProviceCitySelectedListener mListener;
	private AreaEntity mSelectedArea;
	private AreaEntity mSelectedProvice;
	private AreaEntity mSelectedCity;
	private DBManager dbHelper;
	private AreaEntity def_provice;
	private AreaEntity def_city;
	private AreaEntity def_area;

	/**
	 * These indexes keep their value between calls, so a lookup that finds no match leaves the
	 * earlier value in place.
	 */
	private int provinceIndex = 0;
	private int cityIndex = 0;
	private int areaIndex = 0;
	private static final String TAG = "ChooseCityDialog";

	public ChooseCityDialog2(Context context) {
		super(context);
		this.context = context;
	}

	public ChooseCityDialog2(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public ChooseCityDialog2(Context context, int theme, AreaEntity province, AreaEntity city, AreaEntity area) {
		super(context, theme);
		this.context = context;
		this.def_city = city;
		this.def_provice = province;
		this.def_area = area;
	}

	public interface ProviceCitySelectedListener {
		public void onProvinceCitySelected(AreaEntity provice, AreaEntity city, AreaEntity area);
	}

	public void setOnProviceCitySelectedListener(ProviceCitySelectedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The isOpen check stops the first show from opening a second handle, because onCreate has
		// just opened one. After onStop has closed it, a later show reopens it.
		if (database != null && !database.isOpen()) {
			database = dbHelper.openDatabase();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (database != null) {
			// The field is kept after closing, so onStart can tell that a reopen is needed.
			database.close();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_city_dialog);

		mProvinceSpinner = (Spinner) findViewById(R.id.province_spinner);
		mCitySpinner = (Spinner) findViewById(R.id.city_spinner);
		mAreaSpinner = (Spinner) findViewById(R.id.area_spinner);

		dbHelper = new DBManager(context);
		// This handle stays open while the dialog shows, since every selection queries it.
		database = dbHelper.openDatabase();

		province = getProvince();

		// This must run after province is loaded, because it searches that list; setSelection
		// below applies the index it sets.
		getProvinceIndex();

		CityArrayAdapter adapterProvince = new CityArrayAdapter(province, context);

		mProvinceSpinner.setAdapter(adapterProvince);

		mProvinceSpinner.setSelection(provinceIndex);

		mProvinceSpinner.setOnItemSelectedListener(new SpinnerSelectedListener(1));
		mCitySpinner.setOnItemSelectedListener(new SpinnerSelectedListener(2));
		mAreaSpinner.setOnItemSelectedListener(new SpinnerSelectedListener(3));

		mSureBtn = (Button) findViewById(R.id.sure_btn);
		mCancleBtn = (Button) findViewById(R.id.cancel_btn);

		mSureBtn.setOnClickListener(this);
		mCancleBtn.setOnClickListener(this);
	}

	private int getProvinceIndex() {
		// Matching uses AreaEntity.equals and stops at the first hit. With no default, the index
		// stays as it was, which is 0 on first use.
		if (def_provice != null) {
			for (int i = 0, size = province.size(); i < size; i++) {
				if (def_provice.equals(province.get(i))) {
					provinceIndex = i;
					break;
				}
			}
			return provinceIndex;
		} else {
			return provinceIndex;
		}
	}

	private int getCityIndex() {
		if (def_city != null) {
			// Same search over the city list of the province just loaded; if def_city is not in
			// it, cityIndex keeps its earlier value.
			for (int i = 0, size = city.size(); i < size; i++) {
				if (def_city.equals(city.get(i))) {
					cityIndex = i;
					break;
				}
			}
			return cityIndex;
		} else {
			return cityIndex;
		}
	}

	private int getAreaIndex() {
		if (def_area != null) {
			for (int i = 0, size = area.size(); i < size; i++) {
				if (def_area.equals(area.get(i))) {
					areaIndex = i;
					break;
				}
			}
			return areaIndex;
		} else {
			return areaIndex;
		}
	}

	public ArrayList<AreaEntity> getProvince() {
		ArrayList<AreaEntity> provinces = null;
		Cursor cur = database
				.rawQuery("select * from ecs_region where parent_id = '1' and region_type = '1'", null);
		if (cur != null) {
			int NUM_PROVINCE = cur.getCount();
			provinces = new ArrayList<>(NUM_PROVINCE);
			if (cur.moveToFirst()) {
				do {
					AreaEntity areaEntity = new AreaEntity();
					String region_id = cur.getString(cur.getColumnIndex("region_id"));
					String parent_id = cur.getString(cur.getColumnIndex("parent_id"));
					String region_name = cur.getString(cur.getColumnIndex("region_name"));
					String region_type = cur.getString(cur.getColumnIndex("region_type"));
					areaEntity.setRegion_id(region_id);
					areaEntity.setParent_id(parent_id);
					areaEntity.setRegion_name(region_name);
					areaEntity.setRegion_type(region_type);
					provinces.add(areaEntity);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return provinces;
	}

	public ArrayList<AreaEntity> getCity(String parentId) {

		ArrayList<AreaEntity> provinces = null;
		// Cities are type 2 rows under the given region id; for example, parentId 6 gives
		// parent_id = '6' and region_type = '2'. The id is written into the SQL text, and the
		// query is logged.
		String citySql = "select * from ecs_region where parent_id = '" + parentId + "' and region_type = '2'";
		LogUtils.i(TAG, "citySql->" + citySql);
		Cursor cur = database.rawQuery(citySql, null);
		if (cur != null) {
			int NUM_PROVINCE = cur.getCount();
			provinces = new ArrayList<>(NUM_PROVINCE);
			if (cur.moveToFirst()) {
				do {
					AreaEntity areaEntity = new AreaEntity();
					String region_id = cur.getString(cur.getColumnIndex("region_id"));
					String parent_id = cur.getString(cur.getColumnIndex("parent_id"));
					String region_name = cur.getString(cur.getColumnIndex("region_name"));
					String region_type = cur.getString(cur.getColumnIndex("region_type"));
					areaEntity.setRegion_id(region_id);
					areaEntity.setParent_id(parent_id);
					areaEntity.setRegion_name(region_name);
					areaEntity.setRegion_type(region_type);
					provinces.add(areaEntity);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return provinces;
	}

	public ArrayList<AreaEntity> getArea(String parentId) {

		ArrayList<AreaEntity> provinces = null;
		// Same mapping as getCity, but for type 3 rows under the given city id.
		String areaSql = "select * from ecs_region where parent_id = '" + parentId + "' and region_type = '3'";
		Cursor cur = database.rawQuery(areaSql, null);
		if (cur != null) {
			int NUM_PROVINCE = cur.getCount();
			provinces = new ArrayList<>(NUM_PROVINCE);
			if (cur.moveToFirst()) {
				do {
					AreaEntity areaEntity = new AreaEntity();
					String region_id = cur.getString(cur.getColumnIndex("region_id"));
					String parent_id = cur.getString(cur.getColumnIndex("parent_id"));
					String region_name = cur.getString(cur.getColumnIndex("region_name"));
					String region_type = cur.getString(cur.getColumnIndex("region_type"));
					areaEntity.setRegion_id(region_id);
					areaEntity.setParent_id(parent_id);
					areaEntity.setRegion_name(region_name);
					areaEntity.setRegion_type(region_type);
					provinces.add(areaEntity);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return provinces;
	}

	/**
	 * Stores the province and rebuilds the city spinner; getCity needs the database to be open at
	 * this point.
	 */
	private void handleProvince(AreaEntity entity) {

		mSelectedProvice = entity;
		// The province's region_id is the parent_id of its cities.
		city = getCity(entity.getRegion_id());

		getCityIndex();

		CityArrayAdapter adapterCity = new CityArrayAdapter(city, context);

		// The new adapter replaces the city list, and the city spinner's selection reaches
		// handleCity through its listener, which in turn refreshes the area list.
		mCitySpinner.setAdapter(adapterCity);
		
		mCitySpinner.setSelection(cityIndex);

	}

	private void handleCity(AreaEntity entity) {
		mSelectedCity = entity;
		area = getArea(entity.getRegion_id());

		getAreaIndex();

		CityArrayAdapter adapterArea = new CityArrayAdapter(area, context);

		mAreaSpinner.setAdapter(adapterArea);

		// The area spinner starts at its first row here, whatever getAreaIndex found.
		mAreaSpinner.setSelection(0);

	}

	private void handleArea(AreaEntity entity) {
		mSelectedArea = entity;
	}

	private class SpinnerSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {

		public int sign;

		public SpinnerSelectedListener(int sign) {
			this.sign = sign;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The entity comes from the spinner's own adapter, so position always refers to the
			// list that spinner currently shows.
			AreaEntity entity = (AreaEntity) parent.getAdapter().getItem(position);
			// Signs 1, 2 and 3 mark the province, city and area spinners, as set in onCreate.
			switch (sign) {
			case 1:
				LogUtils.i(TAG, "province_spinner");
				handleProvince(entity);
				break;
			case 2:
				LogUtils.i(TAG, "city_spinner");
				handleCity(entity);

				break;
			case 3:
				LogUtils.i(TAG, "area_spinner");
				handleArea(entity);
				break;

			default:
				break;
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure_btn:
			if (mListener != null) {
				// Any of the three may be null if its spinner has not reported a selection. A city
				// with no area rows leaves mSelectedArea as it was before.
				mListener.onProvinceCitySelected(mSelectedProvice, mSelectedCity, mSelectedArea);
			}
			LogUtils.i(TAG, "mSelectedProvice->" + mSelectedProvice);
			LogUtils.i(TAG, "mSelectedCity->" + mSelectedCity);
			LogUtils.i(TAG, "mSelectedArea->" + mSelectedArea);
			cancel();
			break;
		case R.id.cancel_btn:
			cancel();
			break;
		}
	}

}

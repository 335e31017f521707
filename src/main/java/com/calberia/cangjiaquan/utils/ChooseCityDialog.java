/*
 * Shows a province spinner and a dependent city spinner filled from the city.db SQLite file, and
 * reports the chosen pair to a listener when the confirm button is pressed. onCreate opens the
 * database, loads provinces and closes it; each province selection reopens it, loads that
 * province's cities and closes it again. Optional default names pick the starting rows. The cancel
 * button closes the dialog without a callback.
 */
package com.calberia.cangjiaquan.utils;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.calberia.cangjiaquan.R;

import java.util.ArrayList;

public class ChooseCityDialog extends Dialog implements android.view.View.OnClickListener {

	private Spinner mProvinceSpinner;
	private Spinner mCitySpinner;
	private Context context;
	private ArrayList<String> province;
	private ArrayList<String> city;
	private SQLiteDatabase database;
	private Button mSureBtn;
	private Button mCancleBtn;
	public ProviceCitySelectedListener mListener;
	private String mSelectedProvice;
	private String mSelectedCity;
	private DBManager dbHelper;
	private String def_provice;
	private String def_city;
	/**
	 * Row of the default province in the province list; it stays 0 when no default is given or
	 * none matches.
	 */
	private int indext=0;
	private static final String TAG = "ChooseCityDialog";

	public interface ProviceCitySelectedListener {
		public void onProvinceCitySelected(String provice, String city);
	}

	public void setOnProviceCitySelectedListener(ProviceCitySelectedListener listener) {
		mListener = listener;
	}

	public ChooseCityDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public ChooseCityDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ChooseCityDialog(Context context, int theme, String def_city, String def_provice) {
		super(context, theme);
		this.context = context;
		this.def_city = def_city;
		this.def_provice = def_provice;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_city_dialog);

		mProvinceSpinner = (Spinner) findViewById(R.id.province_spinner);
		mCitySpinner = (Spinner) findViewById(R.id.city_spinner);

		dbHelper = new DBManager(context);
		// DBManager.openDatabase runs before the direct open of DB_PATH/city.db; the queries below
		// use the handle returned by openOrCreateDatabase.
		dbHelper.openDatabase();
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/" + "city.db", null);

		province = getProvince();
		
		if (!CommonUtils.isNull(def_provice)) {
			int msize = province.size();
			for (int i = 0; i < msize; i++) {
				// There is no break, so if a name appeared twice, the last matching row would win.
				if (def_provice.equals(province.get(i))) {
					indext = i;
				}
			}
		}

		ArrayAdapter<String> adapterProvince = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
				province);
		adapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		mProvinceSpinner.setAdapter(adapterProvince);
		
		mProvinceSpinner.setSelection(indext);
		// The database is closed right after the province list is built and reopened by the
		// province listener, so getCity only works inside that window.
		database.close();

		mProvinceSpinner.setOnItemSelectedListener(new SpinnerSelectedListener("1"));
		mCitySpinner.setOnItemSelectedListener(new SpinnerSelectedListener("2"));

		mSureBtn = (Button) findViewById(R.id.sure_btn);
		mCancleBtn = (Button) findViewById(R.id.cancel_btn);

		mSureBtn.setOnClickListener(this);
		mCancleBtn.setOnClickListener(this);
	}

	public ArrayList<String> getProvince() {
		ArrayList<String> sp_province = null;
		// Provinces are the rows with region_level 2, read in cursor order, which is the order the
		// spinner shows.
		Cursor cur = database.rawQuery("select name from region_conf where region_level == '2'", null);
		if (cur != null) {
			int NUM_PROVINCE = cur.getCount();
			sp_province = new ArrayList<>(NUM_PROVINCE);
			if (cur.moveToFirst()) {
				do {
					String name = cur.getString(cur.getColumnIndex("name"));
					sp_province.add(name);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return sp_province;
	}

	public final ArrayList<String> getCity(final Integer id) {
		ArrayList<String> sp_city = null;
		// Cities are the rows whose pid equals the province's id; the id is written directly into
		// the SQL text.
		Cursor cur = database.rawQuery("SELECT name FROM region_conf where pid = " + id, null);
		if (cur != null) {
			int NUM_CITY = cur.getCount();
			sp_city = new ArrayList<>(NUM_CITY);
			if (cur.moveToFirst()) {
				do {
					String name = cur.getString(cur.getColumnIndex("name"));
					sp_city.add(name);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return sp_city;
	}

	private class SpinnerSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
		public String sign;

		public SpinnerSelectedListener(String sign) {
			this.sign = sign;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Sign "1" marks the province spinner; any other value means the city spinner.
			if (sign.equals("1")) {
				String strName = province.get(position);
				LogUtils.i(TAG, "选择的省->" + strName);
				mSelectedProvice = strName;
				database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/" + "city.db", null);
				Cursor cur = database.rawQuery("SELECT * FROM region_conf where name =?", new String[] { strName });
				// Moves to the first row with that name and reads its id; for example, a province
				// row with id 5 loads every row with pid 5 as its cities.
				cur.moveToNext();

				Integer cityId = cur.getInt(cur.getColumnIndex("id"));

				city = getCity(cityId);
				int indext_city = 0;
				
				if (!CommonUtils.isNull(def_city)) {
					int msize = city.size();
					// Index 0 is never compared, but a default equal to the first city still ends
					// at 0, since that is the start value.
					for (int i = 1; i < msize; i++) {
						if (def_city.equals(city.get(i))) {
							indext_city = i;
						}
					}
				}

				ArrayAdapter<String> adapterCity = new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_item, city);
				adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				mCitySpinner.setAdapter(adapterCity);
				
				if (!CommonUtils.isNull(def_city)) {
					mCitySpinner.setSelection(indext_city);
				}
				cur.close();
				database.close();
			} else {
				// position indexes the city list of the province loaded last, which is also the
				// list behind the city adapter.
				String strCity = city.get(position);
				LogUtils.i(TAG, "选择的市->" + strCity);
				mSelectedCity = strCity;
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
				// Either value can be null if its spinner has not reported a selection yet.
				mListener.onProvinceCitySelected(mSelectedProvice, mSelectedCity);
			}
			cancel();
			break;
		case R.id.cancel_btn:
			cancel();
			break;
		}
	}

}

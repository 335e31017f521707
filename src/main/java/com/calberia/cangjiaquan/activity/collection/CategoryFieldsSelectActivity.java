/*
 * Shows a caller-supplied list of strings, marks the current choice, and hands the tapped string
 * back as an activity result. The caller starts it through stattActivityForResult with a title,
 * the list and the current value. initData reads those extras and builds the adapter. initViews
 * then attaches that adapter, and a tap puts the chosen string under EXTRA_SELECTED_FIELD and
 * finishes with RESULT_OK. The back image calls onBackPressed, so no result intent is set.
 */
package com.calberia.cangjiaquan.activity.collection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.adapter.CategoryFieldsSelectAdapter;

import java.util.ArrayList;

public class CategoryFieldsSelectActivity extends BaseFragmengActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{
	/**
	 * Public because the caller reads the result under this same key, the one it used to pass the
	 * current value in.
	 */
	public static final String EXTRA_SELECTED_FIELD = "extra_selected_field";
	private static final String EXTRA_TITLE = "extra_title";
	private static final String EXTRA_DATA = "extra_data";
	private ImageView backIv;
	private TextView titleTv;
	private ListView categoryFieldsLv;
	private CategoryFieldsSelectAdapter mAdapter;
	private String title;
	private ArrayList<String> mData;
	private String selectedField;
	
	public static void stattActivityForResult(Activity context, int requestCode, 
			String title, ArrayList<String> data, String selectedField){
		Intent intent = new Intent(context, CategoryFieldsSelectActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_DATA, data);
		intent.putExtra(EXTRA_SELECTED_FIELD, selectedField);
		context.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_fields_selected);
		// initData must run before initViews, because initViews attaches mAdapter; in the other
		// order the list would get a null adapter.
		initData();
		initViews();
		setListeners();
	}
	
	private void initViews() {
		backIv = (ImageView) findViewById(R.id.left_img);
		titleTv = (TextView) findViewById(R.id.title_tv);
		backIv.setVisibility(View.VISIBLE);
		// The concatenation turns a missing title extra into the text "null" rather than a null
		// argument.
		titleTv.setText( ""+title);
		categoryFieldsLv = (ListView) findViewById(R.id.category_fields_lv);
		categoryFieldsLv.setAdapter(mAdapter);
	}
	
	private void initData() {
		Intent intent = getIntent();
		this.title = intent.getStringExtra(EXTRA_TITLE);
		this.mData = intent.getStringArrayListExtra(EXTRA_DATA);
		// A missing list becomes an empty one, so the adapter and onItemClick always work on a
		// non-null list.
		if (mData == null) {
			mData = new ArrayList<String>();
		}
		this.selectedField = intent.getStringExtra(EXTRA_SELECTED_FIELD);
		mAdapter = new CategoryFieldsSelectAdapter(this, mData);
		mAdapter.setSelectedField(selectedField);
	}
	
	private void setListeners() {
		backIv.setOnClickListener(this);
		categoryFieldsLv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String name = mData.get(position);
		// Reuses the launching intent, so the result also carries the original title and list
		// extras; only the selected field is overwritten.
		Intent intent = getIntent();
		intent.putExtra(EXTRA_SELECTED_FIELD, name);
		setResult(RESULT_OK, intent);
		finish();
	}
}

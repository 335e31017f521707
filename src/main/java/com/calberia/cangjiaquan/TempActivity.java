/*
 * A screen with a back image and a title; only a tap on the back image is handled, and it returns
 * the same way as the system back key.
 */
package com.calberia.cangjiaquan;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberia.cangjiaquan.activity.BaseFragmengActivity;

public class TempActivity extends BaseFragmengActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView backIv;
	private TextView titleTv;

	/**
	 * The layout must be set before initViews runs, since findViewById searches the content view
	 * and would return null otherwise.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp);
		initViews();
		initData();
		setListeners();
	}

	private void initViews() {
		backIv = (ImageView) findViewById(R.id.left_img);
		backIv.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.my_collect_library);
	}

	private void initData() {
	}

	private void setListeners() {
		backIv.setOnClickListener(this);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}


	@Override
	public void onClick(View v) {
		// Only the back image has this listener; any other view id falls through without effect.
		switch (v.getId()) {
		case R.id.left_img:
			onBackPressed();
			break;
		default:
			break;
		}
	}

}

/*
 * A bid-list screen with a back button and a right-hand image button. onCreate sets the layout,
 * then initViews, initData and setListeners; clicks go to onBackPressed for the back button and to
 * search for the right image.
 */
package com.calberia.cangjiaquan.activity.auction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.adapter.CompeteBuyAdapter;

/**
 * 竞买列表
 */
public class CompeteBuyActivity extends BaseFragmengActivity implements
		View.OnClickListener {

	private TextView titleTv;
	private ImageView searchIv;
	
	private CompeteBuyAdapter competeBuyAdapter;

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, CompeteBuyActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_compete_buy);

		initViews();
		initData();
		setListeners();
	}

	private void initViews() {
		findViewById(R.id.left_img).setVisibility(View.VISIBLE);
		// The shared right_img view from the layout is used as this screen's search button,
		// showing the clear_cache drawable.
		searchIv = (ImageView) findViewById(R.id.right_img);
		searchIv.setImageResource(R.drawable.clear_cache);

		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.compete_buy_list);
		
		
	}

	private void initData() {
	}

	private void setListeners() {
		findViewById(R.id.left_img).setOnClickListener(this);
		searchIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The ids here are the same views that setListeners registered; other ids fall through
		// with no action.
		switch (v.getId()) {
		case R.id.left_img:
			onBackPressed();
			break;
		case R.id.right_img:
			search();
			break;
		}
	}

	private void search() {

	}
}

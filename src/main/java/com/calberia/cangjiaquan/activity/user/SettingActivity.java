/*
 * Settings screen that shows the shared title bar with a back arrow and turns taps on its settings
 * rows into launches of the matching screens, each through that screen's static startActivity
 * helper. onCreate runs initViews, initData and setListeners in that order. setListeners must come
 * last because it attaches this activity as click listener to the row views that initViews looks
 * up, and those fields are still null before then.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;

public class SettingActivity extends BaseFragmengActivity implements
		View.OnClickListener {

	private View protectedLayout;
	private View newMessageNotifyLayout;
	private View noBotherModeLayout;
	private View privateLayout;
	private View aboutLayout;
	private TextView protectedTv;
	private ImageView protectedIv;

	/**
	 * 启动该Activity
	 * 
	 * @param context
	 */
	public static void startActivity(Context context) {
		// Callers only need a Context; no extras are put on the intent, so the screen opens the
		// same way from every caller.
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setting);

		initViews();
		initData();
		setListeners();

	}

	private TextView titleTv;

	private void initViews() {

		// The back arrow is made visible here and wired in setListeners; onClick maps its tap to
		// onBackPressed.
		findViewById(R.id.left_img).setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.setting);

		protectedLayout = findViewById(R.id.protected_layout);
		newMessageNotifyLayout = findViewById(R.id.new_message_notify_layout);
		noBotherModeLayout = findViewById(R.id.no_bother_mode_layout);
		privateLayout = findViewById(R.id.private__layout);
		aboutLayout = findViewById(R.id.about_cang_jia_quan_layout);

		protectedTv = (TextView) findViewById(R.id.protected_tv);
		protectedIv = (ImageView) findViewById(R.id.protected_iv);

	}

	private void initData() {

	}

	private void setListeners() {
		findViewById(R.id.left_img).setOnClickListener(this);
		protectedLayout.setOnClickListener(this);
		newMessageNotifyLayout.setOnClickListener(this);
		noBotherModeLayout.setOnClickListener(this);
		privateLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Dispatches on the tapped view's id, so each case must match an id registered in
		// setListeners; ids with no case fall through and do nothing.
		switch (v.getId()) {
		case R.id.protected_layout:
			AccountSecurityActivity.startActivity(this);
			break;
		case R.id.new_message_notify_layout:
			NewMessageNotifactionActivity.startActivity(this);
			break;
		case R.id.private__layout:
			PrivateActivity.startActivity(this);
			break;
		case R.id.about_cang_jia_quan_layout:
			AboutActivity.startActivity(this);
			break;
		case R.id.left_img:
			onBackPressed();
			break;
		}

	}

}

/*
 * Shows the customer service page and dials the service number from the string resources when
 * either the phone icon or the number text is tapped; the back image closes the page.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.utils.CommonUtils;

/**
 * 联系客服页面
 */
public class ContactCustomerServiceActivity extends BaseFragmengActivity
		implements View.OnClickListener {

	private TextView titleTv;

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, ContactCustomerServiceActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_customer_service);
		initViews();
		initData();
		setListeners();
	}

	private void initViews() {
		findViewById(R.id.left_img).setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.lianxi_kefu);
	}

	private void initData() {

	}

	private void setListeners() {
		// One listener handles all three views, and onClick tells them apart by view id.
		findViewById(R.id.left_img).setOnClickListener(this);
		findViewById(R.id.tel_img_iv).setOnClickListener(this);
		findViewById(R.id.tel_num_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The icon and the number text make the same dial call, with the number read from the
		// service_tel_num resource.
		case R.id.tel_img_iv:
			CommonUtils.toDial(ContactCustomerServiceActivity.this,
					getString(R.string.service_tel_num));
			break;
		case R.id.tel_num_tv:
			CommonUtils.toDial(ContactCustomerServiceActivity.this,
					getString(R.string.service_tel_num));
			break;
		case R.id.left_img:
			ContactCustomerServiceActivity.this.onBackPressed();
			break;
		}
	}

}

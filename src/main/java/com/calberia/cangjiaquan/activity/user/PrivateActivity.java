/*
 * Shows the privacy settings screen, with a back arrow, a title and three check boxes looked up
 * from the layout. The check boxes keep whatever state the layout gives them, because initData
 * sets nothing and setListeners wires only the back arrow. The back arrow returns through
 * onBackPressed.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;

public class PrivateActivity extends BaseFragmengActivity implements
		View.OnClickListener {

	private TextView titleTv;
	private CheckBox makeFriendsCheckToggleBtn;
	private CheckBox setBlackNameToggleButton;
	private CheckBox canLookMyCangPinToggleButton;

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, PrivateActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private);
		initViews();
		initData();
		setListeners();
	}

	private void initViews() {
		findViewById(R.id.left_img).setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.private_);
		makeFriendsCheckToggleBtn = (CheckBox) findViewById(R.id.make_friends_check_toggle_btn);
		setBlackNameToggleButton = (CheckBox) findViewById(R.id.set_black_name_toggle_btn);
		canLookMyCangPinToggleButton = (CheckBox) findViewById(R.id.can_look_my_cang_pin_toggle_btn);
	}

	private void initData() {

	}

	/**
	 * Only the header's back arrow gets a listener here.
	 */
	private void setListeners() {
		findViewById(R.id.left_img).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			onBackPressed();
			break;
		}
	}

}

/*
 * Hub screen for help and feedback: onCreate inflates the layout, looks up the back image and
 * three row views, then makes this activity the one click listener for all four, and onClick
 * routes each click by view id to its own screen. Callers open it through the static startActivity
 * helper, which needs only a Context.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;

/**
 * 帮助与反馈界面
 * 
 */
public class HelpAndFeedbackActivity extends BaseFragmengActivity implements View.OnClickListener {
	private TextView titleTv;
	private View feedBackLayout;
	private View helpLayout;
	private View lianXiKeFuLayout;
	
	
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, HelpAndFeedbackActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_and_feedback);
		initViews();
		initData();
		setListeners();
	}

	/**
	 * Must run before setListeners, which dereferences the row fields assigned here.
	 */
	private void initViews() {
		findViewById(R.id.left_img).setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.help_feed_back);
		feedBackLayout = findViewById(R.id.feedback_layout);
		helpLayout = findViewById(R.id.help_layout);
		lianXiKeFuLayout = findViewById(R.id.lian_xi_kefu_layout);
	}
	
	private void initData() {
	}
	
	private void setListeners() {
		findViewById(R.id.left_img).setOnClickListener(this);
		feedBackLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		lianXiKeFuLayout.setOnClickListener(this);
	}
	
	/**
	 * Each row opens its target activity on top of this one, so leaving the target returns here;
	 * ids not listed fall through to default and do nothing.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_img:
			onBackPressed();
			break;
		case R.id.feedback_layout:
			FeedBackActivity.startActivity(this);
			break;
		// 帮助
		case R.id.help_layout:
			HelpActivity.startActivity(this);
			break;
		// 联系客服
		case R.id.lian_xi_kefu_layout:
			ContactCustomerServiceActivity.startActivity(this);
			break;
		default:
			break;
		}
	}

}

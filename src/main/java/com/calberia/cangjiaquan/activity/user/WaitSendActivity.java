/*
 * Opens the detail screen for one order that is waiting to ship or is completed. startActivity
 * stores the order id and order type in the intent. onCreate reads both back, titles the screen by
 * type and puts a WaitSendOrderDetailFragment built from them into container_layout.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.fragment.WaitSendOrderDetailFragment;

/**
 * 待发货 / 已完成订单
 */
public class WaitSendActivity extends BaseFragmengActivity {

	private static final String EXTRA_ORDER_ID = "extra_order_id";
	private static final String EXTRA_ORDER_TYPE = "extra_order_type";
	
	private FragmentManager mFragmentManager;
	
	public static void startActivity(Context context, String orderId, int orderType){
		Intent intent = new Intent(context, WaitSendActivity.class);
		intent.putExtra(EXTRA_ORDER_ID, orderId);
		intent.putExtra(EXTRA_ORDER_TYPE, orderType);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_send);
		((TextView) findViewById(R.id.title_tv)).setText("待发货订单");
		findViewById(R.id.left_img).setVisibility(View.VISIBLE);
		findViewById(R.id.left_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		String orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
		// The type defaults to 1 when the extra is missing; 3 switches the title to the completed
		// label, and any other value keeps the waiting-to-ship title.
		int orderType = getIntent().getIntExtra(EXTRA_ORDER_TYPE, 1);
		if (orderType == 3) {
			((TextView) findViewById(R.id.title_tv)).setText("已完成订单");
		}
		mFragmentManager = getSupportFragmentManager();
		
		// The fragment receives the same type, so the title and the fragment's content follow one
		// value.
		WaitSendOrderDetailFragment fragment = WaitSendOrderDetailFragment.newInstance(orderId, orderType);
		mFragmentManager.beginTransaction().replace(R.id.container_layout, fragment).commit();
	}	
}

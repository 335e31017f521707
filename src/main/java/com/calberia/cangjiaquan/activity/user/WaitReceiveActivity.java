/*
 * Opens the detail screen for one order that is waiting to be received. startActivity puts the
 * order id into the intent. onCreate reads it back, titles the screen, wires the back arrow and
 * puts a WaitReceiveOrderDetailFragment built from that id into container_layout.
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
import com.calberia.cangjiaquan.fragment.WaitReceiveOrderDetailFragment;

/**
 * 等待收货
 */
public class WaitReceiveActivity extends BaseFragmengActivity {

	private static final String EXTRA_ORDER_ID = "extra_order_id";
	
	private FragmentManager mFragmentManager;
	
	public static void startActivity(Context context, String orderId){
		Intent intent = new Intent(context, WaitReceiveActivity.class);
		intent.putExtra(EXTRA_ORDER_ID, orderId);
		context.startActivity(intent);
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the wait-send layout, which provides the title, back arrow and container_layout.
		setContentView(R.layout.activity_wait_send);
		((TextView) findViewById(R.id.title_tv)).setText("待收货订单");
		findViewById(R.id.left_img).setVisibility(View.VISIBLE);
		findViewById(R.id.left_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Null if the activity was started without the extra; it is passed on to the fragment as
		// is.
		String orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
		mFragmentManager = getSupportFragmentManager();
		
		WaitReceiveOrderDetailFragment fragment = WaitReceiveOrderDetailFragment.newInstance(orderId);
		mFragmentManager.beginTransaction().replace(R.id.container_layout, fragment).commit();
	}
}

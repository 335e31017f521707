/*
 * Shows the buyer's orders as swipeable tabs, one MyOrderFragment per entry of the order_types
 * string array. An optional "order_type" extra chooses the starting tab. A broadcast receiver
 * registered in onCreate and removed in onDestroy moves the pager to tab index 4 whenever
 * ACTION_PAGE_CHANGE_FINISHED arrives while the screen exists.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.fragment.MyOrderFragment;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.view.indicator.TabPageIndicator;

public class BuyerOrdersActivity extends BaseFragmengActivity implements View.OnClickListener {

	private TextView titleTv;
	private ViewPager mViewPager;
	private TabPageIndicator mTabPageIndicator;
	private String[] mTypeArray;
	private OrderPagerAdapter mPagerAdapter;
	public static final String ACTION_PAGE_CHANGE_FINISHED = "action_page_change_finished";
	private PageChangeReceiver mPageChangeReceiver;
	/**
	 * -1 means no type was given; the intent values 0 to 4 are shifted up one tab in initDisplay.
	 */
	private int mType = -1;

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, BuyerOrdersActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyer_orders);
		initViews();
		initData();
		setListeners();
		initDisplay();

		mPageChangeReceiver = new PageChangeReceiver();
		IntentFilter filter = new IntentFilter(ACTION_PAGE_CHANGE_FINISHED);
		// Registered here and unregistered in onDestroy, so the two calls stay paired over the
		// activity's life.
		registerReceiver(mPageChangeReceiver, filter);
	}

	private void initViews() {
		findViewById(R.id.left_img).setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("购买订单");
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.page_indicator);
	}

	private void initData() {
		// The adapter reads mTypeArray only when the pager asks for a count, so creating it just
		// before the array is loaded works because the pager is attached later in initDisplay.
		mPagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
		mTypeArray = getResources().getStringArray(R.array.order_types);

		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("order_type")) {
			mType = intent.getIntExtra("order_type", -1);
		}
	}

	private void setListeners() {
		findViewById(R.id.left_img).setOnClickListener(this);
	}

	private void initDisplay() {
		mViewPager.setAdapter(mPagerAdapter);
		mTabPageIndicator.setViewPager(mViewPager);
		// Type n maps to tab n+1, with tab 0 as the default. For example, order_type 2 opens tab
		// 3, and an unlisted value such as 7 falls back to tab 0.
		int position = 0;
		switch (mType) {
		case -1:
			position = 0;
			break;
		case 0:
			position = 1;
			break;
		case 1:
			position = 2;
			break;
		case 2:
			position = 3;
			break;
		case 3:
			position = 4;

			break;
		case 4:
			position = 5;

			break;
		default:
			break;
		}
		mTabPageIndicator.setCurrentItem(position);
		mTabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// After a swipe, mType holds the tab index rather than the order type from the
				// intent.
				mType = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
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

	private class OrderPagerAdapter extends FragmentStatePagerAdapter {

		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets a new fragment told its tab index; FragmentStatePagerAdapter can
			// destroy pages that move off screen and call this again to recreate them.
			MyOrderFragment myFragment = (MyOrderFragment) Fragment.instantiate(BuyerOrdersActivity.this,
					MyOrderFragment.class.getName());
			myFragment.setPosition(position);
			return myFragment;
		}

		public int getCount() {
			// With no array loaded, the pager has no tabs.
			return mTypeArray == null ? 0 : mTypeArray.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTypeArray == null ? "" : mTypeArray[position];
		}

	}

	private class PageChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!CommonUtils.isNull(action) && action.equals(ACTION_PAGE_CHANGE_FINISHED) && mViewPager != null) {
				// Index 4 is the fifth tab, the same one that order_type 3 opens.
				mViewPager.setCurrentItem(4);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before the superclass teardown runs.
		unregisterReceiver(mPageChangeReceiver);
		super.onDestroy();
	}

}

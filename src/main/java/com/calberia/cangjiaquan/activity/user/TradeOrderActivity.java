/*
 * Sold-orders screen that pages through one TradeOrderFragment per title in the trade_order_types
 * string array, with a TabPageIndicator bound to the ViewPager as its tab strip. onCreate calls
 * initViews, initData, setListeners and initDisplay in that order. initDisplay needs the views
 * from initViews and the adapter and titles from initData before it attaches them and picks the
 * starting tab. A result coming back under REQUEST_CODE_SEND with RESULT_OK moves the pager to the
 * tab at index 3.
 */
package com.calberia.cangjiaquan.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.adapter.TradeOrderAdapter;
import com.calberia.cangjiaquan.fragment.TradeOrderFragment;
import com.calberia.cangjiaquan.view.indicator.TabPageIndicator;

/**
 * 卖出订单
 */
public class TradeOrderActivity extends BaseFragmengActivity implements
		View.OnClickListener {

	public static final int REQUEST_CODE_SEND = 305;

	private OrderPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	private TabPageIndicator mTabPageIndicator;
	private TradeOrderAdapter tradeOrderAdapter;

	private String[] mTradeTypeArray;


	/**
	 * Starts at -1 and is not changed anywhere in this class, so initDisplay maps it to tab 0.
	 */
	private int mOrderType = -1;
	
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, TradeOrderActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reuses the buyer-orders layout, which must contain the view_pager, page_indicator,
		// left_img and title_tv ids looked up below.
		this.setContentView(R.layout.activity_buyer_orders);

		initViews();
		initData();
		setListeners();
		initDisplay();
	}

	private TextView titleTv;

	private void initViews() {
		

		findViewById(R.id.left_img).setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("卖出订单");
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.page_indicator);
	}

	private void initData() {

		mPagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
		// The array length sets the tab count and each element becomes a tab title, so adding an
		// entry adds a tab.
		mTradeTypeArray = getResources().getStringArray(R.array.trade_order_types);

	}

	private void setListeners() {
		findViewById(R.id.left_img).setOnClickListener(this);
	}

	private void initDisplay() {

		mViewPager.setAdapter(mPagerAdapter);
		mTabPageIndicator.setViewPager(mViewPager);
		// map the order type to its tab position
		int position = 0;
		// Order types 0 to 2 land one tab to the right of their value, while 3 and 4 swap places:
		// type 3 opens tab 5 and type 4 opens tab 4. The value -1 and any unlisted value give tab
		// 0.
		switch (mOrderType) {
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
			position = 5;
			break;
		case 4:
			position = 4;
			break;
		default:
			break;
		}
		mTabPageIndicator.setCurrentItem(position);
		mTabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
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

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_SEND:
			if(resultCode == Activity.RESULT_OK) {
				mViewPager.setCurrentItem(3);
			}
			break;

		
		}
	}

	private class OrderPagerAdapter extends FragmentStatePagerAdapter {

		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			TradeOrderFragment fragment = null;

			// A fresh fragment is built on each call, because FragmentStatePagerAdapter may drop
			// off-screen pages and call getItem again. setPosition tells the new fragment which
			// tab it serves.
			fragment = (TradeOrderFragment) Fragment.instantiate(
					TradeOrderActivity.this, TradeOrderFragment.class.getName());
			fragment.setPosition(position);

			return fragment;
		}

		@Override
		public int getCount() {
			// Returns 0 while the titles are not loaded, so the pager shows no pages before
			// initData runs.
			return mTradeTypeArray == null ? 0 : mTradeTypeArray.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTradeTypeArray == null ? "" : mTradeTypeArray[position];
		}
	}

}

/*
 * Runs a tabbed friends screen: a ViewPager with a TabPageIndicator, where the page count and
 * titles come from a string-array resource and positions 0 and 1 hold a messages page and a
 * contacts page. Setup is split across two lifecycle steps: onViewCreated finds the views and
 * builds the adapter, and onActivityCreated attaches the adapter and binds the indicator to the
 * pager. The title bar's search and private images behave as on the collection screen.
 */
package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragment;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.activity.home.SearchActivity;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.view.indicator.TabPageIndicator;

/**
 * 藏友圈 fragment
 */
public class CollectionFriendsFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "CollectionFriendsFragment";
	/**
	 * Filled in initData; its length is the page count and its entries are the tab titles.
	 */
	private String mTypeArray[]; // 页面标题数组
	private Activity mActivity;
	private TabPageIndicator mTabPageIndicator;
	private ViewPager mViewPager;
	private AuctionPagerAdapter mPagerAdapter;
	private RelativeLayout mTitleLayout;
	private TextView mTitleTv;
	private ImageView mSearchImg;
	private ImageView mPrivateImg;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_collection_friends, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated, so mViewPager and mPagerAdapter are already set when
		// initDisplay uses them.
		initDisplay();
	}

	private void initViews(View view) {
		mTitleLayout = (RelativeLayout) view.findViewById(R.id.title_layout);
		mTitleTv = (TextView) view.findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.collection_friends);
		mTitleTv.setTextColor(Color.parseColor("#ffffff"));
		mSearchImg = (ImageView) view.findViewById(R.id.left_img);
		mSearchImg.setImageResource(R.drawable.ic_search_white);
		mSearchImg.setVisibility(View.VISIBLE);
		mPrivateImg = (ImageView) view.findViewById(R.id.right_img);
		mPrivateImg.setImageResource(R.drawable.ic_private);
		mPrivateImg.setVisibility(View.VISIBLE);
		mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
		// Keeps pages up to four positions away from the current one alive instead of destroying
		// them.
		mViewPager.setOffscreenPageLimit(4);
		mTabPageIndicator = (TabPageIndicator) view.findViewById(R.id.page_indicator);
		// initData must run before the adapter is queried, because getCount and getPageTitle read
		// mTypeArray.
		initData();
		initEvents();
	}

	private void initData() {
		mTypeArray = getResources().getStringArray(R.array.friends_array);
		mPagerAdapter = new AuctionPagerAdapter(getChildFragmentManager());

	}

	private void initDisplay() {
		mViewPager.setAdapter(mPagerAdapter);
		// The adapter is set on the pager before the indicator is bound to it and moved to page 0.
		mTabPageIndicator.setViewPager(mViewPager);
		mTabPageIndicator.setCurrentItem(0);
		mViewPager.invalidate();
		// Page changes are observed through the indicator, but every callback is empty, so
		// selecting a page has no side effect here.
		mTabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}
		});
	}

	private void initEvents() {
		mSearchImg.setOnClickListener(this);
		mPrivateImg.setOnClickListener(this);
	}

	private class AuctionPagerAdapter extends FragmentStatePagerAdapter {

		public AuctionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment newFragemnt = null;

			// Each call creates a new fragment through Fragment.instantiate, with the activity as
			// context; position 0 gives FriendsMessageFragment and position 1 gives
			// FriendsContactsFragment.
			switch (position) {
			case 0:
				newFragemnt = (FriendsMessageFragment) Fragment.instantiate(mActivity,
						FriendsMessageFragment.class.getName());
				break;
			case 1:
				newFragemnt = (FriendsContactsFragment) Fragment.instantiate(mActivity,
						FriendsContactsFragment.class.getName());
				break;
			}
			return newFragemnt;
		}

		@Override
		public int getCount() {
			// Returns 0 while the title array is not loaded, so the pager shows no pages until
			// initData has run.
			return mTypeArray == null ? 0 : mTypeArray.length; // 页面数
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title at a position is the matching entry of friends_array; for example,
			// position 1 shows the array's second string.
			return mTypeArray == null ? "" : mTypeArray[position];
		}
	}

	@Override
	public void onClick(View v) {
		// Only the two title-bar images register this listener.
		switch (v.getId()) {
		case R.id.left_img:
			CommonUtils.launchActivity(mActivity, SearchActivity.class);
			break;
		case R.id.right_img:
			((MainActivity) mActivity).handlePrivateImg();
			break;
		}
	}

	@Override
	public void loginStateChangeImpl(boolean isLogin) {
	}

	@Override
	public void refreshDataImpl(String page) {
	}

}

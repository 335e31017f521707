/*
 * Runs a two-page collection screen: a ViewPager whose pages are CollectionListFragment instances,
 * with the page position passed in as the list type, and two tab labels that track the selected
 * page. Clicking a tab scrolls the pager, and each page change updates the tabs' selected state.
 * The title bar's left image opens search and its right image is handed to the host activity.
 * Hidden-state changes and activity results for request codes 1002 and 1003 are forwarded to the
 * child pages, which start those requests through this fragment.
 */
package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.calberia.cangjiaquan.activity.collection.CollectionUploadActivity;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.activity.home.SearchActivity;
import com.calberia.cangjiaquan.utils.CommonUtils;

/**
 * 藏品 fragment
 */
public class CollectionFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private static final String TAG = "CollectionFragment";
	/**
	 * Set in onAttach and used later as the Context for page creation and activity launches, and
	 * as the object cast to MainActivity for the private image.
	 */
	private Activity mActivity;
	private TextView tabMyCollectionTv;
	private TextView tabMyFocusTv;
	private ViewPager mViewPager;
	private CollectionAdapter mAdapter;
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
		View view = inflater.inflate(R.layout.fragment_collection, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews must run before initData, because initData sets the adapter on the ViewPager
		// that initViews looks up.
		initViews(view);
		initData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initViews(View view) {
		mTitleLayout = (RelativeLayout) view.findViewById(R.id.title_layout);
		mTitleTv = (TextView) view.findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.collection);
		mTitleTv.setTextColor(Color.parseColor("#ffffff"));
		mSearchImg = (ImageView) view.findViewById(R.id.left_img);
		mSearchImg.setImageResource(R.drawable.ic_search_white);
		mSearchImg.setVisibility(View.VISIBLE);
		mPrivateImg = (ImageView) view.findViewById(R.id.right_img);
		mPrivateImg.setImageResource(R.drawable.ic_private);
		mPrivateImg.setVisibility(View.VISIBLE);
		tabMyCollectionTv = (TextView) view.findViewById(R.id.my_collection_tv);
		tabMyFocusTv = (TextView) view.findViewById(R.id.focus_collection_tv);
		// 默认选中
		tabMyCollectionTv.setSelected(true);
		// Page 0 is the pager's starting page, so the first tab is marked selected above before
		// any page-change callback arrives.
		mViewPager = (ViewPager) view.findViewById(R.id.view_pager);

		initEvents();
	}

	private void initData() {
		// The child fragment manager makes the list pages children of this fragment, so
		// onHiddenChanged and onActivityResult below can reach them through
		// getChildFragmentManager().getFragments().
		mAdapter = new CollectionAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
	}

	private void initEvents() {

		mSearchImg.setOnClickListener(this);
		mPrivateImg.setOnClickListener(this);
		tabMyCollectionTv.setOnClickListener(this);
		tabMyFocusTv.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Supplies one CollectionListFragment per page, created fresh for each getItem call.
	 */
	private class CollectionAdapter extends FragmentStatePagerAdapter {

		public CollectionAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			CollectionListFragment newFragemnt = null;
			newFragemnt = (CollectionListFragment) Fragment.instantiate(mActivity,
					CollectionListFragment.class.getName());
			// The position becomes the list type (0 for the user's own collections, 1 for followed
			// ones), and it is set before the child's view is created, where the type is read.
			newFragemnt.setType(position);
			return newFragemnt;
		}

		@Override
		public int getCount() {
			// Fixed at two pages, matching the two tab labels and the indexes 0 and 1 used in
			// onClick.
			return 2;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_collection_tv:
			// Tab highlighting is not changed here: the smooth scroll ends in onPageSelected,
			// which updates both tabs.
			mViewPager.setCurrentItem(0, true);
			break;
		case R.id.focus_collection_tv:
			mViewPager.setCurrentItem(1, true);
			break;
		case R.id.upload_new_collection_layout:
			CollectionUploadActivity.startActivity(mActivity);
			break;
		case R.id.left_img:
			CommonUtils.launchActivity(mActivity, SearchActivity.class);
			break;
		case R.id.right_img:
			((MainActivity) mActivity).handlePrivateImg();
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// For positions 0 and 1, exactly one tab ends up selected.
		tabMyCollectionTv.setSelected(position == 0); // 我的藏品
		tabMyFocusTv.setSelected(position == 1); // 我关注的
	}

	@Override
	public void loginStateChangeImpl(boolean isLogin) {
	}

	@Override
	public void refreshDataImpl(String page) {
	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
		// Each child page gets the same hidden flag, so a list page can recheck the login state
		// when this screen is shown again.
		Fragment fragment1 = getChildFragmentManager().getFragments().get(0);
		fragment1.onHiddenChanged(hidden);
		Fragment fragment2 = getChildFragmentManager().getFragments().get(1);
		fragment2.onHiddenChanged(hidden);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The upload result goes only to the first entry, the page for the user's own collections,
		// which reloads from page 1 on RESULT_OK.
		case 1002: // 上传藏品
			if (resultCode == Activity.RESULT_OK) {
				// mAdapter is only non-null once initData has run, which means the pager and its
				// child pages have been set up.
				if (mAdapter != null) {
					Fragment fragment = getChildFragmentManager().getFragments().get(0);
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
			break;
		// A successful login affects both lists, so both child entries receive the result.
		case 1003: // 登录
			if (resultCode == Activity.RESULT_OK) {
				if (mAdapter != null) {
					Fragment fragment1 = getChildFragmentManager().getFragments().get(0);
					fragment1.onActivityResult(requestCode, resultCode, data);
					Fragment fragment2 = getChildFragmentManager().getFragments().get(1);
					fragment2.onActivityResult(requestCode, resultCode, data);
				}
			}
			break;
		default:
			break;
		}
	}

}

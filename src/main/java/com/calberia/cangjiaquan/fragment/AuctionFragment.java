/*
 * Hosts the auction screen: a title bar with search and private buttons above a ViewPager. A tab
 * indicator drives the pager, whose pages are child fragments created by position. The page
 * titles, and so the page count, come from a string array resource. Activity results under codes
 * 1009, 1015 and 1021 are forwarded to the child at a fixed index in the child fragment manager.
 * AuctionCollectFragment starts its login through this parent under 1009, so the result reaches it
 * only by this route.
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
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.activity.home.SearchActivity;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.view.indicator.TabPageIndicator;

public class AuctionFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "AuctionFragment";
	
	/**
	 * Used as the context for the pages and screens, and cast to MainActivity when the right image
	 * is tapped.
	 */
	private Activity mActivity;
	
	private RelativeLayout mTitleLayout;
	private ImageView mSearchImg;
	private ImageView mPrivateImg;
	private TextView mTitleTv;
	
	private ViewPager mViewPager;
	private TabPageIndicator mTabPageIndicator;
	/**
	 * Loaded in initData; its length sets the page count and its entries set the tab titles.
	 */
	private String[] mTypeArray;
	private AuctionPagerAdapter mPagerAdapter;
	
	/** 默认显示竞拍项 */
	private int mType = 0;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_auction, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views and the adapter are built here, but the adapter is attached only in
		// onActivityCreated.
		initViews(view);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDisplay();
	}
	
	private void initViews(View view) {
		mTitleLayout = (RelativeLayout) view.findViewById(R.id.title_layout);
		mTitleTv = (TextView) view.findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.auction);
		mTitleTv.setTextColor(Color.parseColor("#ffffff"));
		mSearchImg = (ImageView) view.findViewById(R.id.left_img);
		mSearchImg.setImageResource(R.drawable.ic_search_white);
		mSearchImg.setVisibility(View.VISIBLE);
		mPrivateImg = (ImageView) view.findViewById(R.id.right_img);
		mPrivateImg.setImageResource(R.drawable.ic_private);
		mPrivateImg.setVisibility(View.VISIBLE);
		mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
		// With four pages, a limit of 4 keeps every page alive, which the fixed-index forwarding
		// in onActivityResult relies on.
		mViewPager.setOffscreenPageLimit(4);
		mTabPageIndicator = (TabPageIndicator) view.findViewById(R.id.page_indicator);
		initData();
		initEvents();
	}
	
	private void initData() {
		mTypeArray = getResources().getStringArray(R.array.auction_array);
		// The child manager makes the pages children of this fragment, so getParentFragment in a
		// page returns this fragment.
		mPagerAdapter = new AuctionPagerAdapter(getChildFragmentManager());
	}
	
	private void initEvents() {
		mSearchImg.setOnClickListener(this);
		mPrivateImg.setOnClickListener(this);
	}
	
	private void initDisplay() {
		mViewPager.setAdapter(mPagerAdapter);
		mTabPageIndicator.setViewPager(mViewPager);
		// Shows page mType, which is 0 on first display.
		mTabPageIndicator.setCurrentItem(mType);
		mViewPager.invalidate();
        // The listener is set on the indicator, and onPageSelected keeps mType equal to the
        // current page.
        mTabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            	mType = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser) {
			LogUtils.i(TAG, "竞购fragment可见");
		} else {
			LogUtils.i(TAG, "竞购fragment不可见");
		}
	}
	
	private class AuctionPagerAdapter extends FragmentStatePagerAdapter {
        
		public AuctionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
            case 0:
                fragment = AuctioningFragment.class.cast(Fragment.instantiate(mActivity, AuctioningFragment.class.getName()));
                break;
            case 1:    
            	fragment = AuctionPreviewingFragment.class.cast(Fragment.instantiate(mActivity, AuctionPreviewingFragment.class.getName()));
                break;
            case 2:
            	fragment = AuctionCollectFragment.class.cast(Fragment.instantiate(mActivity, AuctionCollectFragment.class.getName()));
            	break;
            case 3:
            	fragment = AuctionOveredFragment.class.cast(Fragment.instantiate(mActivity, AuctionOveredFragment.class.getName()));
                break;
            default:
                break;
            }
            
            return fragment;
        }

        @Override
        public int getCount() {
            // A missing array gives zero pages rather than failing.
            return mTypeArray == null ? 0 : mTypeArray.length;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
        	return mTypeArray == null ? "" : mTypeArray[position];
        }
    }
	
	@Override
	public void loginStateChangeImpl(boolean isLogin) {
	}

	@Override
	public void refreshDataImpl(String page) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			CommonUtils.launchActivity(mActivity, SearchActivity.class);
			break;
		// The cast assumes the hosting activity is MainActivity, which handles the private button.
		case R.id.right_img:
			((MainActivity) mActivity).handlePrivateImg();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1009:// 征集，创建征集 登录请求码返回结果
			// Forwarded only on success and only after the adapter exists.
			if(resultCode == Activity.RESULT_OK && mPagerAdapter != null) {
				LogUtils.i(TAG, "征集，创建征集 登录请求码返回结果");
				// Relies on the child list holding pages in page order, with index 2 being the
				// collect page that opened the login.
				getChildFragmentManager().getFragments().get(2)
				.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 1015:// 创建竞购 登录请求码返回结果
			if(resultCode == Activity.RESULT_OK && mPagerAdapter != null) {
				LogUtils.i(TAG, "创建竞购 登录请求码返回结果");
				// Index 1 is the previewing page.
				getChildFragmentManager().getFragments().get(1)
				.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 1021:// 购买竞购牌返回请求码返回结果
			if(resultCode == Activity.RESULT_OK && mPagerAdapter != null) {
				LogUtils.i(TAG, "购买竞购牌返回请求码返回结果");
				// Index 0 is the auctioning page.
				getChildFragmentManager().getFragments().get(0)
				.onActivityResult(requestCode, resultCode, data);
			}
			break;

		default:
			break;
		}
	}
}

/*
 * Shows the home list in a pull-to-refresh list view and pages through it with the server's home
 * API. onViewCreated sets up the title bar and list and binds a HomeAdapter over the shared mData
 * list. It then requests the first page. Pulling down requests page 1 again in refresh mode, and
 * reaching the last item requests page mPage. Requests report back to this fragment through
 * RequestCompleteListener, where handleHome replaces or appends the items, advances mPage and
 * resets the list's mode. mIsRefresh records which kind of request is in flight so the response is
 * merged the right way.
 */
package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragment;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.activity.home.SearchActivity;
import com.calberia.cangjiaquan.adapter.HomeAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Home;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
		RequestCompleteListener<BaseEntity> {

	private static final String TAG = "HomeFragment";
	private Activity mActivity;
	
	private RelativeLayout mTitleLayout;
	private TextView mTitleTv;
	private ImageView mSearchImg;
	private ImageView mPrivateImg;
	
	private PullToRefreshListView ptrLv;
	private HomeAdapter mAdapter;
	/**
	 * Backing list handed to mAdapter in initData. It is mutated in place with clear and addAll,
	 * and notifyDataSetChanged is then called on mAdapter.
	 */
	private List<Home.HomeItem> mData;
	
	/**
	 * Next page to load. It starts at 1, becomes 2 after a successful refresh, and grows by one
	 * for each non-empty page appended. For example, the initial load moves it from 1 to 2, and
	 * the first scroll to the end loads page 2 and moves it to 3.
	 */
	private int mPage = 1;
	/**
	 * Total item count parsed from the last Home result. It keeps its previous value, 0 at first,
	 * when parsing fails.
	 */
	private int mTotal;
	/**
	 * True while a pull-down refresh is pending, false for the initial load and for load-more.
	 * handleHome reads it to choose between clearing and appending.
	 */
	private boolean mIsRefresh;
	
	public HomeFragment() {
	}

	@Override
	public void refreshDataImpl(String phone) {
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		// initData must run before home, because home reads mData.isEmpty() to decide whether to
		// show the request dialog.
		initData();
		home(mPage);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initViews(View view) {
		mTitleLayout = (RelativeLayout) view.findViewById(R.id.title_layout);
		mTitleTv = (TextView) view.findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.app_name);
		mTitleTv.setTextColor(Color.parseColor("#ffffff"));
		mSearchImg = (ImageView) view.findViewById(R.id.left_img);
		mSearchImg.setImageResource(R.drawable.ic_search_white);
		mSearchImg.setVisibility(View.VISIBLE);
		mPrivateImg = (ImageView) view.findViewById(R.id.right_img);
		mPrivateImg.setImageResource(R.drawable.ic_private);
		mPrivateImg.setVisibility(View.VISIBLE);
		ptrLv = (PullToRefreshListView) view.findViewById(R.id.list_view);
		ptrLv.setOnRefreshListener(this);
		ptrLv.setOnLastItemVisibleListener(this);
		initEvents();
	}
	
	private void initEvents() {
		mSearchImg.setOnClickListener(this);
		mPrivateImg.setOnClickListener(this);
	}
	
	private void initData() {
		mData = new ArrayList<>();
		mAdapter = new HomeAdapter(mActivity, mData);
		ptrLv.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			CommonUtils.launchActivity(mActivity, SearchActivity.class);
			break;
		// Assumes the host activity is a MainActivity; any other host throws ClassCastException on
		// this cast.
		case R.id.right_img:
			((MainActivity) mActivity).handlePrivateImg();
			break;
		}
	}

	@Override
	public void loginStateChangeImpl(boolean isLogin) {}
	
	@Override
	public void onLastItemVisible() {
		// Loads the next page and turns pulling off. The failure handler and every branch of
		// handleHome set the mode back to PULL_FROM_START.
		mIsRefresh = false;
		home(mPage);
		ptrLv.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reloads page 1. handleHome then clears mData and resets mPage to 2 instead of appending.
		mIsRefresh = true;
		home(1);
		ptrLv.onLoadComplete(false);
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// Ends the refresh indicator first, even for null or non-Response results, which return
		// without changing the list mode.
		ptrLv.onRefreshComplete();
		if (entity == null || !(entity instanceof Response)) {
			return;
		}
		Response response = (Response) entity;
		switch (whichRequest) {
		case Api.API_HOME:
			handleHome(response);
			break;
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		ptrLv.onRefreshComplete();
		switch (whichRequest) {
		case Api.API_HOME:
			ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			// Nothing is added on failure; the flag is recomputed from the current size. It is
			// true only when at least 20 items are held and fewer than mTotal: 40 of 55 gives
			// true, while 55 of 55 or 15 of 55 gives false.
			ptrLv.onLoadComplete(mData.size() >= 20 && mData.size() < mTotal);
			break;
		}
	}
	
	private void home(int page) {
		AjaxParams params = ParamsUtils.getHomeParams(page + "");
		RequestUtils requestUtils = new RequestUtils(mActivity, this, Api.API_HOME, params, RequestMethod.POST);
		// Shows the dialog only while the list is still empty, so refresh and load-more on a
		// filled list run without it.
		requestUtils.setShowDialog(mData.isEmpty());
		requestUtils.getData();
	}
	
	private void handleHome(Response response) {
		if (response.getResult() == null || !(response.getResult() instanceof Home)) {
			ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			ptrLv.onLoadComplete(mData.size() >= 20 && mData.size() < mTotal);
			return;
		}
		Home home = (Home) response.getResult();
		List<Home.HomeItem> list = home.getList();
		try {
			// A non-numeric total is printed and ignored, leaving mTotal unchanged.
			mTotal = Integer.valueOf(home.getTotal());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// An empty page leaves mData and mPage as they are, even on refresh, so the old items stay
		// visible.
		if (list == null || list.isEmpty()) {
			ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			ptrLv.onLoadComplete(mData.size() >= 20 && mData.size() < mTotal);
		} else {
			// A refresh replaces the list with page 1 and sets the next page to 2. Load-more
			// appends and advances, so mPage 3 becomes 4.
			if (mIsRefresh) {
				mData.clear();
				mPage = 2;
			} else {
				mPage ++;
			}
			mData.addAll(list);
			mAdapter.notifyDataSetChanged();
			ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			ptrLv.onLoadComplete(mData.size() >= 20 && mData.size() < mTotal);
		}
	}
}

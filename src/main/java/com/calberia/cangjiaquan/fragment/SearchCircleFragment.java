/*
 * Searches circles by keyword and lists the results in a pull-to-refresh list, one page at a time.
 * newInstance stores the keyword in the arguments. onCreateView builds the views, adapter and
 * listeners but starts no request. Fetches come only from search, a pull, refreshDataImpl, the
 * last row coming into view, or a retry from LoadingView. isRefresh, mPage and the server total in
 * totalSize are shared by the handlers: a refresh replaces rows and resets mPage to 2, a scroll
 * load appends rows, and load-more stays on while fewer than totalSize rows are shown. Pulling is
 * disabled during a scroll load and set back to PULL_FROM_START when the result or failure
 * arrives.
 */
package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragment;
import com.calberia.cangjiaquan.activity.collection.CollectionUploadActivity;
import com.calberia.cangjiaquan.activity.user.LoginRegisterActivity;
import com.calberia.cangjiaquan.adapter.SearchCircleAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.CircleList;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class SearchCircleFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener,
		RequestCompleteListener<BaseEntity>, View.OnClickListener {
	private static final String TAG = "SearchCircleFragment";
	private Activity mActivity;
	private PullToRefreshListView ptrLv;
	private View mEmptyView;
	private LoadingView loadingView;
	private List<CircleList.CircleItem> mData;
	private SearchCircleAdapter mAdapter;
	private int mPage = 1;
	/**
	 * Starts true, so the first result from a retry or search replaces mData.
	 */
	private boolean isRefresh = true;
	private String mKeyWord;
	/**
	 * Total match count parsed from the server's total field, compared with mData.size() to decide
	 * whether more pages follow.
	 */
	private int totalSize;

	/**
	 * The keyword is stored in the arguments under "key_word_extra"; initData reads it back, so
	 * the fragment must be built here or given the same argument.
	 */
	public static SearchCircleFragment newInstance(String keyword) {
		SearchCircleFragment fragment = new SearchCircleFragment();
		Bundle args = new Bundle();
		args.putString("key_word_extra", keyword);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_collection,
				container, false);
		// Only the views are built here; no request starts until search, a refresh or a scroll
		// triggers one.
		initViews(view);
		initData();
		setListeners();
		return view;
	}

	private void initViews(View view) {
		loadingView = (LoadingView) view.findViewById(R.id.loading_view);
		ptrLv = (PullToRefreshListView) view
				.findViewById(R.id.collection_ptrlv);
		mEmptyView = LayoutInflater.from(mActivity).inflate(
				R.layout.search_empty_layout, null);
		((TextView) mEmptyView.findViewById(R.id.empty_tv)).setText("抱歉，没有找到相关的藏圈");
		ptrLv.getRefreshableView().setEmptyView(mEmptyView);
	}

	private void initData() {
		mKeyWord = getArguments().getString("key_word_extra");
		mData = new ArrayList<CircleList.CircleItem>();
		mAdapter = new SearchCircleAdapter(mActivity, mData);
		ptrLv.setAdapter(mAdapter);
	}

	private void setListeners() {
		ptrLv.setOnRefreshListener(this);
		ptrLv.setOnLastItemVisibleListener(this);
		// A retry asks for the current mPage again.
		loadingView.setOnFailedClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCircleList(mPage);
			}
		});
	}

	/**
	 * 获取藏圈
	 * 
	 * @param page
	 *            请求第几页的数据
	 */
	private void getCircleList(int page) {
		// With an empty keyword, no request is sent. The list is cleared, and load-more is on only
		// if 0 < totalSize, which depends on an earlier search.
		ptrLv.setVisibility(View.VISIBLE);
		if (CommonUtils.isNull(mKeyWord)) {
			mData.clear();
			mAdapter.notifyDataSetChanged();
			ptrLv.onRefreshComplete();
			ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			ptrLv.onLoadComplete(mData.size() < totalSize ? true : false);
		} else {
			AjaxParams params = ParamsUtils.getSearchCircleParams(mKeyWord, page
					+ "");
			RequestUtils requestUtils = new RequestUtils(mActivity, this,
					Api.API_SEARCH_CIRCLE, params, RequestMethod.POST);
			// The request runs without a progress dialog; progress shows through the list spinner
			// and LoadingView.
			requestUtils.setShowDialog(false);
			requestUtils.getData();
		}
	}

	/**
	 * 按关键字搜索
	 * 
	 * @param keyword
	 */
	public void search(String keyword) {
		// Stores the new keyword, then reloads page 1 exactly as a pull does, replacing any
		// earlier results.
		mKeyWord = keyword;
		onRefresh(ptrLv);
	}

	@Override
	public void onLastItemVisible() {// 上拉加载
		isRefresh = false;
		// Pulling is turned off while the page loads; handCircles or onRequestFailListener turns
		// it back on.
		ptrLv.setMode(PullToRefreshBase.Mode.DISABLED);
		getCircleList(mPage);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {// 下拉刷新
		isRefresh = true;
		// Load-more is turned off until the page-1 result says whether more rows remain.
		ptrLv.onLoadComplete(false);
		getCircleList(1);
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// The spinner is stopped and LoadingView marked as loaded before the entity is checked, so
		// even a null entity ends the loading state.
		ptrLv.onRefreshComplete();
		loadingView.loadSuccess();
		if (entity == null || !(entity instanceof Response))
			return;
		Response response = (Response) entity;
		switch (whichRequest) {
		case Api.API_SEARCH_CIRCLE:// 搜索藏圈
			handleCircleSearch(response);
			break;
		default:
			break;
		}
	}

	/**
	 * 处理搜索返回
	 * 
	 * @param response
	 */
	private void handleCircleSearch(Response response) {
		if (response == null || response.getResult() == null
				|| !(response.getResult() instanceof CircleList))
			return;
		CircleList circleList = (CircleList) response.getResult();
		// Integer.valueOf throws NumberFormatException if total is not a number.
		totalSize = Integer.valueOf(circleList.getTotal());
		List<CircleList.CircleItem> circles = circleList.getList();
		handCircles(circles);
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		// If the list is empty or this was a refresh, the list is cleared and load-more turned
		// off. A failed scroll load keeps the rows and leaves load-more on while rows remain.
		if (mData == null || mData.isEmpty() || isRefresh) {
			mData.clear();
			mAdapter.notifyDataSetChanged();
			ptrLv.onRefreshComplete();
			ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			ptrLv.onLoadComplete(false);
			isRefresh = false;
		} else {
			ptrLv.onRefreshComplete();
			ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			ptrLv.onLoadComplete(mData.size() < totalSize ? true : false);
		}
	}

	private void handCircles(List<CircleList.CircleItem> circles) {
		// Example with totalSize 45: a refresh returning 20 items resets mPage to 2, replaces
		// mData and leaves load-more on (20 < 45). The next load moves mPage to 3 and brings the
		// list to 40, still on; a final page of 5 makes 45, which turns it off. An empty page
		// leaves mData and mPage unchanged.
		if (circles != null && !circles.isEmpty()) {
			mPage++;
			if (isRefresh) {
				mData.clear();
				mPage = 2;
			}
			mData.addAll(circles);
		}
		mAdapter.notifyDataSetChanged();
		ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptrLv.onLoadComplete(mData.size() < totalSize ? true : false);
	}

	@Override
	public void onClick(View v) {
		// Sends clicks on the upload and login views, by id, to the matching launch method.
		switch (v.getId()) {
		case R.id.upload_new_collection_layout:// 上传藏品
			launchCollectionUpload();
			break;
		case R.id.warn_iv1:// 上传藏品
			launchCollectionUpload();
			break;
		case R.id.warn_login_tv:// 登录
			launchLoginActivity();
			break;
		default:
			break;
		}
	}

	private void launchLoginActivity() {
		Intent intent = new Intent(mActivity, LoginRegisterActivity.class);
		// Started through the parent fragment, so the result with code 1003 goes back to the
		// parent rather than to this fragment.
		getParentFragment().startActivityForResult(intent, 1003);
	}

	private void launchCollectionUpload() {
		Intent intent = new Intent(mActivity, CollectionUploadActivity.class);
		// Also started through the parent fragment, so the result with code 1002 goes back to the
		// parent.
		getParentFragment().startActivityForResult(intent, 1002);
	}

	@Override
	public void loginStateChangeImpl(boolean isLogin) {
	}

	@Override
	public void refreshDataImpl(String page) {
		// Ignores page and always reloads the first page with the current keyword.
		onRefresh(ptrLv);
	}

}

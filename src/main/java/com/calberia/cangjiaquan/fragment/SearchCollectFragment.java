/*
 * Shows paged keyword search results for collects in a pull-to-refresh list, fetched by POST from
 * Api.API_SEARCH_COLLECT. A pull, search() or refreshDataImpl() goes through onRefresh, which asks
 * for page 1. Reaching the last row goes through onLastItemVisible, which asks for page mPage.
 * Both reach getCircleList, and the reply comes back in onRequestCompleteListener or
 * onRequestFailListener. The callbacks share mData, mPage, isRefresh and totalSize: isRefresh
 * decides whether a reply replaces or extends the list, and totalSize decides whether more pages
 * remain.
 */
package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshBase.Mode;
import com.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragment;
import com.calberia.cangjiaquan.adapter.SearchCollectAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Collect;
import com.calberia.cangjiaquan.entity.CollectSearch;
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

public class SearchCollectFragment extends BaseFragment 
	implements OnRefreshListener<ListView>,OnLastItemVisibleListener,RequestCompleteListener<BaseEntity>,OnClickListener {
	private static final String TAG = SearchCollectFragment.class.getSimpleName();
	private View mEmptyView;
	private Activity mActivity;
	private PullToRefreshListView ptrLv;
	private LoadingView loadingView;
	/**
	 * Backing list owned by this fragment and given to the adapter once. It is cleared and
	 * refilled in place, never reassigned, so notifyDataSetChanged keeps the adapter in step.
	 */
	private List<Collect> mData;
	private SearchCollectAdapter mAdapter;
	private String mKeyWord;
	/**
	 * Page to request on the next load-more. It moves only after a non-empty page arrives, so a
	 * failed or empty load asks for the same page again.
	 */
	private int mPage = 1;
	/**
	 * True while the pending request is a refresh whose results replace the list, and false for a
	 * load-more whose results are appended.
	 */
	private boolean isRefresh = true;
	/**
	 * Item count the server reports for the whole search. It is compared with mData.size() to tell
	 * the list whether more pages exist.
	 */
	private int totalSize;
	private View mHeaderView;
	
	/**
	 * The keyword goes into the arguments bundle so that it survives fragment re-creation.
	 * initData reads it back under the same key.
	 */
	public static SearchCollectFragment newInstance(String keyword) {
		SearchCollectFragment fragment = new SearchCollectFragment();
		
		Bundle b = new Bundle();
		b.putString("key_word_extra", keyword);
		fragment.setArguments(b);
		return fragment;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_collection, container, false);
		initViews(view);
		initData();
		setListeners();
		return view;
	}
	private void initViews(View view) {
		loadingView = (LoadingView) view.findViewById(R.id.loading_view);
		ptrLv = (PullToRefreshListView) view.findViewById(R.id.collection_ptrlv);
		// The empty view is set on the inner ListView, which shows it instead of rows whenever the
		// adapter holds none.
		mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.search_empty_layout, null);
		TextView tv = (TextView) mEmptyView.findViewById(R.id.empty_tv);
		tv.setText("\u62b1\u6b49\uff0c\u6ca1\u6709\u627e\u5230\u76f8\u5173\u7684\u5f81\u96c6");
		ptrLv.getRefreshableView().setEmptyView(mEmptyView);
	}
	private void initData() {
		// Runs on every view creation, so it replaces a keyword given to search() earlier with the
		// argument value.
		mKeyWord = getArguments().getString("key_word_extra");
		mData = new ArrayList<Collect>();
		mAdapter = new SearchCollectAdapter(mActivity, mData);
		ptrLv.setAdapter(mAdapter);
	}
	private void setListeners() {
		ptrLv.setOnRefreshListener(this);
		ptrLv.setOnLastItemVisibleListener(this);
		loadingView.setOnFailedClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry asks again for mPage, which still names the failed page because it
				// advances only on success.
				getCircleList(mPage);
			}
		});
	}
	private void getCircleList(int page) {
		ptrLv.setVisibility(View.VISIBLE);
		// With no keyword, no request is made. The list is emptied locally, and the same
		// refresh-complete and mode reset that the response handlers perform is applied here.
		if(CommonUtils.isNull(mKeyWord)) {
			mData.clear();
			mAdapter.notifyDataSetChanged();
			ptrLv.onRefreshComplete();
			ptrLv.setMode(Mode.PULL_FROM_START);
			ptrLv.onLoadComplete(mData.size() < totalSize);
		} else {
			AjaxParams params = ParamsUtils.getSearchCircleParams(mKeyWord, page+"");
			RequestUtils requestUtils = new RequestUtils(mActivity, SearchCollectFragment.this,
					Api.API_SEARCH_COLLECT, params, RequestMethod.POST);
			requestUtils.setShowDialog(false);
			requestUtils.getData();
		}
	}
	/**
	 * Needs the view to exist, since onRefresh works on ptrLv. The search restarts from page 1
	 * with the new keyword.
	 */
	public void search(String keyWord) {
		mKeyWord = keyWord;
		onRefresh(ptrLv);
	}
	@Override
	public void onLastItemVisible() {
		isRefresh = false;
		// Pull-to-refresh stays disabled while the next page loads, so that a refresh cannot start
		// on top of it. handCircles or onRequestFailListener sets the mode back to
		// PULL_FROM_START.
		ptrLv.setMode(Mode.DISABLED);
		getCircleList(mPage);
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		isRefresh = true;
		// Resets the load-more state before page 1 is fetched. handCircles sets it again from the
		// new total.
		ptrLv.onLoadComplete(false);
		getCircleList(1);
	}
	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// Both loading indicators stop before the reply is inspected, so a reply that is not a
		// Response still ends the loading state.
		ptrLv.onRefreshComplete();
		loadingView.loadSuccess();
		if(entity != null && entity instanceof Response) {
			Response response = (Response) entity;
			switch (whichRequest) {
				case Api.API_SEARCH_COLLECT:
					handleCollectSearch(response);
					break;
			}
		}
	}
	private void handleCollectSearch(Response response) {
		if(response.getResult() != null && response.getResult() instanceof CollectSearch) {
			CollectSearch collectSearch = (CollectSearch) response.getResult();
			// The total arrives as a string and is parsed here for the size comparison in
			// handCircles.
			totalSize = Integer.valueOf(collectSearch.getTotal());
			List<Collect> collects = collectSearch.getList();
			handCircles(collects);
		}
	}
	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
		// A failed load-more with rows already shown keeps those rows and recomputes whether more
		// remain. Any other failure, including a failed refresh, empties the list and turns
		// load-more off.
		if(mData != null && !mData.isEmpty() && !isRefresh) {
			ptrLv.onRefreshComplete();
			ptrLv.setMode(Mode.PULL_FROM_START);
			ptrLv.onLoadComplete(mData.size() < totalSize ? true : false);
		} else {
			mData.clear();
			mAdapter.notifyDataSetChanged();
			ptrLv.onRefreshComplete();
			ptrLv.setMode(Mode.PULL_FROM_START);
			ptrLv.onLoadComplete(false);
			isRefresh = false;
		}
	}
	private void handCircles(List<Collect> circles) {
		// Example: a refresh that returns 20 of 45 sets mPage to 2 and shows 20 rows, with more
		// available. The next load-more asks for page 2, appends its rows and sets mPage to 3. A
		// null or empty page leaves both the list and mPage unchanged.
		if(circles != null && !circles.isEmpty()) {
			mPage++;
			if(isRefresh) {
				mData.clear();
				// Setting mPage to 2 rather than counting on from its old value restarts paging
				// after a refresh, whatever page had been reached before.
				mPage = 2;
			}
			mData.addAll(circles);
		}
		// Runs for empty pages too, so the mode and load-more state are restored after
		// onLastItemVisible disabled them.
		mAdapter.notifyDataSetChanged();
		ptrLv.setMode(Mode.PULL_FROM_START);
		ptrLv.onLoadComplete(mData.size() < totalSize);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	@Override
	public void loginStateChangeImpl(boolean isLogin) {
		
	}
	@Override
	public void refreshDataImpl(String page) {
		onRefresh(ptrLv);
	}
}

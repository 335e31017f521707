/*
 * Shows paged keyword search results for collections, fetched by POST from
 * Api.API_SEARCH_COLLECTION, with the same flow as the collect search. onRefresh, called by a
 * pull, search() or refreshDataImpl(), asks for page 1. onLastItemVisible asks for page mPage.
 * getCollectionList either clears the list for a missing keyword or sends the request. The reply
 * arrives in onRequestCompleteListener, then goes through handleCollectionSearch to
 * handCollection, or arrives in onRequestFailListener. Clicks on the upload and login views start
 * those screens through the parent fragment, so the parent receives their results.
 */
package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.calberia.cangjiaquan.activity.collection.CollectionUploadActivity;
import com.calberia.cangjiaquan.activity.user.LoginActivity;
import com.calberia.cangjiaquan.adapter.CollectionListAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Collection;
import com.calberia.cangjiaquan.entity.MyCollection;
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

public class SearchCollectionListFragment extends BaseFragment 
	implements OnRefreshListener<ListView>,OnLastItemVisibleListener,RequestCompleteListener<BaseEntity>,OnClickListener {
	private static final String TAG = SearchCollectionListFragment.class.getSimpleName();
	private View mEmptyView;
	private Activity mActivity;
	private PullToRefreshListView ptrLv;
	private LoadingView loadingView;
	/**
	 * Owned list shared with CollectionListAdapter. It is mutated in place so the adapter sees
	 * every change after notifyDataSetChanged.
	 */
	private List<Collection> mCollections;
	private CollectionListAdapter mAdapter;
	private String mKeyWord;
	/**
	 * Next page for load-more. It starts at 1 and moves only when a non-empty page is handled.
	 */
	private int mPage = 1;
	/**
	 * Distinguishes a replace-the-list refresh from an append-to-the-list load-more while a
	 * request is pending.
	 */
	private boolean isRefresh = true;
	/**
	 * Server-reported result count, used to decide whether load-more should stay available.
	 */
	private int totalSize;
	public static SearchCollectionListFragment newInstance(String keyword) {
		SearchCollectionListFragment fragment = new SearchCollectionListFragment();
		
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
		// Views come first because initData attaches the adapter to ptrLv and setListeners
		// registers on it. No request is made until onRefresh runs.
		View view = inflater.inflate(R.layout.fragment_search_collection, container, false);
		initViews(view);
		initData();
		setListeners();
		return view;
	}
	private void initViews(View view) {
		loadingView = (LoadingView) view.findViewById(R.id.loading_view);
		mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.search_empty_layout, null);
		ptrLv = (PullToRefreshListView) view.findViewById(R.id.collection_ptrlv);
		TextView tv = (TextView) mEmptyView.findViewById(R.id.empty_tv);
		tv.setText("\u62b1\u6b49\uff0c\u6ca1\u6709\u627e\u5230\u76f8\u5173\u7684\u85cf\u54c1");
		ptrLv.getRefreshableView().setEmptyView(mEmptyView);
	}
	private void initData() {
		// Reset from the arguments on each view creation, which overrides any keyword set through
		// search() before the view existed.
		mKeyWord = getArguments().getString("key_word_extra");
		mCollections = new ArrayList<Collection>();
		mAdapter = new CollectionListAdapter(mActivity, mCollections);
		ptrLv.setAdapter(mAdapter);
	}
	private void setListeners() {
		ptrLv.setOnRefreshListener(this);
		ptrLv.setOnLastItemVisibleListener(this);
		loadingView.setOnFailedClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries page mPage, which after a failure is still the page that was not
				// received.
				getCollectionList(mPage);
			}
		});
	}
	private void getCollectionList(int page) {
		ptrLv.setVisibility(View.VISIBLE);
		// A missing keyword clears the results and stops the loading state without any network
		// call.
		if(CommonUtils.isNull(mKeyWord)) {
			mCollections.clear();
			mAdapter.notifyDataSetChanged();
			ptrLv.onRefreshComplete();
			ptrLv.setMode(Mode.PULL_FROM_START);
			ptrLv.onLoadComplete(mCollections.size() < totalSize);
		} else {
			// The page number is sent as a string, e.g. "1" for a refresh.
			AjaxParams params = ParamsUtils.getSearchCollectionParams(mKeyWord, page+"");
			RequestUtils requestUtils = new RequestUtils(mActivity, SearchCollectionListFragment.this,
					Api.API_SEARCH_COLLECTION, params, RequestMethod.POST);
			requestUtils.setShowDialog(false);
			requestUtils.getData();
		}
	}
	/**
	 * Must be called after onCreateView, since onRefresh touches ptrLv. It reloads page 1 for the
	 * new keyword.
	 */
	public void search(String keyWord) {
		mKeyWord = keyWord;
		onRefresh(ptrLv);
	}
	@Override
	public void onLastItemVisible() {
		isRefresh = false;
		// Disabling pull-to-refresh while a page is loading prevents an overlapping refresh.
		// Success or failure sets the mode back to PULL_FROM_START.
		ptrLv.setMode(Mode.DISABLED);
		getCollectionList(mPage);
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		isRefresh = true;
		ptrLv.onLoadComplete(false);
		getCollectionList(1);
	}
	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// Loading indicators stop first, so they end even when the reply is not a Response or
		// carries another request id.
		ptrLv.onRefreshComplete();
		loadingView.loadSuccess();
		if(entity != null && entity instanceof Response) {
			Response response = (Response) entity;
			switch (whichRequest) {
				case Api.API_SEARCH_COLLECTION:
					handleCollectionSearch(response);
					break;
			}
		}
	}
	private void handleCollectionSearch(Response response) {
		if(response.getResult() != null && response.getResult() instanceof MyCollection) {
			MyCollection myCollection = (MyCollection) response.getResult();
			// The total is a string in the reply, and it is parsed for the size check in
			// handCollection.
			totalSize = Integer.valueOf(myCollection.getTotal());
			List<Collection> collections = myCollection.getList();
			handCollection(collections);
		}
	}
	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
		// Only a failed load-more with rows already on screen keeps them. Otherwise the list is
		// emptied, load-more is turned off and isRefresh is cleared.
		if(mCollections != null && !mCollections.isEmpty() && !isRefresh) {
			ptrLv.onRefreshComplete();
			ptrLv.setMode(Mode.PULL_FROM_START);
			ptrLv.onLoadComplete(mCollections.size() < totalSize ? true : false);
		} else {
			mCollections.clear();
			mAdapter.notifyDataSetChanged();
			ptrLv.onRefreshComplete();
			ptrLv.setMode(Mode.PULL_FROM_START);
			ptrLv.onLoadComplete(false);
			isRefresh = false;
		}
	}
	/**
	 * Example: with mPage at 3 during a load-more, a non-empty page appends its rows and makes
	 * mPage 4. After a refresh, the same branch clears the old rows and sets mPage to 2, so the
	 * next load-more asks for page 2.
	 */
	private void handCollection(List<Collection> collections) {
		if(collections != null && !collections.isEmpty()) {
			//这一页加载成功以后再加
			mPage++;
			if(isRefresh) {
				mCollections.clear();
				mPage = 2;
			}
			mCollections.addAll(collections);
		}
		// Always runs, even for a null or empty page, so the mode disabled by onLastItemVisible is
		// restored.
		mAdapter.notifyDataSetChanged();
		ptrLv.setMode(Mode.PULL_FROM_START);
		// Load-more stays available while fewer rows are held than the total, e.g. 30 of 45.
		ptrLv.onLoadComplete(mCollections.size() < totalSize);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the warning icon and the upload layout open the upload screen.
		case R.id.warn_iv1:
		case R.id.upload_new_collection_layout:
			launchCollectionUpload();
			break;
		case R.id.warn_login_tv:
			launchLoginActivity();
			break;
		}
	}
	private void launchLoginActivity() {
		Intent intent = new Intent(mActivity, LoginActivity.class);
		// The result is requested through the parent fragment with code 1003, so this fragment
		// must be nested, because getParentFragment() is dereferenced.
		getParentFragment().startActivityForResult(intent, 1003);
	}
	private void launchCollectionUpload() {
		Intent intent = new Intent(mActivity, CollectionUploadActivity.class);
		// Started through the parent fragment with request code 1002, so the parent handles the
		// upload result.
		getParentFragment().startActivityForResult(intent, 1002);
	}
	@Override
	public void loginStateChangeImpl(boolean isLogin) {
		
	}
	@Override
	public void refreshDataImpl(String page) {
		onRefresh(ptrLv);
	}
}

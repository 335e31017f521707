/*
 * Shows a pull-to-refresh list of circles backed by CircleListAdapter, where the type set through
 * setType chooses the list background and whether the create-circle area is shown. onCreateView
 * binds views, adapter and listeners, shows the loading view and calls getCollectionList. Results
 * from either collection API update totalSize and refresh the adapter, and failures show the
 * server message as a toast. Reaching the last item turns pulling off, and both results and
 * failures turn pull-from-start back on.
 */
package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragment;
import com.calberia.cangjiaquan.activity.collection.CollectionUploadActivity;
import com.calberia.cangjiaquan.activity.friends.ContactSelectActivity;
import com.calberia.cangjiaquan.adapter.CircleListAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Collection;
import com.calberia.cangjiaquan.entity.MyCollection;
import com.calberia.cangjiaquan.entity.MyFocusedCollection;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.calberia.cangjiaquan.view.LoadingView;

import java.util.List;

public class CircleListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
	PullToRefreshBase.OnLastItemVisibleListener, RequestCompleteListener<BaseEntity>, View.OnClickListener {
	/**
	 * isRefresh is true after a pull-down and false after the last item becomes visible.
	 */
	private int mPage = 1;
	private int mType;
	private boolean isRefresh = true;
	private Activity mActivity;
	private LoadingView loadingView;
	private PullToRefreshListView ptrLv;
	private CircleListAdapter mAdapter;
	/**
	 * Total count parsed from the server's total field of the latest result.
	 */
	private int totalSize;
	
	/** 底部添加新建圈子的区域,仅类型为0时显示 */
	private View createNewCircleLayout;
	
	/**
	 * Must be called before onCreateView, because initViews reads mType; if it is never called the
	 * type stays 0.
	 */
	public void setType(int type) {
		this.mType = type;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_circle_list, container, false);
		initViews(view);
		initData();
		setListeners();
		// The loading view stays in its loading state until a result or a failure arrives.
		loadingView.loading();
		getCollectionList();
		return view;
	}

	private void initViews(View view) {
		loadingView = (LoadingView) view.findViewById(R.id.loading_view);
		ptrLv = (PullToRefreshListView) view.findViewById(R.id.collection_ptrlv);
		createNewCircleLayout = view.findViewById(R.id.create_new_circle_layout);
		// Type 0 gets the grey background and the create-circle area; every other type gets the
		// other colour and the area is hidden.
		if (mType == 0) {
			ptrLv.setBackgroundColor(Color.parseColor("#aaaaaa"));
			createNewCircleLayout.setVisibility(View.VISIBLE);
		} else {
			ptrLv.setBackgroundColor(Color.parseColor("#a1b2c3"));
			createNewCircleLayout.setVisibility(View.GONE);
		}
	}

	private void initData() {
		mAdapter = new CircleListAdapter(mActivity);
		ptrLv.getRefreshableView().setAdapter(mAdapter);
	}

	private void setListeners() {
		ptrLv.setOnRefreshListener(this);
		ptrLv.setOnLastItemVisibleListener(this);
		createNewCircleLayout.setOnClickListener(this);
	}

	private void getCollectionList() {
		if (mType != 0) {
		}
	}

	@Override
	public void onLastItemVisible() {
		isRefresh = false;
		// Pulling is disabled while the list sits at its end; handCollection or a failure turns
		// pull-from-start back on.
		ptrLv.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		isRefresh = true;
		ptrLv.onLoadComplete(false);
	}

	@Override
	public void loginStateChangeImpl(boolean isLogin) {

	}

	@Override
	public void refreshDataImpl(String page) {

	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// The refresh indicator and loading view are finished for every request id, before the
		// result is checked.
		ptrLv.onRefreshComplete();
		loadingView.loadSuccess();
		switch (whichRequest) {
		case Api.API_MY_COLLECTION:
			if (entity instanceof MyCollection) {
				MyCollection myCollection = (MyCollection) entity;
				// Integer.valueOf throws NumberFormatException unless total is a plain integer
				// string; for example, "12" gives 12.
				totalSize = Integer.valueOf(myCollection.getTotal());
				List<Collection> collections = myCollection.getList();
				handCollection(collections);
			}
			break;
		case Api.API_MY_FOCUSED_COLLECTION:
			if (entity instanceof MyFocusedCollection) {
				MyFocusedCollection myFocusedCollection = (MyFocusedCollection) entity;
				totalSize = Integer.valueOf(myFocusedCollection.getTotal());
				List<Collection> collections = myFocusedCollection.getList();
				handCollection(collections);
			}
			break;
		}
	}
	
	@Override  
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,  
			int whichRequest) {  
		// Switches to the failed state only while the loading view is still showing, so a failure
		// after the first load only shows the toast.
		if (loadingView.getVisibility() == View.VISIBLE) {
			loadingView.loadFailed();
		}
		ToastUtils.displayCenterToast(mActivity, strMsg);
		ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	private void handCollection(List<Collection> collections) {
		if (collections != null && !collections.isEmpty()) {
		}
		// The adapter is refreshed and pull-to-refresh re-enabled even when the list is null or
		// empty.
		mAdapter.notifyDataSetChanged();
		ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public void onClick(View v) {
		// Both cases open a new screen from the host activity: one for uploading a new work, one
		// for choosing contacts for a new circle.
		switch (v.getId()) {
		/**
		 * 点击"上传新作 "按钮后，执行上传新作操作
		 */
		case R.id.upload_new_collection_layout:
			CollectionUploadActivity.startActivity(mActivity);
			break;
		case R.id.create_new_circle_layout:
			CommonUtils.launchActivity(mActivity, ContactSelectActivity.class);
			break;
		
		}
		
	}
}

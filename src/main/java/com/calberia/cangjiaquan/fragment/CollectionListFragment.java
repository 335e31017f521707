/*
 * Shows one paged, pull-to-refresh list of collections, either the user's own (type 0) or followed
 * ones (type 1), depending on setType. checkLogin reads the login flag and session from
 * Preferences and either loads page 1 or shows a login prompt in the warning layout. Requests go
 * out through RequestUtils, and replies arrive in onRequestCompleteListener or
 * onRequestFailListener. mPage, isRefresh and totalSize decide which page is asked for, whether
 * results replace or extend mCollections, and whether more pages remain. Upload and login screens
 * are started through the parent fragment with codes 1002 and 1003, and the parent passes the
 * results back here.
 */
package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragment;
import com.calberia.cangjiaquan.activity.collection.CollectionUploadActivity;
import com.calberia.cangjiaquan.activity.user.LoginRegisterActivity;
import com.calberia.cangjiaquan.adapter.CollectionListAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Collection;
import com.calberia.cangjiaquan.entity.MyCollection;
import com.calberia.cangjiaquan.entity.MyFocusedCollection;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class CollectionListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener, RequestCompleteListener<BaseEntity>, View.OnClickListener {

	private static final String TAG = "CollectionListFragment";
	private Activity mActivity;
	private PullToRefreshListView ptrLv;
	private CollectionListAdapter mAdapter;// 藏品 BaseAdapter
	private List<Collection> mCollections; // 所有的藏品
	private LoadingView loadingView;
	/**
	 * The next page to request when loading more. After a refresh that returns data it becomes 2,
	 * and each later non-empty page adds 1: a refresh, then two loads that return data, leave it
	 * at 4.
	 */
	private int mPage = 1;
	private boolean isRefresh = true; // default is refresh
	private int mType; // 要加载的类型，0：我的藏品，1：我关注的藏品
	private boolean mIsLogin = false; // 是否已经登录 default is false
	/**
	 * The server's reported total. Comparing it with mCollections.size() tells the list whether
	 * more pages remain.
	 */
	private int totalSize; // 总共返回的数据 default 0
	private View collectionsWarnLayout; // 藏品 无内容or请登录 布局
	private ImageView warnIv1; // 无数据时显示的图片
	private TextView warnTv1; // 无数据时显示的文字1
	private TextView warnTv2; // 无数据时显示的文字2
	private TextView warnTv3; // 无数据时显示的文字3
	private TextView warnLoginTv; // 显示请登录
	private View uploadNewCollectionView; // 上传藏品 布局
	/**
	 * Makes the first onHiddenChanged call only record that the fragment has been seen, without
	 * rechecking login.
	 */
	private boolean isFirstIn = true; // 是否是第一次进入
	/**
	 * The session as of the last login check; onHiddenChanged compares it with the stored session
	 * to detect a change of account.
	 */
	private String mSession = ""; // session

	/**
	 * Must be called before onCreateView, since initViews, handleNoLogin, handleNoResult and
	 * getCollectionList all branch on mType.
	 */
	public void setType(int type) {
		mType = type;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_collection_list, container, false);
		// Order matters here: views are found first, then the adapter is attached to ptrLv, then
		// listeners are set, and checkLogin may start a request that relies on all three.
		initViews(view);
		initData();
		setListeners();
		checkLogin();
		return view;
	}

	/**
	 * Swaps the list for the warning layout with the login link visible; the texts depend on the
	 * type.
	 */
	private void handleNoLogin() {
		if (mType == 0) { // 我的藏品
			warnIv1.setVisibility(View.GONE);
			warnLoginTv.setVisibility(View.VISIBLE);
			warnTv1.setText(R.string.collection_list_warn_not_login1);
			warnTv2.setText(R.string.collection_list_warn_not_login2);
			warnTv3.setText(R.string.collection_list_warn_not_login3);
		} else if (mType == 1) { // 我关注的藏品
			warnIv1.setVisibility(View.GONE);
			warnLoginTv.setVisibility(View.VISIBLE);
			warnTv1.setText(R.string.collection_list_focused_warn_not_login1);
			warnTv2.setText(R.string.collection_list_focused_warn_not_login2);
			warnTv3.setText(R.string.collection_list_focused_warn_not_login3);
		}
		ptrLv.setVisibility(View.INVISIBLE);
		collectionsWarnLayout.setVisibility(View.VISIBLE);
	}

	private void handleNoResult() {
		if (mType == 0) { // 我的藏品
			// Only on the own-collections page is the image shown, and clicking it leads to
			// upload.
			warnIv1.setVisibility(View.VISIBLE);
			warnLoginTv.setVisibility(View.GONE);
			warnTv1.setText(R.string.collection_list_warn_no_result1);
			warnTv2.setText(R.string.collection_list_warn_no_result2);
			warnTv3.setText(R.string.collection_list_warn_no_result3);
		} else if (mType == 1) { // 我关注的藏品
			warnIv1.setVisibility(View.GONE);
			warnLoginTv.setVisibility(View.GONE);
			warnTv1.setText(R.string.collection_list_focused_warn_no_result1);
			warnTv2.setText(R.string.collection_list_focused_warn_no_result2);
			warnTv3.setText(R.string.collection_list_focused_warn_no_result3);
		}
		ptrLv.setVisibility(View.INVISIBLE);
		collectionsWarnLayout.setVisibility(View.VISIBLE);
	}

	private void initViews(View view) {
		loadingView = (LoadingView) view.findViewById(R.id.loading_view);
		ptrLv = (PullToRefreshListView) view.findViewById(R.id.collection_ptrlv);
		collectionsWarnLayout = (View) view.findViewById(R.id.collections_warn_layout);
		warnIv1 = (ImageView) view.findViewById(R.id.warn_iv1);
		warnTv1 = (TextView) view.findViewById(R.id.warn_tv1);
		warnTv2 = (TextView) view.findViewById(R.id.warn_tv2);
		warnTv3 = (TextView) view.findViewById(R.id.warn_tv3);
		warnLoginTv = (TextView) view.findViewById(R.id.warn_login_tv);
		uploadNewCollectionView = (View) view.findViewById(R.id.upload_new_collection_layout);
		// The upload entry appears only on the own-collections page.
		if (mType == 0) { // 我的藏品
			uploadNewCollectionView.setVisibility(View.VISIBLE);
		} else {
			uploadNewCollectionView.setVisibility(View.GONE);
		}
	}

	private void initData() {
		mCollections = new ArrayList<Collection>();
		// The adapter holds mCollections itself, so changes to that list appear after
		// notifyDataSetChanged.
		mAdapter = new CollectionListAdapter(mActivity, mCollections);
		ptrLv.setAdapter(mAdapter);
	}

	private void setListeners() {
		ptrLv.setOnRefreshListener(this);
		ptrLv.setOnLastItemVisibleListener(this);
		uploadNewCollectionView.setOnClickListener(this);
		warnIv1.setOnClickListener(this);
		warnLoginTv.setOnClickListener(this);
		loadingView.setOnFailedClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying from the loading view repeats the request with the current mPage and
				// isRefresh.
				getCollectionList();
			}
		});
	}

	private void getCollectionList() {
		// The list is brought back before each request; handleNoResult hides it again if the
		// request fails on an empty list or a refresh.
		collectionsWarnLayout.setVisibility(View.GONE); // 隐藏
		ptrLv.setVisibility(View.VISIBLE);
		int page = mPage;
		// A refresh always asks for page 1 regardless of mPage; for example, with mPage 3 a
		// refresh still requests page 1, while a load-more requests page 3.
		if (isRefresh) {
			page = 1;
		}
		if (mType == 0) { // 我的藏品
			AjaxParams params = ParamsUtils.getMyCollectionParams(mActivity, page + "");
			RequestUtils requestUtils = new RequestUtils(mActivity, this,
					Api.API_MY_COLLECTION, params, RequestMethod.POST);
			requestUtils.setShowDialog(false);
			requestUtils.getData();
		} else if (mType == 1) { // 我关注的藏品
			AjaxParams params = ParamsUtils.getMyFocusedCollectionParams(mActivity, page + "");
			RequestUtils requestUtils = new RequestUtils(mActivity, this,
					Api.API_MY_FOCUSED_COLLECTION, params, RequestMethod.POST);
			requestUtils.setShowDialog(false);
			requestUtils.getData();
		}
	}

	@Override
	public void onLastItemVisible() {
		isRefresh = false;
		// Pulling is disabled while a next page loads, and both response callbacks set the mode
		// back to PULL_FROM_START.
		ptrLv.setMode(PullToRefreshBase.Mode.DISABLED);
		getCollectionList();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		isRefresh = true;
		// onLoadComplete takes whether more items remain, as handCollection shows; false is passed
		// while a refresh is under way.
		ptrLv.onLoadComplete(false);
		getCollectionList();
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// Both progress indicators are ended first, whatever the response contains.
		ptrLv.onRefreshComplete();
		loadingView.loadSuccess();
		if (entity != null && entity instanceof Response) {
			Response response = (Response) entity;
			Object result = response.getResult();
			// whichRequest is the Api constant given to RequestUtils, so it tells which list type
			// answered.
			switch (whichRequest) {
			case Api.API_MY_COLLECTION: // 我的藏品
				if (result instanceof MyCollection) {
					MyCollection myCollection = (MyCollection) result;
					totalSize = Integer.valueOf(myCollection.getTotal());
					List<Collection> collections = myCollection.getList();
					handCollection(collections);
				}
				break;
			case Api.API_MY_FOCUSED_COLLECTION: // 我关注的藏品
				if (result instanceof MyFocusedCollection) {
					MyFocusedCollection myFocusedCollection = (MyFocusedCollection) result;
					totalSize = Integer.valueOf(myFocusedCollection.getTotal());
					List<Collection> collections = myFocusedCollection.getList();
					handCollection(collections);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int requestId) {
		loadingView.loadSuccess();
		// If nothing is shown yet, or the failed request was a refresh, the no-result view
		// replaces the list and isRefresh is cleared. Otherwise the items stay and paging resumes:
		// with 20 shown and a total of 45, onLoadComplete(true).
		if (mCollections == null || mCollections.isEmpty() || isRefresh) { // 什么都不显示
			handleNoResult();
			ptrLv.onRefreshComplete();
			ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			ptrLv.onLoadComplete(false);
			isRefresh = false;
		} else {
			ptrLv.onRefreshComplete();
			ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			ptrLv.onLoadComplete(mCollections.size() < totalSize ? true : false);
		}
	}

	private void handCollection(List<Collection> collections) {
		// A null or empty page adds nothing, but the adapter and the more-flag are still updated.
		// Example with a total of 25: a refresh returning 10 gives mPage 2 and true; a load-more
		// returning 10 gives 3 and true; a load-more returning 5 gives 4 and a size of 25, so
		// false.
		if (collections != null && !collections.isEmpty()) {
			mPage++;
			if (isRefresh) {
				mCollections.clear();
				mPage = 2;
			}
			mCollections.addAll(collections);
		}
		mAdapter.notifyDataSetChanged();
		ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptrLv.onLoadComplete(mCollections.size() < totalSize ? true : false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_new_collection_layout:
			launchCollectionUpload();
			break;
		case R.id.warn_iv1:
			launchCollectionUpload();
			break;
		case R.id.warn_login_tv:
			launchLoginActivity();
			break;
		}
	}

	private void launchLoginActivity() {
		Intent intent = new Intent(mActivity, LoginRegisterActivity.class);
		// Started from the parent so the result arrives in the parent's onActivityResult, which
		// forwards code 1003 to both list pages.
		getParentFragment().startActivityForResult(intent, 1003);
	}

	private void launchCollectionUpload() {
		// Upload needs a login; without one, the login screen opens instead.
		if (checkLoginWhenEvent()) {
			Intent intent = new Intent(mActivity, CollectionUploadActivity.class);
			getParentFragment().startActivityForResult(intent, 1002);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1002: // 上传藏品回调
			if (resultCode == Activity.RESULT_OK) {
				LogUtils.i(CollectionListFragment.class.getSimpleName(), "上传藏品成功回调...");
				// A successful upload reloads the list from page 1 so the new item appears.
				isRefresh = true;
				ptrLv.onLoadComplete(false);
				getCollectionList();
			}
			break;
		case 1003: // 登陆回调
			// The parent only forwards a 1003 result on RESULT_OK; checkLogin then reloads the
			// list or keeps the login prompt.
			checkLogin();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again, it reloads only if the login flag or the session
		// differs from the last snapshot.
		if (!hidden && !isFirstIn) { // 隐藏时不检查登录状态
			if (mIsLogin != Preferences.isLogin(mActivity)
					|| (!mSession.equals(Preferences.getSession(mActivity)))) {
				checkLogin();
				LogUtils.i("CollectionListFragment", "如果不是第一次进入，且登录状态发生改变了");
			}
		}
		isFirstIn = false;
	}

	private void checkLogin() {
		mIsLogin = Preferences.isLogin(mActivity);
		mSession = Preferences.getSession(mActivity);
		if (mIsLogin) {
			loadingView.loading();
			// Clearing the list and setting mPage to 1 makes the request fetch page 1 even when
			// isRefresh is false, and the results then fill an empty list.
			mCollections.clear();
			mAdapter.notifyDataSetChanged();
			mPage = 1;
			getCollectionList();
		} else {
			handleNoLogin();
		}
	}

	/**
	 * Refreshes the login snapshot like checkLogin but loads nothing; the return value tells the
	 * caller whether to go on.
	 */
	private boolean checkLoginWhenEvent() {
		mIsLogin = Preferences.isLogin(mActivity);
		mSession = Preferences.getSession(mActivity);
		if (!mIsLogin) {
			launchLoginActivity();
		}
		return mIsLogin;
	}

	@Override
	public void loginStateChangeImpl(boolean isLogin) {
	}

	@Override
	public void refreshDataImpl(String page) {
		// An external refresh takes the same path as a pull-down: page 1, and the list is
		// replaced.
		onRefresh(ptrLv);
	}
}

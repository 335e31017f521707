/*
 * Shows the signed-in user's orders for one order-type tab in a pull-to-refresh list that loads
 * one page at a time. setPosition turns a tab index into mType, and getType turns mType into the
 * type string that getOrders sends, together with a page number, as a POST to
 * Api.API_USER_ALL_ORDER. The reply comes back through onRequestCompleteListener or
 * onRequestFailListener. Both the mIsRefresh flag and the mPage counter decide whether rows
 * replace or extend mData, which the adapter shares. setPosition must run before the view is
 * created, because onViewCreated fetches at once; the position is kept across a rebuild through
 * the saved state.
 */
package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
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
import com.calberia.cangjiaquan.adapter.UserOrderAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.entity.UserAllOrder;
import com.calberia.cangjiaquan.entity.UserOrder;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MyOrderFragment extends BaseFragment implements
		RequestCompleteListener<BaseEntity>,
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {
	private static final String TAG = "MyOrderFragment";
	/**
	 * Set in onAttach and used as the context for inflating, for the adapter and for every
	 * request.
	 */
	private Activity mActivity;
	private PullToRefreshListView mPtrLv;
	private View mEmptyView;
	/**
	 * The same list instance is handed to UserOrderAdapter, so it is changed in place and then
	 * notifyDataSetChanged is called; it is never reassigned.
	 */
	private List<UserOrder> mData;
	private UserOrderAdapter mAdapter;
	/**
	 * Order filter index; -1 is the default for tab 0, and getType sends an empty type string for
	 * it.
	 */
	private int mType = -1;
	/**
	 * Tab index, written to the saved state under "position" so that setPosition can rebuild mType
	 * after a restore.
	 */
	private int mPosition = 0;
	private String[] mTypeArray;
	/**
	 * Next page to request on scroll. It starts at 1, becomes 2 after a non-empty refresh and
	 * rises by one after each non-empty load-more, so an empty or failed page is asked for again
	 * next time.
	 */
	private int mPage = 1;
	/**
	 * True for page-1 reloads (pull, refreshDataImpl), whose rows replace mData; false for scroll
	 * loads, whose rows are appended.
	 */
	private boolean mIsRefresh = false;

	/**
	 * Tab positions 1 to 5 map to mType one lower, and position 0 maps to -1; any other position
	 * leaves mType unchanged. Example: position 4 gives mType 3, which getType sends as "4".
	 */
	public void setPosition(int position) {
		mPosition = position;
		switch (mPosition) {
		case 0:
			mType = -1;
			break;
		case 1:
			mType = 0;
			break;
		case 2:
			mType = 1;
			break;
		case 3:
			mType = 2;
			break;
		case 4:
			mType = 3;
			break;
		case 5:
			mType = 4;
			break;
		default:
			break;
		}
	}

	public MyOrderFragment() {
		mData = new ArrayList<UserOrder>();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_order, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A page the system rebuilds gets its tab position back from its saved state.
		if (savedInstanceState != null) {
			setPosition(savedInstanceState.getInt("position"));
		}
		initViews(view);
		setListeners();
		// The first load runs with mPage 1 and mIsRefresh false, so its rows are appended to the
		// empty list and mPage moves to 2.
		getOrders(mPage);// 初始化获取订单
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", mPosition);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDisplay();
	}

	private void initViews(View view) {
		mTypeArray = getResources().getStringArray(R.array.order_types);
		mPtrLv = (PullToRefreshListView) view.findViewById(R.id.order_ptrlv);
		// Inflated without a parent and attached to the inner ListView as its empty view, which
		// shows while the adapter has no rows.
		mEmptyView = LayoutInflater.from(mActivity).inflate(
				R.layout.empty_layout, null);
		((TextView) mEmptyView.findViewById(R.id.empty_tv)).setText("您还没有相关订单");
		((ImageView) mEmptyView.findViewById(R.id.empty_img))
				.setImageResource(R.drawable.ic_buyer_empty);
		mPtrLv.getRefreshableView().setEmptyView(mEmptyView);
		mAdapter = new UserOrderAdapter(mActivity, mData);
		mPtrLv.setAdapter(mAdapter);
	}

	private void setListeners() {
		mPtrLv.setOnRefreshListener(this);
		mPtrLv.setOnLastItemVisibleListener(this);
	}

	private void initDisplay() {
	}

	@Override
	public void loginStateChangeImpl(boolean isLogin) {
	}

	@Override
	public void refreshDataImpl(String page) {
		if (!CommonUtils.isNull(page)
				&& page.equals(this.getClass().getSimpleName())) {
			mIsRefresh = true;
			getOrders(1);// 刷新订单
		}
	}

	/**
	 * 获取用户所有订单
	 */
	private void getOrders(int page) {
		// The page number is sent as a decimal string, with the type string from getType.
		AjaxParams ajaxParams = ParamsUtils.getUserAllOrderParams(page + "",
				getType());
		// This fragment is the listener, so the result returns tagged with Api.API_USER_ALL_ORDER.
		RequestUtils requestUtils = new RequestUtils(mActivity, this,
				Api.API_USER_ALL_ORDER, ajaxParams, RequestMethod.POST);
		requestUtils.getData();
	}

	/**
	 * Maps mType to the type string sent to the server. Values 0 to 2 pass through unchanged,
	 * while 3 and 4 are swapped to "4" and "3"; -1 and any unknown value give an empty string.
	 */
	private String getType() {
		String type = "";
		switch (mType) {
		case -1:
			type = "";
			break;
		case 0:
			type = "0";
			break;
		case 1:
			type = "1";
			break;
		case 2:
			type = "2";
			break;
		case 3:
			type = "4";
			break;
		case 4:
			type = "3";
			break;
		default:
			break;
		}
		return type;
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// The entity is cast to Response before dispatch; handleUserAllOrder checks for null and
		// the result type itself.
		Response response = (Response) entity;
		switch (whichRequest) {
		case Api.API_USER_ALL_ORDER:// 所有订单
			handleUserAllOrder(response);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		switch (whichRequest) {
		case Api.API_USER_ALL_ORDER:// 所有订单
			// Stops the spinner in every case. A failed refresh empties the list so that old
			// orders are not kept, while a failed scroll load keeps the rows already shown.
			mPtrLv.onRefreshComplete();
			if (mIsRefresh) {
				mData.clear();
				mAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLastItemVisible() {// 滚动不刷新
		// Asks for mPage, which has not advanced since the last non-empty page.
		mIsRefresh = false;
		getOrders(mPage);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {// 下拉刷新
		mIsRefresh = true;
		getOrders(1);
	}

	/**
	 * 处理所有订单返回
	 * 
	 * @param response
	 */
	private void handleUserAllOrder(Response response) {
		// Example: a refresh that returns 10 orders clears mData, sets mPage to 2 and adds 10
		// rows, and onLoadComplete(true) keeps load-more on. A scroll load of 7 orders moves mPage
		// from 2 to 3, appends the rows and turns load-more off. An empty list or a result that is
		// not UserAllOrder turns load-more off and leaves mData as it was.
		mPtrLv.onRefreshComplete();
		if (response != null && response.getResult() instanceof UserAllOrder) {
			UserAllOrder userAllOrder = (UserAllOrder) response.getResult();
			if (userAllOrder.getList() == null
					|| userAllOrder.getList().isEmpty()) {
				mPtrLv.onRefreshComplete();
				mPtrLv.onLoadComplete(false);
			} else {// 有数据
				if (mIsRefresh) {// 刷新
					mData.clear();
					mPage = 2;
				} else {// 加载更多
					mPage++;
				}
				mData.addAll(userAllOrder.getList());
				// A page of fewer than 10 items is taken as the last one.
				mPtrLv.onLoadComplete(userAllOrder.getList().size() < 10 ? false
						: true);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			mPtrLv.onRefreshComplete();
			mPtrLv.onLoadComplete(false);
		}
	}

}

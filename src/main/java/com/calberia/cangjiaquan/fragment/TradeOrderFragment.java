/*
 * Shows one tab of seller orders as a pull-to-refresh list, loaded page by page from the
 * seller-all-order API. setPosition turns a tab position into a type code, getType turns that code
 * into the request parameter, and getOrders posts the request with this fragment as the callback.
 * Pulling down reloads page 1 and replaces the list, while scrolling to the last row requests
 * mPage and appends to it. mIsRefresh is set before each request so the success and failure
 * handlers know whether to clear mData, which the adapter shares, and mPage always holds the next
 * page to ask for.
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
import com.calberia.cangjiaquan.adapter.SellerOrderAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.entity.SellerAllOrder;
import com.calberia.cangjiaquan.entity.SellerOrder;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class TradeOrderFragment extends BaseFragment implements RequestCompleteListener<BaseEntity>,
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	private static final String TAG = "TradeOrderFragment";
	private Activity mActivity;
	private PullToRefreshListView mPtrLv;
	private SellerOrderAdapter mAdapter;
	private String[] mTradeTypeArray;
	private View mEmptyView;
	/**
	 * Type code sent as the order filter; -1 means no filter, and getType sends an empty string
	 * for it.
	 */
	private int mType = -1;
	/**
	 * Positions map to codes out of order: 4 gives 4 and 5 gives 3, so position 5 requests type
	 * "3". Other positions leave mType unchanged. The code is only read when getOrders builds a
	 * request, so a later change affects only later requests.
	 */
	public void setPosition(int position) {
		this.mPosition = position;
		switch (position) {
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
			mType = 4;
			break;
		case 5:
			mType = 3;
			break;

		default:
			break;
		}
	}

	private int mPosition;
	/**
	 * Next page for load-more; it starts at 1, so the first fetch in onViewCreated asks for page
	 * 1.
	 */
	private int mPage = 1;
	/**
	 * True when the latest request came from a pull-down, so its result replaces the list instead
	 * of appending.
	 */
	private boolean mIsRefresh = false;
	private List<SellerOrder> mData = new ArrayList<SellerOrder>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_trade_order, container, false);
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
		// The first load uses mPage with mIsRefresh false, so rows append to the empty list and
		// mPage becomes 2 on success.
		getOrders(mPage);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "position" so onViewCreated can restore the type filter after the fragment
		// is rebuilt.
		outState.putInt("position", mPosition);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter wraps mData itself, so the handlers below only change that list and call
		// notifyDataSetChanged.
		initDisplay();
	}

	private void initViews(View view) {
		mTradeTypeArray = getResources().getStringArray(R.array.trade_order_types);
		mPtrLv = (PullToRefreshListView) view.findViewById(R.id.order_ptrlv);
		mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.empty_layout, null);
		TextView empty_tv = (TextView) mEmptyView.findViewById(R.id.empty_tv);
		empty_tv.setText("您还没有相关订单");
		((ImageView) mEmptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.ic_seller_empty);
		// The empty view is set on the inner ListView, which shows it whenever the adapter has no
		// rows.
		mPtrLv.getRefreshableView().setEmptyView(mEmptyView);
	}

	private void initDisplay() {
		setTypeTv();
		mAdapter = new SellerOrderAdapter(mActivity, mData);
		mPtrLv.setAdapter(mAdapter);
	}

	private void setTypeTv() {

	}

	private void setListeners() {
		mPtrLv.setOnRefreshListener(this);
		mPtrLv.setOnLastItemVisibleListener(this);
	}

	@Override
	public void loginStateChangeImpl(boolean isLogin) {

	}

	@Override
	public void refreshDataImpl(String fragmentName) {
		// Only a refresh request carrying this class's fully qualified name triggers a reload; any
		// other name, or null, is ignored.
		if (fragmentName != null && fragmentName.equals(TradeOrderFragment.class.getName())) {
			onRefresh(mPtrLv);
		}
	}

	private void getOrders(int page) {
		AjaxParams params = ParamsUtils.getSellerAllOrderParams("" + page, getType());
		RequestUtils requestUtils = new RequestUtils(mActivity, this,
				Api.API_SELLER_ALL_ORDER, params, RequestMethod.POST);
		requestUtils.getData();
	}

	/**
	 * Codes -1 to 4 map to their strings, with -1 giving ""; any other value also falls through to
	 * "".
	 */
	private String getType() {
		switch (mType) {
		case -1:
			return "";
		case 0:
			return "0";
		case 1:
			return "1";
		case 2:
			return "2";
		case 3:
			return "3";
		case 4:
			return "4";
		}
		return "";
	}

	@Override
	public void onRequestCompleteListener(BaseEntity baseEntity, int whichRequest) {
		Response response = (Response) baseEntity;
		// Only the seller-all-order request is handled; other request ids are ignored.
		switch (whichRequest) {
		case Api.API_SELLER_ALL_ORDER:
			handleUserAllOrder(response);
			break;
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
		switch (whichRequest) {
		case Api.API_SELLER_ALL_ORDER:
			mPtrLv.onRefreshComplete();
			// A failed pull-down empties the list. A failed load-more keeps the rows and leaves
			// mPage unchanged, so the next scroll retries the same page.
			if (mIsRefresh) {
				mData.clear();
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onLastItemVisible() {
		mIsRefresh = false;
		getOrders(mPage);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mIsRefresh = true;
		getOrders(1);
	}

	private void handleUserAllOrder(Response response) {
		mPtrLv.onRefreshComplete();
		if (response != null && response.getResult() instanceof SellerAllOrder) {
			SellerAllOrder tmpData = (SellerAllOrder) response.getResult();
			if (tmpData.getList() != null && !tmpData.getList().isEmpty()) {
				LogUtils.i(TAG, "list is not null......");
				// A refresh has just loaded page 1, so the next page is 2; a load-more moves one
				// page on. For example, after a refresh, two load-mores fetch pages 2 and 3 and
				// leave mPage at 4.
				if (mIsRefresh) {
					mData.clear();
					mPage = 2;
				} else {
					mPage++;
				}
				mData.addAll(tmpData.getList());
				// a full page of 10 means more pages may follow
				mPtrLv.onLoadComplete(tmpData.getList().size() >= 10 ? true : false);
				mAdapter.notifyDataSetChanged();
			} else {
				// With an empty or missing list, load-more is turned off and mPage is not
				// advanced; on a refresh, the old rows stay.
				mPtrLv.onRefreshComplete();
				mPtrLv.onLoadComplete(false);
			}
		} else {
			// A null response, or a result that is not a SellerAllOrder, ends loading the same
			// way.
			mPtrLv.onRefreshComplete();
			mPtrLv.onLoadComplete(false);
		}
	}
}

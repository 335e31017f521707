/*
 * Lists finished auctions in a pull-to-refresh list, fetched page by page from the auction-end
 * API, and opens an auction's end list when a row is tapped. The first page is requested in
 * onActivityCreated, which runs after initViews has set up the list and adapter. A pull calls
 * onRefresh and reaching the last row calls onLastItemVisible; both go through getAuctionEnd. The
 * mIsRefresh flag tells getAuctionEnd and handleAuctionEnd whether to restart at page 1 and
 * replace rows or to append. mAuctionEnds is the list the adapter displays, so it is changed in
 * place and never reassigned.
 */
package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.afinal.http.AjaxParams;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshBase.Mode;
import com.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragment;
import com.calberia.cangjiaquan.activity.auction.AuctionEndListActivity;
import com.calberia.cangjiaquan.adapter.AuctionEndAdapter;
import com.calberia.cangjiaquan.entity.AuctionEnd;
import com.calberia.cangjiaquan.entity.AuctionEndList;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AuctionOveredFragment extends BaseFragment implements RequestCompleteListener<BaseEntity>, OnRefreshListener<ListView>, OnLastItemVisibleListener, OnItemClickListener {

	private static final String TAG = "AuctionOveredFragment";

	private Activity mActivity;
	private PullToRefreshListView mListView;
	private AuctionEndAdapter mAdapter;

	/**
	 * Shared with AuctionEndAdapter by reference, so rows appear only after this list changes and
	 * notifyDataSetChanged runs.
	 */
	private List<AuctionEnd> mAuctionEnds = new ArrayList<AuctionEnd>();

	/**
	 * Next page to request: 1 before any data, then one past the last page that returned rows.
	 */
	private int mPage = 1;
	/**
	 * Holds the parsed total from the server and is compared against the number of rows held, not
	 * against mPage.
	 */
	private int mTotalPage;
	/**
	 * True for the first load and for pulls, false for load-more, so the first request replaces
	 * rather than appends.
	 */
	private boolean mIsRefresh = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_auction_overed, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated, so mListView and mAdapter exist before any response arrives.
		getAuctionEnd();
	}

	private void initViews(View view) {
		mListView = (PullToRefreshListView) view.findViewById(R.id.list_view);
		mAdapter = new AuctionEndAdapter(mActivity, mAuctionEnds);
		mListView.setAdapter(mAdapter);
		initEvents();
	}

	private void initEvents() {
		mListView.setOnRefreshListener(this);
		mListView.setOnLastItemVisibleListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void refreshDataImpl(String page) {
	}

	/**
	 * On refresh the page resets to 1 and the loading dialog is suppressed; a load-more keeps
	 * mPage and uses RequestUtils' default dialog setting.
	 */
	private void getAuctionEnd() {
		if (mIsRefresh) {
			mPage = 1;
		}
		AjaxParams params = ParamsUtils.getAuctionEndParams(mActivity, String.valueOf(mPage));
		RequestUtils requestUtils = new RequestUtils(mActivity, this, Api.API_AUCTION_END, params, RequestMethod.POST);
		if (mIsRefresh) {
			requestUtils.setShowDialog(false);
		}
		requestUtils.getData();
	}

	@Override
	public void loginStateChangeImpl(boolean isLogin) {
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// Stops the refresh indicator for every response, even null or non-Response ones, so the
		// list never stays stuck refreshing.
		mListView.onRefreshComplete();
		if (entity != null && entity instanceof Response) {
			Response response = (Response) entity;
			switch (whichRequest) {
			case Api.API_AUCTION_END:
				handleAuctionEnd(response);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo,
			String strMsg, int whichRequest) {
		// Restores pulling, which onLastItemVisible disables during a load-more, so a failed
		// request still leaves the list usable.
		mListView.onRefreshComplete();
		mListView.setMode(Mode.PULL_FROM_START);
		if (mAuctionEnds != null) {
			mListView.onLoadComplete(mAuctionEnds.size() < mTotalPage);
		}
	}

	/**
	 * Example: a refresh returning 10 rows sets mPage to 2 and replaces the list; a later
	 * load-more requests page 2 and, with rows, moves mPage to 3. An empty or null page leaves
	 * mPage and the rows unchanged.
	 */
	private void handleAuctionEnd(Response response) {
		AuctionEndList auctionEndList = (AuctionEndList) response.getResult();
		if (auctionEndList != null) {
			mTotalPage = Integer.parseInt(auctionEndList.getTotal());
			List<AuctionEnd> auctions = auctionEndList.getList();
			if (auctions != null && !auctions.isEmpty()) {
				++mPage;
				if (mIsRefresh) {
					// A refresh may start from any mPage, so the increment alone is not enough;
					// page 1 is now loaded, so page 2 comes next.
					mPage = 2;
					mAuctionEnds.clear();
				}
				mAuctionEnds.addAll(auctions);
				mAdapter.notifyDataSetChanged();
			}
		}
		mListView.setMode(Mode.PULL_FROM_START);
		// Passes true while fewer rows are held than the reported total, e.g. 20 rows against a
		// total of 35.
		mListView.onLoadComplete(mAuctionEnds.size() < mTotalPage);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mIsRefresh = true;
		// Passes false to the load-more footer while the refresh replaces the list.
		mListView.onLoadComplete(false);
		getAuctionEnd();
	}

	@Override
	public void onLastItemVisible() {
		mIsRefresh = false;
		// Pulling is disabled so a refresh cannot reset mPage while this page is in flight; both
		// response callbacks turn it back on.
		mListView.setMode(Mode.DISABLED);
		getAuctionEnd();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads through the parent's adapter so the clicked position indexes the same items the
		// ListView shows.
		AuctionEnd auctionEnd = (AuctionEnd) ((Adapter) parent.getAdapter()).getItem(position);
		if (auctionEnd != null) {
			LogUtils.i(TAG, "auctionEnd->" + auctionEnd);
			launchAuctionEndList(auctionEnd);
		}
	}

	/**
	 * Passes the auction's name as the title and its id as "auction_id" to the end-list screen.
	 */
	private void launchAuctionEndList(AuctionEnd auction) {
		String name = auction.getName();
		String auctionId = auction.getId();
		Bundle bundle = new Bundle();
		bundle.putString("title_extra", name);
		bundle.putString("auction_id", auctionId);
		CommonUtils.launchActivity(mActivity, AuctionEndListActivity.class, bundle);
	}

}

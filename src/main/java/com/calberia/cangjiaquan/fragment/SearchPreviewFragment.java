/*
 * Shows paged keyword search results for previews, fetched by POST from Api.API_SEARCH_PREVIEW.
 * Tapping a row opens that item's auction list. onRefresh (from a pull, search() or
 * refreshDataImpl()) asks for page 1, and onLastItemVisible asks for page mPage. getCircleList
 * either clears the list for a missing keyword or sends the request. The reply arrives in
 * onRequestCompleteListener, then goes through handleCollectSearch to handCircles, or arrives in
 * onRequestFailListener. The callbacks share mData, mPage, isRefresh and totalSize, which decide
 * whether a reply replaces or extends the list and whether more pages remain.
 */
package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.calberia.cangjiaquan.activity.auction.AuctionAuctionListActivity;
import com.calberia.cangjiaquan.adapter.SearchPreviewAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Collect;
import com.calberia.cangjiaquan.entity.PreviewSearch;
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

public class SearchPreviewFragment extends BaseFragment 
	implements OnRefreshListener<ListView>,OnLastItemVisibleListener,RequestCompleteListener<BaseEntity>,OnClickListener, OnItemClickListener {
	private static final String TAG = "SearchCollectFragment";
	private View mEmptyView;
	private Activity mActivity;
	private PullToRefreshListView ptrLv;
	private LoadingView loadingView;
	/**
	 * Owned list given once to SearchPreviewAdapter and changed only in place, so adapter
	 * notifications stay valid.
	 */
	private List<Collect> mData;
	private SearchPreviewAdapter mAdapter;
	private String mKeyWord;
	/**
	 * Next page for load-more, moved forward only after a non-empty page arrives.
	 */
	private int mPage = 1;
	/**
	 * True for a refresh whose results replace the list, and false for a load-more that appends.
	 */
	private boolean isRefresh = true;
	/**
	 * Server-reported total, compared with mData.size() to decide whether load-more stays
	 * available.
	 */
	private int totalSize;
	private View mHeaderView;
	
	/**
	 * The keyword is stored in the arguments bundle so it survives re-creation. initData reads it
	 * under the same key.
	 */
	public static SearchPreviewFragment newInstance(String keyword) {
		SearchPreviewFragment fragment = new SearchPreviewFragment();
		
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
		// No request is sent during view creation. Loading begins when onRefresh or
		// onLastItemVisible runs.
		View view = inflater.inflate(R.layout.fragment_search_collection, container, false);
		initViews(view);
		initData();
		setListeners();
		return view;
	}
	private void initViews(View view) {
		loadingView = (LoadingView) view.findViewById(R.id.loading_view);
		ptrLv = (PullToRefreshListView) view.findViewById(R.id.collection_ptrlv);
		// The empty view is attached to the inner ListView, which shows it whenever the adapter
		// has no rows.
		mEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.search_empty_layout, null);
		TextView tv = (TextView) mEmptyView.findViewById(R.id.empty_tv);
		tv.setText("\u62b1\u6b49\uff0c\u6ca1\u6709\u627e\u5230\u76f8\u5173\u7684\u9884\u5c55");
		ptrLv.getRefreshableView().setEmptyView(mEmptyView);
	}
	private void initData() {
		// Runs on each view creation and overrides any keyword set by search() before then.
		mKeyWord = getArguments().getString("key_word_extra");
		mData = new ArrayList<Collect>();
		mAdapter = new SearchPreviewAdapter(mActivity, mData);
		ptrLv.setAdapter(mAdapter);
	}
	private void setListeners() {
		ptrLv.setOnRefreshListener(this);
		ptrLv.setOnLastItemVisibleListener(this);
		loadingView.setOnFailedClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry uses mPage, which still names the failed page because only a successful
				// page advances it.
				getCircleList(mPage);
			}
		});
		// Row taps go to onItemClick, which opens the tapped item's auction list.
		ptrLv.setOnItemClickListener(this);
	}
	private void getCircleList(int page) {
		ptrLv.setVisibility(View.VISIBLE);
		// With no keyword, the list is cleared and the loading state is ended without a request.
		if(CommonUtils.isNull(mKeyWord)) {
			mData.clear();
			mAdapter.notifyDataSetChanged();
			ptrLv.onRefreshComplete();
			ptrLv.setMode(Mode.PULL_FROM_START);
			ptrLv.onLoadComplete(mData.size() < totalSize);
		} else {
			AjaxParams params = ParamsUtils.getSearchPreviewParams(mKeyWord, page+"");
			RequestUtils requestUtils = new RequestUtils(mActivity, SearchPreviewFragment.this,
					Api.API_SEARCH_PREVIEW, params, RequestMethod.POST);
			requestUtils.setShowDialog(false);
			requestUtils.getData();
		}
	}
	/**
	 * Requires the view to exist, since onRefresh uses ptrLv. The search restarts from page 1 with
	 * the new keyword.
	 */
	public void search(String keyWord) {
		mKeyWord = keyWord;
		onRefresh(ptrLv);
	}
	@Override
	public void onLastItemVisible() {
		isRefresh = false;
		// Pull-to-refresh is turned off while a page loads and turned back on by handCircles or
		// onRequestFailListener.
		ptrLv.setMode(Mode.DISABLED);
		getCircleList(mPage);
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		isRefresh = true;
		ptrLv.onLoadComplete(false);
		getCircleList(1);
	}
	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// The loading state ends before the reply is checked, so replies of another type still
		// stop the spinners.
		ptrLv.onRefreshComplete();
		loadingView.loadSuccess();
		if(entity != null && entity instanceof Response) {
			Response response = (Response) entity;
			switch (whichRequest) {
				case Api.API_SEARCH_PREVIEW:
					handleCollectSearch(response);
					break;
			}
		}
	}
	private void handleCollectSearch(Response response) {
		if(response.getResult() != null && response.getResult() instanceof PreviewSearch) {
			PreviewSearch collectSearch = (PreviewSearch) response.getResult();
			// The total comes as a string and is parsed for the comparison in handCircles.
			totalSize = Integer.valueOf(collectSearch.getTotal());
			List<Collect> collects = collectSearch.getList();
			handCircles(collects);
		}
	}
	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
		// A failed load-more keeps the rows already shown. A failed refresh, or a failure with
		// nothing shown, empties the list and turns load-more off.
		if(mData != null && !mData.isEmpty() && !isRefresh) {
			ptrLv.onRefreshComplete();
			ptrLv.setMode(Mode.PULL_FROM_START);
			ptrLv.onLoadComplete(mData.size() < totalSize ? true : false);
		} else {
			ptrLv.onRefreshComplete();
			ptrLv.setMode(Mode.PULL_FROM_START);
			mData.clear();
			mAdapter.notifyDataSetChanged();
			ptrLv.onLoadComplete(false);
			isRefresh = false;
		}
	}
	/**
	 * Example: a refresh returning 10 of 25 sets mPage to 2 and shows 10 rows, with more
	 * available. A load-more then fetches page 2, appends, and makes mPage 3. An empty or null
	 * page changes neither the list nor mPage.
	 */
	private void handCircles(List<Collect> circles) {
		if(circles != null && !circles.isEmpty()) {
			mPage++;
			if(isRefresh) {
				mData.clear();
				mPage = 2;
			}
			mData.addAll(circles);
		}
		// Runs even when nothing was added, so the mode disabled during load-more is restored.
		mAdapter.notifyDataSetChanged();
		ptrLv.setMode(Mode.PULL_FROM_START);
		ptrLv.onLoadComplete(mData.size() < totalSize);
	}
	/**
	 * Shows the header above the rows only while there is data. It removes the header before
	 * adding it so the header is not added twice. Exceptions from either call are printed, not
	 * thrown.
	 */
	private void handleHeaderView() {
        try{
            if(mData != null && mData.size() > 0) {
                try{
                    ptrLv.getRefreshableView().removeHeaderView(mHeaderView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ptrLv.getRefreshableView().addHeaderView(mHeaderView);
            } else {
                ptrLv.getRefreshableView().removeHeaderView(mHeaderView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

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
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read through the parent's adapter rather than mData, so positions stay
		// aligned when the list inserts header rows. A header position yields no item and is
		// skipped by the null check.
		Collect auction = (Collect) ((Adapter) parent.getAdapter()).getItem(position);
		if(auction != null) launchAuctionAuctionList(auction);
	}
    /**
     * Passes the item's name as the title and its id as the auction id in the bundle for
     * AuctionAuctionListActivity.
     */
    private void launchAuctionAuctionList(Collect auction) {
    	String name = auction.getName();
    	String auctionId = auction.getId();
    	Bundle bundle = new Bundle();
    	bundle.putString("title_extra", name);
    	bundle.putString("auction_id", auctionId);
    	CommonUtils.launchActivity(mActivity, AuctionAuctionListActivity.class, bundle);
    }
}

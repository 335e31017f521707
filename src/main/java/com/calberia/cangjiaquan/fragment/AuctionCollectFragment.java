/*
 * Shows three groups of collections in a pull-to-refresh expandable list: the user's own, the ones
 * the user joined, and all of them. Each group is loaded a page at a time from its own POST
 * endpoint. Every request goes through RequestUtils with this fragment as the callback, and
 * onRequestCompleteListener routes each response by request id to that group's handler. The
 * handler appends the page to the group's list in the shared map and adds a "more" marker entry
 * while items remain. It then advances the group's page counter and re-expands the group. A reload
 * resets all three counters and fires the three requests together, and handlePullToRefresh ends
 * the spinner once three requests have finished, whether they succeeded or failed.
 */
package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.afinal.http.AjaxParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshExpandableListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragment;
import com.calberia.cangjiaquan.activity.auction.CollectDetailActivity;
import com.calberia.cangjiaquan.activity.auction.CreateAuctionCollectActivity;
import com.calberia.cangjiaquan.activity.user.LoginRegisterActivity;
import com.calberia.cangjiaquan.adapter.AuctionCollectExpandableAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Collect;
import com.calberia.cangjiaquan.entity.CollectList;
import com.calberia.cangjiaquan.entity.CollectMinie;
import com.calberia.cangjiaquan.entity.CollectMyParticipate;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles its own clicks, refresh gestures, network callbacks, the adapter's load-more calls and
 * child clicks, so all list events come back into this one object.
 */
public class AuctionCollectFragment extends BaseFragment implements
		View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ExpandableListView>,
		PullToRefreshBase.OnLastItemVisibleListener,
		RequestCompleteListener<BaseEntity>,
		AuctionCollectExpandableAdapter.LoadMoreListener, 
		ExpandableListView.OnChildClickListener
		{
	
	private static final String TAG = "AuctionCollectFragment";
	
	/**
	 * Set in onAttach and used as the context for requests, the adapter and launched screens.
	 */
	private Activity mActivity;
	private PullToRefreshExpandableListView mListView;
	private LinearLayout mCreateLayout;
	
	/**我的*/
	private int mColletMinePage = 1;
	/** 我参与的 */
	private int mMyParticipatePage = 1;
	/** 全部 */
	private int mCollectListPage = 1;
	
	/**
	 * Built over the same map object that the handlers fill, and setData is called again after
	 * each change.
	 */
	private AuctionCollectExpandableAdapter mAdapter;
	/**
	 * Group type to its list of entries. The participate and list keys are created in initData,
	 * but the mine key appears only after the first non-empty "mine" page, so code reading it must
	 * check containsKey first.
	 */
	private HashMap<Collect.TYPE, List<Collect>> map = new HashMap<Collect.TYPE, List<Collect>>();
	
	/**
	 * True while a full reload is running. It makes each handler clear its group before appending,
	 * and it makes handlePullToRefresh count finished requests.
	 */
	private boolean mIsPullToRefresh;
	/**
	 * Number of the three reload requests that have finished; it goes back to 0 once it reaches 3.
	 */
	private int mCounter;
	
	/** 藏家fragment 集合查看更多对象 */
	private Collect miniMoreAuction = new Collect();
	/**
	 * Like the marker above, these are placeholder entries kept at the tail of their group while
	 * more pages remain. Each handler removes the marker before appending a page and adds it again
	 * afterwards, so it stays last.
	 */
	private Collect myParticipateMoreAuction = new Collect();
	private Collect collectListMoreAuction = new Collect();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so later callbacks have a context even where getActivity is not used.
		mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_auction_collect, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initData has to run first, because initViews builds the adapter over the map and expects
		// the two pre-seeded lists to exist.
		initData();
		initViews(view);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads the first page of each group. mIsPullToRefresh is still false, so the handlers
		// append without clearing and do not touch mCounter.
		collectionMine();
		collectionMyParticipate();
		collectionList();
	}
	
	private void initData() {
		// The "mine" list is not seeded here; handleCollectMine creates it on the first page that
		// holds entries.
		map.put(Collect.TYPE.TYPE_COLLECT_MY_PARTICIPATE, new ArrayList<Collect>());
		map.put(Collect.TYPE.TYPE_COLLECT_LIST, new ArrayList<Collect>());
	}
	
	private void initViews(View view) {
		mCreateLayout = (LinearLayout) view.findViewById(R.id.create_layout);
		
		mListView = (PullToRefreshExpandableListView) view.findViewById(R.id.list_view);
		// Only pull-down refresh is enabled; further pages come in through loadMore.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.getRefreshableView().setGroupIndicator(null);
		mAdapter = new AuctionCollectExpandableAdapter(mActivity, map);
		mListView.getRefreshableView().setAdapter(mAdapter);
    	// Universal Image Loader pauses image loading while the list scrolls and while it flings,
    	// which is what the two true flags select.
    	mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    	mListView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the tap, so the "all" group cannot be collapsed or
				// expanded by tapping; other groups keep the default toggle.
				return mAdapter.getGroupTP(groupPosition) != null && mAdapter.getGroupTP(groupPosition) == Collect.TYPE.TYPE_COLLECT_LIST;
			}
		});
		// The adapter calls loadMore with a group type to ask for that group's next page.
		mAdapter.setOnLoadMoreListener(this);
		initEvents();
	}
	
	private void initEvents() {
		mCreateLayout.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnLastItemVisibleListener(this);
		mListView.getRefreshableView().setOnChildClickListener(this);
	}
	
	/** 我的 */
	private void collectionMine() {
		// Sends the current page number, and the response comes back tagged with
		// Api.API_COLLECT_MINE. The counter is advanced only in the handler, so calling this twice
		// before a reply asks for the same page twice.
		AjaxParams params = ParamsUtils.getCollectMineParams(mActivity, String.valueOf(mColletMinePage));
		RequestUtils requestUtils = new RequestUtils(mActivity, this, Api.API_COLLECT_MINE, params, RequestMethod.POST);
		requestUtils.getData();
	}
	
	/** 我参与的 */
	private void collectionMyParticipate() {
		// Same flow as collectionMine, tagged with the participate id.
		AjaxParams params = ParamsUtils.getCollectMyParticipateParams(mActivity, String.valueOf(mMyParticipatePage));
		RequestUtils requestUtils = new RequestUtils(mActivity, this,
				Api.API_COLLECT_MY_PARTICIPATE, params, RequestMethod.POST);
		requestUtils.getData();
	}
	
	/** 全部 */
	private  void collectionList() {
		// Same flow, tagged with the list id.
		AjaxParams params = ParamsUtils.getCollectListParams(mActivity, String.valueOf(mCollectListPage));
		RequestUtils requestUtils = new RequestUtils(mActivity, this, Api.API_COLLECT_LIST, params, RequestMethod.POST);
		requestUtils.getData();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser) {
			LogUtils.i(TAG, "征集fragment可见");
		} else {
			LogUtils.i(TAG, "征集fragment不可见");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_layout:
			LogUtils.i(TAG, "创建征集");
			handleCreateAuctionCollect();
			break;
		default:
			break;
		}
	}
	
	/** 创建征集验证 */
	private void handleCreateAuctionCollect() {
		// 验证用户登录
		if(checkLogin()) {
			// Runs only when checkLogin passed; otherwise the login screen has already been
			// opened.
			CommonUtils.launchActivity(mActivity, CreateAuctionCollectActivity.class);
		}
	}
	
	/** 验证登录 */
	private boolean checkLogin() {
		// Reads the stored login flag. When it is false, the login screen is opened as a side
		// effect and false is returned.
		boolean isLogin = Preferences.isLogin(mActivity);
		if(!isLogin) {
			launchLoginActivity();
		}
		
		return isLogin;
	}
	
	/** 启动登录页面 */
	private void launchLoginActivity() {
		Intent intent = new Intent(mActivity, LoginRegisterActivity.class);
		// Started through the parent fragment, so the result reaches
		// AuctionFragment.onActivityResult, which forwards code 1009 back to the child at index 2.
		getParentFragment().startActivityForResult(intent, 1009);
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		mIsPullToRefresh = true;
		// refreshData resets the page counters to 1 and sends all three requests.
		refreshData();
	}

	@Override
	public void onLastItemVisible() {
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// Only Response entities are dispatched, and each request id selects the handler for one
		// group.
		if(entity instanceof Response) {
			Response response = (Response) entity;
			switch (whichRequest) {
			case Api.API_COLLECT_MINE:
				handleCollectMine(response);
				break; 
			case Api.API_COLLECT_MY_PARTICIPATE:
				handleCollectMyParticipate(response);
				break;
			case Api.API_COLLECT_LIST:
				handleCollectList(response);
				break;
				
			default:
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		// A failed request still counts toward the three finishes, so the refresh spinner ends
		// even when some calls fail.
		switch (whichRequest) {
		case Api.API_COLLECT_MINE:
			handlePullToRefresh();
			break; 
		case Api.API_COLLECT_MY_PARTICIPATE:
			handlePullToRefresh();
			break;
		case Api.API_COLLECT_LIST:
			handlePullToRefresh();
			break;
			
		default:
			break;
		}
	}
	
	/** 个人征集 */
	private void handleCollectMine(Response response) {
		// The containsKey guard is needed because the "mine" list may not exist before its first
		// non-empty page.
		if(mIsPullToRefresh && map.containsKey(Collect.TYPE.TYPE_COLLECT_MINE)) {
			map.get(Collect.TYPE.TYPE_COLLECT_MINE).clear();
		}
		if(response != null) {
			if (response.getResult() instanceof CollectMinie) {
                CollectMinie collectMinie = (CollectMinie) response.getResult();
                // A missing or empty page leaves the list and mColletMinePage unchanged.
                if (collectMinie != null && collectMinie.getCollects() != null && collectMinie.getCollects().size() > 0) {
                	List<Collect> auctions;
                    if (map.containsKey(Collect.TYPE.TYPE_COLLECT_MINE)) {
                        auctions = map.get(Collect.TYPE.TYPE_COLLECT_MINE);
                    } else {
                        auctions = new ArrayList<Collect>();
                        map.put(Collect.TYPE.TYPE_COLLECT_MINE, auctions);
                    }
                    // Take the marker off so the new entries are appended after the real items
                    // rather than after the marker.
                    if (auctions.contains(miniMoreAuction)) {
                        auctions.remove(miniMoreAuction);
                    }
                    auctions.addAll(collectMinie.getCollects());
                    // The total, read through CommonUtils.valueOf, is compared before the marker
                    // is added, so the marker is never counted. With a total of 25 and pages of
                    // 10, sizes after each page are 10, 20 and 25: a marker follows the first two
                    // pages, and none follows the third.
                    if (auctions.size() < CommonUtils.valueOf(collectMinie.getTotal())) {
                        auctions.add(miniMoreAuction);
                    }
                    // Advanced only after a page with entries, so the next loadMore asks for the
                    // following page.
                    mColletMinePage ++;
                }
            }
		}
		mAdapter.setData(map);
		mAdapter.notifyDataSetChanged();
		// A position of -1 is treated as "group not shown", and nothing is expanded.
		int groupPosition = mAdapter.getGroupPosition(Collect.TYPE.TYPE_COLLECT_MINE);
		if(groupPosition != -1 && !mListView.getRefreshableView().isGroupExpanded(groupPosition)) {
			// Re-expands the group without animation after the data change, so new entries stay
			// visible.
			mListView.getRefreshableView().expandGroup(groupPosition, false);
		}
		// Counted even when the response carried nothing, so a reload can still finish.
		handlePullToRefresh();
	}
	
	/** 我参与的 */
	private void handleCollectMyParticipate(Response response) {
		// No containsKey guard is needed here because initData seeded this key.
		if(mIsPullToRefresh) {
			map.get(Collect.TYPE.TYPE_COLLECT_MY_PARTICIPATE).clear();
		}
		if(response != null) {
			if (response.getResult() instanceof CollectMyParticipate) {
                CollectMyParticipate collectMyParticipate = (CollectMyParticipate) response.getResult();
                // Unlike the "mine" handler, the page counter advances for any non-null result,
                // including an empty page.
                if (collectMyParticipate != null) {  
                	List<Collect> auctions = map.get(Collect.TYPE.TYPE_COLLECT_MY_PARTICIPATE);
                    if (auctions.contains(myParticipateMoreAuction)) {
                        auctions.remove(myParticipateMoreAuction);
                    }
                    auctions.addAll(collectMyParticipate.getCollects());
                    if (auctions.size() < CommonUtils.valueOf(collectMyParticipate.getTotal())) {
                        auctions.add(myParticipateMoreAuction);
                    }
                    mMyParticipatePage ++;
                }
            }
		}
		mAdapter.setData(map);
		mAdapter.notifyDataSetChanged();
		int groupPosition = mAdapter.getGroupPosition(Collect.TYPE.TYPE_COLLECT_MY_PARTICIPATE);
		if(groupPosition != -1 && !mListView.getRefreshableView().isGroupExpanded(groupPosition)) {
			mListView.getRefreshableView().expandGroup(groupPosition, false);
		}
		handlePullToRefresh();
	}
	
	/**全部*/
	private void handleCollectList(Response response) {
		// This key is also seeded in initData, so the list always exists.
		if(mIsPullToRefresh) {
			map.get(Collect.TYPE.TYPE_COLLECT_LIST).clear();
		}
		if(response != null) {
			if (response.getResult() instanceof CollectList) {
                CollectList collectList = (CollectList) response.getResult();
                if (collectList != null) {
                	List<Collect> auctions = map.get(Collect.TYPE.TYPE_COLLECT_LIST);
                    if (auctions.contains(collectListMoreAuction)) {
                        auctions.remove(collectListMoreAuction);
                    }
                    auctions.addAll(collectList.getCollects());
                    // The same marker rule as the other groups: a marker is added while fewer
                    // entries than the total are held.
                    if (auctions.size() < CommonUtils.valueOf(collectList.getTotal())) {
                        auctions.add(collectListMoreAuction);
                    }
                    mCollectListPage ++;
                }
            }
		}
		mAdapter.setData(map);
		mAdapter.notifyDataSetChanged();
		int groupPosition = mAdapter.getGroupPosition(Collect.TYPE.TYPE_COLLECT_LIST);
		if(groupPosition != -1 && !mListView.getRefreshableView().isGroupExpanded(groupPosition)) {
			mListView.getRefreshableView().expandGroup(groupPosition, false);
		}
		handlePullToRefresh();
	}

	/**
	 * 藏家fragment 加载更多
	 * */
	@Override
	public void loadMore(Collect.TYPE type) {
		// Each branch re-requests with the group's page counter, which its handler has already
		// advanced past the last page received.
		switch (type) {
		case TYPE_COLLECT_MINE:
			collectionMine();
			break;
		case TYPE_COLLECT_MY_PARTICIPATE:
			collectionMyParticipate();
			break;
		case TYPE_COLLECT_LIST:
			collectionList();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// A null type means the group maps to no list, and the click is ignored.
		if(mAdapter.getGroupTP(groupPosition) != null) {
			// childPosition indexes the map list directly, so the adapter's child order must match
			// the list, with the marker entry at the tail.
			Collect auction = map.get(mAdapter.getGroupTP(groupPosition)).get(childPosition);
			// Entries whose id CommonUtils.isNull rejects open nothing.
			if(auction != null && !CommonUtils.isNull(auction.getId())) {
				CollectDetailActivity.startActivity(mActivity, auction.getId());
			}
		}
		// Returning false leaves the click unconsumed.
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1009:
			// After login succeeds, the creation screen opens and the lists reload from page 1
			// unless a reload is already running.
			if(resultCode == Activity.RESULT_OK) {
				// 创建征集
				handleCreateAuctionCollect();
				if (!mIsPullToRefresh) {
					refreshData();
				}
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void loginStateChangeImpl(boolean isLogin) {
		// Logging in reloads all groups and re-enables pull-down. Logging out empties the lists
		// and disables pull-down.
		if(isLogin) {
			refreshData();
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			clearData();
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	@Override
	public void refreshDataImpl(String page) {
		// Reacts only when the named page equals this class's simple name.
		if(AuctionCollectFragment.class.getSimpleName().equals(page)) {
			refreshData();
		}
	}
	
	/**
	 * Sets the flag before sending, so every handler clears its group when its first reload
	 * response arrives, and the counters restart at page 1.
	 */
	private void refreshData() {
		mIsPullToRefresh = true;
		LogUtils.i(TAG, "重新刷数据");
		mColletMinePage = 1;
		mCollectListPage = 1;
		mMyParticipatePage = 1;
		collectionMine();
		collectionMyParticipate();
		collectionList();
	}
	
	private void clearData() {
		// 个人征集列表只在有数据返回后才放入
		if(map.containsKey(Collect.TYPE.TYPE_COLLECT_MINE)) {
			map.get(Collect.TYPE.TYPE_COLLECT_MINE).clear();
		}
		map.get(Collect.TYPE.TYPE_COLLECT_MY_PARTICIPATE).clear();
		map.get(Collect.TYPE.TYPE_COLLECT_LIST).clear();
		// Gives the adapter the emptied lists so the screen shows no entries.
		mAdapter.setData(map);
		mAdapter.notifyDataSetChanged();
	}
	
	/** 三个请求都结束后才结束下拉刷新 */
	private void handlePullToRefresh() {
		// Counts only during a reload. After the third finish the spinner stops and the state
		// resets for the next reload.
		if (mIsPullToRefresh) {
			mCounter++;
			if (mCounter >= 3) {
				mListView.onRefreshComplete();
				mIsPullToRefresh = false;
				mCounter = 0;
			}
		}
	}
}

/*
 * Shows three paged groups of auction previews in a pull-to-refresh expandable list: the user's
 * own items, items they take part in, and all items. Each group's rows live in map under a
 * Collect.TYPE key, and the adapter is built over that same map. Three POST requests fill the
 * groups. Their responses come back through onRequestCompleteListener, which routes each one by
 * request id to a handler. The handler appends the page, keeps a marker row at the end while more
 * items remain, advances that group's page and expands the group. Load-more asks for the next page
 * of one group, while a pull or login refresh resets all three pages and refetches everything.
 */
package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;

import com.afinal.http.AjaxParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshBase.Mode;
import com.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.pulltorefresh.PullToRefreshExpandableListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragment;
import com.calberia.cangjiaquan.activity.auction.AuctionAuctionListActivity;
import com.calberia.cangjiaquan.activity.auction.AuctionDetailActivity;
import com.calberia.cangjiaquan.activity.auction.CreateNewAuctionActivity;
import com.calberia.cangjiaquan.activity.user.LoginRegisterActivity;
import com.calberia.cangjiaquan.adapter.AuctionPreviewingExpandableAdapter;
import com.calberia.cangjiaquan.adapter.AuctionPreviewingExpandableAdapter.LoadMoreListener;
import com.calberia.cangjiaquan.entity.AuctionPreviewList;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Collect;
import com.calberia.cangjiaquan.entity.Collect.TYPE;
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

public class AuctionPreviewingFragment extends BaseFragment implements
		OnClickListener, RequestCompleteListener<BaseEntity>,
		LoadMoreListener, OnChildClickListener,
		OnRefreshListener<ExpandableListView> {

	private static final String TAG = "AuctionPreviewingFragment";

	private View createAuctionLayout;

	private List<Collect> mAuctions = new ArrayList<Collect>();

	/**
	 * Page numbers sent with each request. Each starts at 1, goes up by one after a non-null
	 * response for its group, and goes back to 1 in refreshData.
	 */
	private int mMinePage = 1;
	private int mMyParticipatePage = 1;
	private int mAllPage = 1;

	/**
	 * The keys are created in initData before the adapter is built. The same map is passed again
	 * through setData after every change, so the adapter and this fragment read one set of lists.
	 */
	private HashMap<TYPE, List<Collect>> map = new HashMap<TYPE, List<Collect>>();
	private AuctionPreviewingExpandableAdapter mAdapter;
	private PullToRefreshExpandableListView mListView;

	/**
	 * Marker rows, one per group. A marker is added at the end of its group's list while fewer
	 * rows are loaded than the server total, and taken out before the next page is appended, so it
	 * stays last and appears at most once.
	 */
	private Collect mineCollect = new Collect();
	private Collect myParticipateCollect = new Collect();
	private Collect allCollect = new Collect();

	private Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_auction_previewing,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Order matters here. The adapter in initViews is built over map, so initData fills the
		// keys first, and setListeners needs the views that initViews looks up.
		initData();
		initViews(view);
		setListeners();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The first load asks for page 1 of every group. mIsPullToRefresh is still false, so the
		// handlers append without clearing and handlePullToRefresh counts nothing.
		auctionPreviewList();
		auctionMine();
		auctionParticipate();
	}

	private void initViews(View view) {
		createAuctionLayout = view.findViewById(R.id.create_auction_layout);

		mListView = (PullToRefreshExpandableListView) view
				.findViewById(R.id.list_view);

		mListView.setMode(Mode.PULL_FROM_START);

		mListView.getRefreshableView().setGroupIndicator(null);
		mAdapter = new AuctionPreviewingExpandableAdapter(mActivity, map);
		mListView.getRefreshableView().setAdapter(mAdapter);
		// The two true arguments pause image loading both while the list is dragged and while it
		// is flung.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		mListView.getRefreshableView().setOnGroupClickListener(
				new OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {

						// Returning true consumes the tap, so the header of the all-auctions group
						// does not toggle. Other groups, and positions whose type is null, keep
						// the default expand and collapse.
						return mAdapter.getGroupTP(groupPosition) != null
								&& mAdapter.getGroupTP(groupPosition) == TYPE.TYPE_COLLECT_LIST;
					}
				});

		mAdapter.setOnLoadMoreListener(this);

	}

	private void initData() {

		map.put(TYPE.TYPE_COLLECT_MINE, new ArrayList<Collect>());
		map.put(TYPE.TYPE_COLLECT_MY_PARTICIPATE, new ArrayList<Collect>());
		map.put(TYPE.TYPE_COLLECT_LIST, new ArrayList<Collect>());

	}

	private void setListeners() {
		createAuctionLayout.setOnClickListener(this);
		mListView.getRefreshableView().setOnChildClickListener(this);
		mListView.setOnRefreshListener(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			LogUtils.i(TAG, "预展中fragment可见");
		} else {
			LogUtils.i(TAG, "预展中fragment不可见");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_auction_layout:

			handleCreateAuctionCollect();

			break;

		default:
			break;
		}
	}

	private void handleCreateAuctionCollect() {
		// checkLogin opens the login screen itself when the user is logged out, so this method
		// only has to stop.
		if (!checkLogin()) {
			return;
		}

		CreateNewAuctionActivity.startActivity(mActivity);
	}

	private boolean checkLogin() {
		boolean isLogin = Preferences.isLogin(mActivity);
		if (!isLogin) {
			launchLoginActivity();
		}

		return isLogin;
	}

	private void launchLoginActivity() {
		Intent intent = new Intent(mActivity, LoginRegisterActivity.class);

		// Request code 1015 matches the case in onActivityResult, which retries creating an
		// auction after a successful login.
		getParentFragment().startActivityForResult(intent, 1015);
	}

	private void auctionPreviewList() {
		// All three requests use the same parameter builder and differ only in the page and the
		// Api id. onRequestCompleteListener and onRequestFailListener switch on these same Api
		// constants.
		AjaxParams params = ParamsUtils.getAuctionPreviewListParams(mActivity,
				String.valueOf(mAllPage));
		RequestUtils requestUtils = new RequestUtils(mActivity, this,
				Api.API_AUCTION_PREVIEW_LIST, params, RequestMethod.POST);
		requestUtils.getData();
	}

	private void auctionMine() {
		AjaxParams params = ParamsUtils.getAuctionPreviewListParams(mActivity,
				String.valueOf(mMinePage));
		RequestUtils requestUtils = new RequestUtils(mActivity, this,
				Api.API_AUCTION_PREVIEW_MINE, params, RequestMethod.POST);
		requestUtils.getData();
	}

	private void auctionParticipate() {
		AjaxParams params = ParamsUtils.getAuctionPreviewListParams(mActivity,
				String.valueOf(mMyParticipatePage));
		RequestUtils requestUtils = new RequestUtils(mActivity, this,
				Api.API_AUCTION_PREVIEW_PARTICIPATE, params,
				RequestMethod.POST);
		requestUtils.getData();
	}

	/**
	 * Set by refreshData. While it is true, each handler clears its group before appending, and
	 * handlePullToRefresh counts the returns.
	 */
	private boolean mIsPullToRefresh;

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// A null or non-Response result is dropped here before any handler runs, so it is not
		// counted toward ending a refresh.
		if (entity == null || !(entity instanceof Response)) {
			return;
		}
		Response response = (Response) entity;
		switch (whichRequest) {
		case Api.API_AUCTION_PREVIEW_LIST:
			handleAuctionPreview(response);
			break;
		case Api.API_AUCTION_PREVIEW_MINE:
			handleAuctionMine(response);
			break;
		case Api.API_AUCTION_PREVIEW_PARTICIPATE:
			handleAuctionMyParticipate(response);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		// A failure stops the spinner at once but still counts as one of the three returns, so the
		// refresh flag and counter are reset once all three have come back.
		mListView.onRefreshComplete();
		switch (whichRequest) {
		case Api.API_AUCTION_PREVIEW_LIST:
			handlePullToRefresh();
			break;
		case Api.API_AUCTION_PREVIEW_MINE:
			handlePullToRefresh();
			break;
		case Api.API_AUCTION_PREVIEW_PARTICIPATE:
			handlePullToRefresh();
			break;
		default:
			break;
		}
	}

	private void handleAuctionPreview(Response response) {
		// Clearing first makes a refreshed page 1 replace the old rows instead of being appended
		// after them.
		if (mIsPullToRefresh) {
			map.get(TYPE.TYPE_COLLECT_LIST).clear();
		}

		AuctionPreviewList auctionAll = (AuctionPreviewList) response
				.getResult();
		if (auctionAll != null) {
			List<Collect> auctions = map.get(TYPE.TYPE_COLLECT_LIST);
			if (auctions.contains(allCollect)) {
				auctions.remove(allCollect);
			}

			auctions.addAll(auctionAll.getList());

			// The total is converted by CommonUtils.valueOf. For example, with a total of 25 and
			// pages of 10, there are 10 rows after page 1, so 10 < 25 and the marker is added.
			// After page 3 there are 25 rows, so no marker is added.
			if (auctions.size() < CommonUtils.valueOf(auctionAll.getTotal())) {
				auctions.add(allCollect);
			}
			// The page advances for any non-null result, even one with an empty list.
			mAllPage++;
		}

		mAdapter.setData(map);
		mAdapter.notifyDataSetChanged();

		// A position of -1 is skipped. Otherwise the group is expanded without animation (false),
		// so new rows are visible without a tap.
		int groupPosition = mAdapter.getGroupPosition(TYPE.TYPE_COLLECT_LIST);
		if (groupPosition != -1) {
			if (!mListView.getRefreshableView()
					.isGroupExpanded(groupPosition)) {
				mListView.getRefreshableView().expandGroup(groupPosition, false);
			}
		}

		handlePullToRefresh();
	}

	private void handleAuctionMine(Response response) {
		// 当执行刷新数据时，判断是否包含记录，有的话，先清空。
		if (mIsPullToRefresh && map.containsKey(TYPE.TYPE_COLLECT_MINE)) {
			map.get(TYPE.TYPE_COLLECT_MINE).clear();
		}

		AuctionPreviewList auctionMine = (AuctionPreviewList) response
				.getResult();

		// Unlike the other two handlers, this group changes only when the page has at least one
		// item. An empty or missing list leaves mMinePage and the marker state as they were.
		if (auctionMine != null && auctionMine.getList() != null
				&& auctionMine.getList().size() > 0) {

			List<Collect> collects = null;
			// Recreates the list if the key is absent, although initData normally creates it.
			if (map.containsKey(TYPE.TYPE_COLLECT_MINE)) {
				collects = map.get(TYPE.TYPE_COLLECT_MINE);
			} else {
				collects = new ArrayList<Collect>();
				map.put(TYPE.TYPE_COLLECT_MINE, collects);
			}

			if (collects.contains(mineCollect)) {
				collects.remove(mineCollect);
			}

			collects.addAll(auctionMine.getList());

			if (collects.size() < CommonUtils.valueOf(auctionMine.getTotal())) {
				collects.add(mineCollect);
			}

			mMinePage++;
		}

		mAdapter.setData(map);
		mAdapter.notifyDataSetChanged();

		int groupPosition = mAdapter.getGroupPosition(TYPE.TYPE_COLLECT_MINE);
		if (groupPosition != -1) {
			if (!mListView.getRefreshableView()
					.isGroupExpanded(groupPosition)) {
				mListView.getRefreshableView().expandGroup(groupPosition, false);
			}
		}

		handlePullToRefresh();
	}

	private void handleAuctionMyParticipate(Response response) {
		// Relies on initData having created this key, because get is called without a containsKey
		// check.
		if (mIsPullToRefresh) {
			map.get(TYPE.TYPE_COLLECT_MY_PARTICIPATE).clear();
		}

		AuctionPreviewList auctionMyParticipate = (AuctionPreviewList) response
				.getResult();

		if (auctionMyParticipate != null) {
			List<Collect> auctions = map.get(TYPE.TYPE_COLLECT_MY_PARTICIPATE);
			if (auctions.contains(myParticipateCollect)) {
				auctions.remove(myParticipateCollect);
			}

			auctions.addAll(auctionMyParticipate.getList());

			if (auctions.size() < CommonUtils.valueOf(auctionMyParticipate
					.getTotal())) {
				auctions.add(myParticipateCollect);
			}
			mMyParticipatePage++;
		}

		mAdapter.setData(map);
		mAdapter.notifyDataSetChanged();

		int groupPosition = mAdapter
				.getGroupPosition(TYPE.TYPE_COLLECT_MY_PARTICIPATE);
		if (groupPosition != -1) {
			if (!mListView.getRefreshableView()
					.isGroupExpanded(groupPosition)) {
				mListView.getRefreshableView().expandGroup(groupPosition, false);
			}
		}

		handlePullToRefresh();
	}

	private void launchAuctionAuctionList(final Collect auction) {
		String name = auction.getName();
		String auctionId = auction.getId();
		Bundle bundle = new Bundle();
		// The auction name goes in as the title extra and the id as auction_id for the list
		// screen.
		bundle.putString("title_extra", name);
		bundle.putString("auction_id", auctionId);
		CommonUtils.launchActivity(mActivity, AuctionAuctionListActivity.class,
				bundle);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 1015 is the code from launchLoginActivity. After RESULT_OK the create flow runs again,
		// and checkLogin now passes if Preferences reports the user as logged in.
		case 1015:
			if (resultCode == Activity.RESULT_OK) {

				handleCreateAuctionCollect();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void loadMore(TYPE type) {
		switch (type) {
		case TYPE_COLLECT_MINE:
			auctionMine();
			break;
		case TYPE_COLLECT_MY_PARTICIPATE:
			auctionParticipate();
			break;
		case TYPE_COLLECT_LIST:
			auctionPreviewList();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		if (mAdapter.getGroupTP(groupPosition) != null) {
			// childPosition indexes the same list the adapter shows, so it can point at a marker
			// row. Rows whose id CommonUtils.isNull reports as empty are ignored below.
			Collect collect = map.get(mAdapter.getGroupTP(groupPosition)).get(
					childPosition);
			if (collect != null && !CommonUtils.isNull(collect.getId())) {
				switch (mAdapter.getGroupTP(groupPosition)) {
				case TYPE_COLLECT_MINE:
					String flag = collect.getFlag();
					// A flag of "0" opens the detail screen for that auction. Any other flag,
					// including null, opens the auction list screen.
					if ("0".equals(flag)) {
						AuctionDetailActivity.startActivity(mActivity,
								collect.getId());
					} else {
						launchAuctionAuctionList(collect);
					}

					break;
				case TYPE_COLLECT_MY_PARTICIPATE:
					launchAuctionAuctionList(collect);
					break;
				case TYPE_COLLECT_LIST:
					launchAuctionAuctionList(collect);
					break;

				default:
					break;
				}
			}
		}

		// Returning false leaves the list's default child-click handling in place.
		return false;
	}

	@Override
	public void loginStateChangeImpl(boolean isLogin) {
		// Logging in refetches all groups and enables pulling. Logging out empties every group and
		// disables pulling, so no refresh can start without a login.
		if (isLogin) {
			refreshData();
			mListView.setMode(Mode.PULL_FROM_START);
		} else {
			clearData();
			mListView.setMode(Mode.DISABLED);
		}
	}

	@Override
	public void refreshDataImpl(String page) {
		// Only acts when the page name equals this class's simple name,
		// "AuctionPreviewingFragment".
		if (AuctionPreviewingFragment.class.getSimpleName().equals(page)) {
			refreshData();
		}
	}

	private void refreshData() {
		mIsPullToRefresh = true;

		// 与初始化执行相同的方法操作
		// 全部、我的拍品、我参与的拍品三者数据均要重新刷新

		LogUtils.i(TAG, "重新刷数据");
		mMinePage = 1;
		mMyParticipatePage = 1;
		mAllPage = 1;
		auctionPreviewList();
		auctionMine();
		auctionParticipate();
	}

	private void clearData() {
		map.get(TYPE.TYPE_COLLECT_MINE).clear();
		map.get(TYPE.TYPE_COLLECT_MY_PARTICIPATE).clear();
		map.get(TYPE.TYPE_COLLECT_LIST).clear();

		mAdapter.setData(map);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Counts responses and failures during a refresh. It is reset to 0 once three have arrived.
	 */
	private int mCounter;

	@Override
	public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		refreshData();
		mIsPullToRefresh = true;
	}

	// The refresh ends only after all three requests have returned.
	private void handlePullToRefresh() {
		if (mIsPullToRefresh) {
			mCounter++;
			// The threshold of three matches the one request per group that refreshData sends.
			if (mCounter >= 3) {
				mListView.onRefreshComplete();
				// Clearing the flag here lets later load-more responses append without clearing
				// their group.
				mIsPullToRefresh = false;
				mCounter = 0;
			}
		}
	}

}

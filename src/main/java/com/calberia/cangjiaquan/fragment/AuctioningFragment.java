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
import com.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.pulltorefresh.PullToRefreshExpandableListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragment;
import com.calberia.cangjiaquan.activity.auction.AuctioningChatActivity;
import com.calberia.cangjiaquan.activity.user.BuyPaddleActivity;
import com.calberia.cangjiaquan.activity.user.LoginActivity;
import com.calberia.cangjiaquan.activity.user.LoginRegisterActivity;
import com.calberia.cangjiaquan.adapter.AuctioningExpandableAdapter;
import com.calberia.cangjiaquan.adapter.AuctioningExpandableAdapter.LoadMoreListener;
import com.calberia.cangjiaquan.entity.Auction;
import com.calberia.cangjiaquan.entity.AuctionAll;
import com.calberia.cangjiaquan.entity.AuctionMine;
import com.calberia.cangjiaquan.entity.AuctionMyParticipate;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.DialogDismissListener;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.DialogUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 竞拍中Fragment
 *
 */
public class AuctioningFragment extends BaseFragment implements OnClickListener,
        OnRefreshListener<ExpandableListView>, OnLastItemVisibleListener,
        RequestCompleteListener<BaseEntity>,  LoadMoreListener,
        OnChildClickListener, DialogDismissListener {

    private static final String TAG = "AuctioningFragment";
    private PullToRefreshExpandableListView mListView;
    private Activity mActivity;
    /**
     * Next page to request for each group. Each starts at 1, goes up by one after a response that
     * carries a result, and refreshData sets it back to 1.
     */
    private int mAuctionMinePage = 1;
    private int mMyParticipatePage = 1;
    private int mAuctionAllPage = 1;
    /**
     * Shared with the adapter, which reads these same lists. The three keys are created once in
     * initData, and every later change clears or fills the lists in place.
     */
    private HashMap<Auction.TYPE, List<Auction>> map = new HashMap<>();
    /**
     * Placeholder appended to its group's list while fewer items are loaded than the server total.
     * The same instance is kept so contains/remove can find and drop it before the next page is
     * appended.
     */
    private Auction miniMoreAuction = new Auction();
    private Auction myParticipateMoreAuction = new Auction();
    private Auction collectListMoreAuction = new Auction();
    private AuctioningExpandableAdapter mAdapter;
    /**
     * True while a refresh is running. It makes each handler replace its list instead of appending
     * to it, and makes handlePullToRefresh count answers.
     */
    private boolean mIsPullToRefresh;
    private int mCounter; //用于保存下拉刷新操作完成数量

    /**
     * Keeps the host Activity for requests, preference reads and launching screens.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auctioning, container, false);
        return view;
    }

    /**
     * initData must run before initViews, because the adapter is built around the map and expects
     * its three lists to exist.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initViews(view);
    }

    /**
     * First load of page 1 for each group. mIsPullToRefresh is still false here, so the lists are
     * appended to and the refresh counter is not touched.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        auctionMine();
        auctionMyParticipate();
        auctionAll();
    }

    /**
     * The handlers, clearData and onChildClick call map.get on these keys; handleAuctionAll and
     * clearData do so with no null check, so all three lists must exist.
     */
    private void initData() {
        map.put(Auction.TYPE.TYPE_AUCTION_MINE, new ArrayList<Auction>());
        map.put(Auction.TYPE.TYPE_AUCTION_MY_PARTICIPATE, new ArrayList<Auction>());
        map.put(Auction.TYPE.TYPE_AUCTION_ALL, new ArrayList<Auction>());
    }

    private void initViews(View view) {
        mListView = (PullToRefreshExpandableListView) view.findViewById(R.id.list_view);
        // The list can only be pulled down from the top; there is no pull-up paging.
        mListView.setMode(Mode.PULL_FROM_START);
        mListView.getRefreshableView().setGroupIndicator(null);
        mAdapter = new AuctioningExpandableAdapter(mActivity, map);
        mListView.getRefreshableView().setAdapter(mAdapter);
        // Pauses image loading while the list scrolls or flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mListView.getRefreshableView().setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the tap, so the "all" group cannot be collapsed or
                // expanded from its header, while the other groups toggle normally.
                return mAdapter.getGroupTP(groupPosition) != null && mAdapter.getGroupTP(groupPosition) == Auction.TYPE.TYPE_AUCTION_ALL;
            }
        });
        // The adapter calls loadMore when the user asks for more items in a group.
        mAdapter.setOnLoadMoreListener(this);
        initEvents();
    }

    private void initEvents() {
        mListView.setOnRefreshListener(this);
        mListView.setOnLastItemVisibleListener(this);
        mListView.getRefreshableView().setOnChildClickListener(this);
    }

    /**
     * 我的竞拍
     */
    private void auctionMine() {
        // Sends the current page number as a string. The answer comes back to
        // onRequestCompleteListener tagged with API_AUCTION_MINE.
        AjaxParams params = ParamsUtils.getAuctionMineParams(mActivity, String.valueOf(mAuctionMinePage));
        RequestUtils requestUtils = new RequestUtils(mActivity, this, Api.API_AUCTION_MINE, params, RequestMethod.POST);
        requestUtils.getData();
    }

    /**
     * 我参与的
     */
    private void auctionMyParticipate() {
        AjaxParams params = ParamsUtils.getAuctionMyParticipateParams(mActivity, String.valueOf(mMyParticipatePage));
        RequestUtils requestUtils = new RequestUtils(mActivity, this,
                Api.API_AUCTION_MY_PARTICIPATE, params, RequestMethod.POST);
        requestUtils.getData();
    }

    /**
     * 全部竞拍
     */
    private void auctionAll() {
        AjaxParams params = ParamsUtils.getAuctionAllParams(mActivity, String.valueOf(mAuctionAllPage));
        RequestUtils requestUtils = new RequestUtils(mActivity, this, Api.API_AUCTION_ALL, params, RequestMethod.POST);
        requestUtils.getData();
    }

    /**
     * Only logs visibility changes; no loading depends on it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            LogUtils.i(TAG, "竞拍中fragment可见");
        } else {
            LogUtils.i(TAG, "竞拍中fragment不可见");
        }
    }

    /**
     * No view ids are handled, so every click falls through.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    /**
     * 检查是否登录
     *
     * @return true登录; false未登录
     */
    private boolean checkLogin() {
        boolean isLogin = Preferences.isLogin(mActivity);
        if (!isLogin) {
            launchLoginActivity();
        }
        return isLogin;
    }

    /**
     * 跳转到登录注册页面
     */
    private void launchLoginActivity() {
        Intent intent = new Intent(mActivity, LoginRegisterActivity.class);
        // Started from the parent fragment, so result code 1009 is delivered there and not to this
        // fragment.
        getParentFragment().startActivityForResult(intent, 1009);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // Setting the flag here as well as in refreshData is harmless, since refreshData sets it
        // again.
        mIsPullToRefresh = true;
        refreshData();
    }

    /**
     * Reaching the last item loads nothing; paging is driven only by the adapter's loadMore.
     */
    @Override
    public void onLastItemVisible() {

    }

    @Override
    public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
        // Entities that are not a Response are ignored, and they do not count toward ending a
        // refresh.
        if (entity instanceof Response) {
            Response response = (Response) entity;
            switch (whichRequest) {
                case Api.API_AUCTION_MINE:
                    handleAuctionMine(response);
                    break;
                case Api.API_AUCTION_MY_PARTICIPATE:
                    handleAuctionMyParticipate(response);
                    break;
                case Api.API_AUCTION_ALL:
                    handleAuctionAll(response);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
        // Any failed request stops the spinner at once, and the failure still counts toward the
        // three answers a refresh expects.
        mListView.onRefreshComplete();
        switch (whichRequest) {
            case Api.API_AUCTION_MINE:
                handlePullToRefresh();
                break;
            case Api.API_AUCTION_MY_PARTICIPATE:
                handlePullToRefresh();
                break;
            case Api.API_AUCTION_ALL:
                handlePullToRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * 处理我的竞拍
     *
     * @param response
     */
    private void handleAuctionMine(Response response) {
        // The list is cleared when the answer arrives rather than when the request is sent, so the
        // old items stay on screen until new ones replace them.
        if (mIsPullToRefresh) {
            if (map.containsKey(Auction.TYPE.TYPE_AUCTION_MINE)) {
                map.get(Auction.TYPE.TYPE_AUCTION_MINE).clear();
            }
        }
        if (response != null && response.getResult() instanceof AuctionMine) {
            AuctionMine auctionMine = (AuctionMine) response.getResult();
            if (auctionMine != null) {
                List<Auction> auctions = map.get(Auction.TYPE.TYPE_AUCTION_MINE);
                // Drop the placeholder first so that, if it is added again, it stays after the
                // newly appended items.
                if (auctions.contains(miniMoreAuction)) {
                    auctions.remove(miniMoreAuction);
                }
                auctions.addAll(auctionMine.getList());
                // Example: total 25 with pages of 10. After page 1 the size is 10, which is below
                // 25, so the placeholder is added. After page 3 the size is 25, which is not below
                // 25, so no placeholder is added and the group stops offering more.
                if (auctions.size() < CommonUtils.valueOf(auctionMine.getTotal())) {
                    auctions.add(miniMoreAuction);
                }
                // 更新mAuctionMinePage
                mAuctionMinePage++;
            }
        }
        // The adapter gets the same map again and is told to rebuild its rows.
        mAdapter.setData(map);
        mAdapter.notifyDataSetChanged();
        final int groupPosition = mAdapter.getGroupPosition(Auction.TYPE.TYPE_AUCTION_MINE);
        // -1 means the adapter has no group for this type. Otherwise the group is opened the first
        // time data arrives, without animation.
        if (groupPosition != -1 && !mListView.getRefreshableView().isGroupExpanded(groupPosition)) {
            mListView.getRefreshableView().expandGroup(groupPosition, false);
        }
        // Counts this answer toward the three a refresh waits for.
        handlePullToRefresh();
    }

    /**
     * 处理我参与的竞拍
     *
     * @param response
     */
    private void handleAuctionMyParticipate(Response response) {
        if (mIsPullToRefresh) {
            if (map.containsKey(Auction.TYPE.TYPE_AUCTION_MY_PARTICIPATE)) {
                map.get(Auction.TYPE.TYPE_AUCTION_MY_PARTICIPATE).clear();
            }
        }
        if (response != null && response.getResult() instanceof AuctionMyParticipate) {
            AuctionMyParticipate auctionMyParticipate = (AuctionMyParticipate) response.getResult();
            if (auctionMyParticipate != null) {
                List<Auction> auctions = map.get(Auction.TYPE.TYPE_AUCTION_MY_PARTICIPATE);
                if (auctions.contains(myParticipateMoreAuction)) {
                    auctions.remove(myParticipateMoreAuction);
                }
                auctions.addAll(auctionMyParticipate.getList());
                if (auctions.size() < CommonUtils.valueOf(auctionMyParticipate.getTotal())) {
                    auctions.add(myParticipateMoreAuction);
                }
                // 更新mMyParticipatePage
                mMyParticipatePage++;
            }
        }
        mAdapter.setData(map);
        mAdapter.notifyDataSetChanged();
        final int groupPosition = mAdapter.getGroupPosition(Auction.TYPE.TYPE_AUCTION_MY_PARTICIPATE);
        if (groupPosition != -1 && !mListView.getRefreshableView().isGroupExpanded(groupPosition)) {
            mListView.getRefreshableView().expandGroup(groupPosition, false);
        }
        handlePullToRefresh();
    }

    /**
     * 处理全部竞拍
     *
     * @param response
     */
    private void handleAuctionAll(Response response) {
        if (mIsPullToRefresh) {
            // Unlike the other two handlers there is no containsKey check; this relies on initData
            // having created the list.
            map.get(Auction.TYPE.TYPE_AUCTION_ALL).clear();
        }
        if (response != null && response.getResult() instanceof AuctionAll) {
            AuctionAll auctionAll = (AuctionAll) response.getResult();
            if (auctionAll != null) {
                List<Auction> auctions = map.get(Auction.TYPE.TYPE_AUCTION_ALL);
                if (auctions.contains(collectListMoreAuction)) {
                    auctions.remove(collectListMoreAuction);
                }
                auctions.addAll(auctionAll.getList());
                if (auctions.size() < CommonUtils.valueOf(auctionAll.getTotal())) {
                    auctions.add(collectListMoreAuction);
                }
                // 更新mAuctionAllPage
                mAuctionAllPage++;
            }
        }
        mAdapter.setData(map);
        mAdapter.notifyDataSetChanged();
        final int groupPosition = mAdapter.getGroupPosition(Auction.TYPE.TYPE_AUCTION_ALL);
        if (groupPosition != -1 && !mListView.getRefreshableView().isGroupExpanded(groupPosition)) {
            mListView.getRefreshableView().expandGroup(groupPosition, false);
        }
        handlePullToRefresh();
    }

    /**
     * 加载更多
     *
     * @param type 请求类型
     */
    @Override
    public void loadMore(Auction.TYPE type) {
        // Requests the next page from the group's current counter. Outside a refresh the answer is
        // appended after the existing items.
        switch (type) {
            case TYPE_AUCTION_MINE:
                auctionMine();
                break;
            case TYPE_AUCTION_MY_PARTICIPATE:
                auctionMyParticipate();
                break;
            case TYPE_AUCTION_ALL:
                auctionAll();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // A user who is not logged in is sent to LoginActivity; checkLogin instead opens
        // LoginRegisterActivity.
        if (!Preferences.isLogin(mActivity)) {
            CommonUtils.launchActivity(mActivity, LoginActivity.class);
        } else {
            if (mAdapter.getGroupTP(groupPosition) != null) {
                // childPosition indexes the same list the adapter shows, so it can point at the
                // placeholder. The id check below makes a child without an id open nothing.
                Auction auction = map.get(mAdapter.getGroupTP(groupPosition)).get(childPosition);
                if (auction != null && !CommonUtils.isNull(auction.getId())) {
                    // All three group types lead to the same chat screen.
                    switch (mAdapter.getGroupTP(groupPosition)) {
                        case TYPE_AUCTION_MINE:
                            launchChatActivity(auction);
                            break;
                        case TYPE_AUCTION_MY_PARTICIPATE:
                            launchChatActivity(auction);
                            break;
                        case TYPE_AUCTION_ALL:
                            launchChatActivity(auction);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Returning false leaves the tap to the list's default handling.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void loginStateChangeImpl(boolean isLogin) {
        // Logging in turns pulling back on and reloads every group from page 1. Logging out
        // empties the lists and disables pulling.
        if (isLogin) {
            // 变成Mode.PULL_FROM_START
            mListView.setMode(Mode.PULL_FROM_START);
            // 登录情况下刷新
            refreshData();
        } else {
            // 未登录情况下清空数据，变成Mode.DISABLED
            clearData();
            mListView.setMode(Mode.DISABLED);
        }
    }

    /**
     * 刷新数据
     * @param page
     */
    @Override
    public void refreshDataImpl(String page) {
        // Reacts only when the requested page is this class's simple name, "AuctioningFragment".
        if (AuctioningFragment.class.getSimpleName().equals(page)) {
            refreshData();
        }
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Setting the flag makes each handler replace its list instead of appending, and makes the
        // three answers count toward stopping the spinner.
        mIsPullToRefresh = true;
        LogUtils.i(TAG, "重新刷数据");
        mAuctionMinePage = 1;
        mMyParticipatePage = 1;
        mAuctionAllPage = 1;
        auctionMine();
        auctionMyParticipate();
        auctionAll();
    }

    /**
     * Empties the lists in place so the adapter's references stay valid. The page counters are
     * left alone; refreshData resets them on the next login.
     */
    private void clearData() {
        map.get(Auction.TYPE.TYPE_AUCTION_MINE).clear();
        map.get(Auction.TYPE.TYPE_AUCTION_MY_PARTICIPATE).clear();
        map.get(Auction.TYPE.TYPE_AUCTION_ALL).clear();
        mAdapter.setData(map);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 进入聊天Activity
     *
     * @param auction
     */
    private void launchChatActivity(Auction auction) {
        // Entering a chat needs a paddle. Without one, a dialog tagged BUY_PADDLE_CASE is shown,
        // and its buttons return through onDialogEvents.
        boolean hasPaddle = Preferences.hasPaddle(mActivity);
        if (!hasPaddle) {
            DialogUtils.showPaddleDialog(mActivity, this, BUY_PADDLE_CASE);
        } else {
            Bundle bundle = new Bundle();
            // The whole Auction is passed as a Serializable under the key "auction".
            bundle.putSerializable("auction", auction);
            CommonUtils.launchActivity(mActivity, AuctioningChatActivity.class, bundle);
        }
    }

    /**
     * 处理下拉刷新操作是否完成
     */
    private void handlePullToRefresh() {
        // Example: a refresh sends three requests, and their answers raise the counter to 1, 2 and
        // then 3. At 3 the spinner stops, the flag clears and the counter returns to 0. Answers
        // that arrive outside a refresh are not counted.
        if (mIsPullToRefresh) {
            mCounter++;
            if (mCounter >= 3) {
                mListView.onRefreshComplete();
                mIsPullToRefresh = false;
                // 恢复计数器为0
                mCounter = 0;
            }
        }
    }

    /**
     * Tags the buy-paddle dialog so that its events can be told apart in onDialogEvents.
     */
    private static final int BUY_PADDLE_CASE = 1000;

    @Override
    public void onDialogEvents(int whichCase, int whichEvent) {
        // Only the buy-paddle dialog is handled; other case ids are ignored.
        switch (whichCase) {
            case BUY_PADDLE_CASE:
                handleBuyPaddle(whichEvent);
                break;
            default:
                break;
        }
    }

    private void handleBuyPaddle(int whichEvent) {
        // Only the buy event opens BuyPaddleActivity; any other button of that dialog does nothing
        // here.
        switch (whichEvent) {
            case DialogUtils.EVENT_BUY_PADDLE:
                CommonUtils.launchActivity(mActivity, BuyPaddleActivity.class);
                break;
            default:
                break;
        }
    }

}

/*
 * Shows one auction's header (name, end time, introduction) above a grid of its collection items,
 * and lets the user add, reorder and submit those items. onCreate reads the auction id, builds the
 * header and the views, and then requests the auction info. handAuctionInfo fills the header and
 * the shared mCollections list that backs the grid adapter. Adding and sorting run in child
 * activities started for result with codes 1010 and 1014. onActivityResult then merges their
 * result into mCollections or replaces it. Each network reply is routed by the Api constant given
 * to RequestUtils, through onRequestCompleteListener or onRequestFailListener.
 */
package com.calberia.cangjiaquan.activity.auction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.pulltorefresh.HeaderGridView;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshGridView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.adapter.AuctionDetailGridAdapter;
import com.calberia.cangjiaquan.entity.AuctionInfo;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.CollectCollection;
import com.calberia.cangjiaquan.entity.Collection;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.OnDateSelectedListener;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.DateDialogUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.calberia.cangjiaquan.view.CollectionDetailPopupWindow;
import com.calberia.cangjiaquan.view.LoadingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AuctionDetailActivity extends BaseFragmengActivity implements View.OnClickListener,
        RequestCompleteListener<BaseEntity>, PullToRefreshBase.OnRefreshListener<HeaderGridView>,
        PullToRefreshBase.OnLastItemVisibleListener, OnDateSelectedListener {
    /**
     * Written only by startActivity and read only by initData.
     */
    private static final String EXTRA_AUCTION_ID = "extra_collect_id";
    private static final String TAG = "ChooseCollectionActivity";
    private PullToRefreshGridView mListView;
    
    private View bottomLayout1;
    private View bottomLayout2;
    private TextView addCollectionTv;
    private TextView addTv;
    private TextView sortTv;
    private TextView sendTv;
    
    private int mTotalSize;
    private int mPage = 1;
    /**
     * Created once in init and shared with mAdapter; every change must be followed by
     * notifyDataSetChanged and, where the size may change, by handBottomLayout.
     */
    private List<CollectCollection> mCollections;
    private ImageView mBackImg;
    private TextView mTitleTv;
    private RelativeLayout mMoreLayout;
    private boolean isRefresh = true;
    private LoadingView mLoadingView;
    private TextView okTv;
    /**
     * Only onLoadComplete assigns this.
     */
    private boolean mCanLoadMore;
    private View headerView;
    private EditText introductionEt;
    private TextView auctionNameEt;
    private String mAuctionName;
    private String mIntroduction;
    private String mEndTime;
    private TextView endTimeTv;
    private View endTimeLayout;
    private ImageView introduceArrowIv;
    private View introduceLabelLayout;
    private String mAuctionId;
    private AuctionDetailGridAdapter mAdapter;
    
    public static void startActivity(Context context, String collectId){
        Intent intent = new Intent(context, AuctionDetailActivity.class);
        intent.putExtra(EXTRA_AUCTION_ID, collectId);
        context.startActivity(intent);
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction_detail);
        // The order matters. initHeaderView must run before init, because init adds headerView to
        // the grid and initEvents sets listeners on header views. initDisplay needs the views from
        // both.
        initData();
        initHeaderView();
        init();
        initDisplay();
        // Auction info is fetched only when mAuctionName is empty according to CommonUtils.isNull.
        // Only editCollect assigns the name, so the first load takes this path.
        if(CommonUtils.isNull(mAuctionName)){
            mLoadingView.loading();
            getAuctionInfo(false);
        }
    }

    private void init() {
        mBackImg = (ImageView) findViewById(R.id.left_img);
        mBackImg.setVisibility(View.VISIBLE);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText("" + mAuctionName);
        mMoreLayout = (RelativeLayout) findViewById(R.id.more_layout);
        mMoreLayout.setVisibility(View.VISIBLE);
        bottomLayout1 = findViewById(R.id.bottom_layout_1);
        bottomLayout2 = findViewById(R.id.bottom_layout_2);
        addCollectionTv = (TextView) findViewById(R.id.add_collection_tv);
        mListView = (PullToRefreshGridView) findViewById(R.id.list_view);
        mListView.getRefreshableView().addHeaderView(headerView);
        // Pull gestures are disabled from the start; the grid acts as a plain header-plus-items
        // view.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        okTv = (TextView) findViewById(R.id.ok_tv);
        addTv = (TextView) findViewById(R.id.add_tv);
        sortTv = (TextView) findViewById(R.id.sort_tv);
        sendTv = (TextView) findViewById(R.id.send_tv);
        onLoadComplete(mCanLoadMore);
        initEvents();
        mCollections = new ArrayList<CollectCollection>();
        mAdapter = new AuctionDetailGridAdapter(this, mCollections);
        mListView.setAdapter(mAdapter);
    }

    private void initData() {
        mAuctionId = getIntent().getStringExtra(EXTRA_AUCTION_ID);
    }

    private void initEvents() {
        mBackImg.setOnClickListener(this);
        mMoreLayout.setOnClickListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnLastItemVisibleListener(this);
        addCollectionTv.setOnClickListener(this);
        introduceLabelLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        okTv.setOnClickListener(this);
        addTv.setOnClickListener(this);
        sortTv.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        // A retry tap on the failed loading view puts it back into loading and refetches without a
        // dialog, since the loading view already shows progress.
        mLoadingView.setOnFailedClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mLoadingView.loading();
                getAuctionInfo(false);
            }
        });
    }

    private void initDisplay() {
        // Replaces the title set in init with a fixed string resource.
        mTitleTv.setText(R.string.auction_detail);
        auctionNameEt.setText("" + mAuctionName);
        endTimeTv.setText("" + mEndTime);
        introductionEt.setText("" + mIntroduction);
    }

    private void initHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_auction_detail_header, null);
        auctionNameEt = (TextView) headerView.findViewById(R.id.collect_name_edit);
        endTimeTv = (TextView) headerView.findViewById(R.id.end_time_tv);
        introductionEt = (EditText) headerView.findViewById(R.id.introduction_et);
        introduceLabelLayout = headerView.findViewById(R.id.introduce_label_layout);
        introduceArrowIv = (ImageView) headerView.findViewById(R.id.arrow_iv);
        endTimeLayout = headerView.findViewById(R.id.end_time_layout);
        // The header starts read-only; a successful edit response in handEditCollect enables it
        // again.
        canEdit(false);
    }
    
    private void canEdit(boolean can){
        auctionNameEt.setEnabled(can);
        endTimeLayout.setEnabled(can);
        introductionEt.setEnabled(can);
    }
    
    /**
     * Both call sites pass false. The reply arrives in onRequestCompleteListener tagged
     * API_AUCTION_INFO.
     */
    private void getAuctionInfo(boolean showDialog){
        AjaxParams params = ParamsUtils.getAuctionInfoParams(this, "" + mAuctionId);
        RequestUtils requestUtils = new RequestUtils(this, this, Api.API_AUCTION_INFO, params, RequestMethod.POST);
        requestUtils.setShowDialog(showDialog);
        requestUtils.getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ok_tv: // 编辑
            editCollect();
            break;
        case R.id.add_collection_tv: //去添加藏品
        case R.id.add_tv:
            // 1010 is the request code matched in onActivityResult, which dispatches the result to
            // handleChooseCollectionBack.
            AuctionChooseCollectionActivity.startActivityForResult(this, 1010, mAuctionId);
            break;
        case R.id.sort_tv:
            sort();
            break;
        case R.id.send_tv:
            auctionCollectionAdd();
            break;
        case R.id.end_time_layout:
            showDateDialog();
            break;
        case R.id.introduce_label_layout:
            showOrHideIntroduce();
            break;
        case R.id.left_img:
            finish();
            break;
        case R.id.more_layout:
            handleMoreClick();
            break;
        }
    }
    
    private void showDateDialog(){
        DateDialogUtils dialogUtils = new DateDialogUtils(this);
        dialogUtils.showDateDialog(this);
        dialogUtils.setOnDateSelectedListener(this);
    }
    
    private void showOrHideIntroduce(){
        if(introductionEt.getVisibility() == View.VISIBLE){
            introductionEt.setVisibility(View.GONE);
            introduceArrowIv.setImageResource(R.drawable.arrow_close);
        }else{
            introductionEt.setVisibility(View.VISIBLE);
            introduceArrowIv.setImageResource(R.drawable.arrow_open);
        }
        // Notifies the adapter after the header changes so that the grid redraws.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestCompleteListener(BaseEntity responseInfo, int whichRequest) {
        // The refresh indicator is stopped before the null check, so it is cleared even when no
        // response came back.
        mListView.onRefreshComplete();
        if (responseInfo == null) {
            return;
        }
        if (responseInfo instanceof Response) {
            Response response = (Response) responseInfo;
            switch (whichRequest) {
            case Api.API_AUCTION_INFO:
                handAuctionInfo(response);
                break;
            case Api.API_EDIT_COLLECT:
                handEditCollect(response);
                break;
            case Api.API_AUCTION_COLLECTION_ADD:
                handAuctionCollectionAdd(response);
                break;
            }
        }
    }

    public void onRequestFailListener(Throwable error, int errorNo, String strMsg, int whichRequest) {
        switch (whichRequest) {
        case Api.API_AUCTION_INFO:
            // Only a failed info request puts the loading view into its failed state, which
            // exposes the retry tap.
            mLoadingView.loadFailed();
            break;
        case Api.API_EDIT_COLLECT:
            ToastUtils.displayToast(this, R.string.edit_failed);
            break;
        case Api.API_AUCTION_COLLECTION_ADD:
            ToastUtils.displayToast(this, "" + strMsg);
            break;
        }
    }

    private void handAuctionCollectionAdd(Response response) {
        if(response == null){
            return ;
        }
        // Success is either code or status equal to "1"; the activity then closes.
        if("1".equals(response.getCode()) || "1".equals(response.getStatus())){
            ToastUtils.displayToast(this, "" + response.getMessage());
            finish();
        }
    }

    private void handAuctionInfo(Response response) {
        if(response == null){
            return ;
        }
        Object object = response.getResult();
        // The result must be an AuctionInfo. Otherwise the method returns early, loadSuccess is
        // never called and the loading view stays as it is.
        if (object == null || !(object instanceof AuctionInfo)) {
            return;
        }
        AuctionInfo auctionInfo = (AuctionInfo) object;
        auctionNameEt.setText("" + auctionInfo.getName());
        endTimeTv.setText("" + auctionInfo.getStart());
        introductionEt.setText("" + auctionInfo.getDesc());
        // Null collections keep the current list, but the adapter is still notified and the bottom
        // bars are still updated.
        if(auctionInfo.getCollections() != null){
            mCollections.clear();
            mCollections.addAll(auctionInfo.getCollections());
            // Sorts by CollectCollection's own natural ordering.
            Collections.sort(mCollections);
        }
        mAdapter.notifyDataSetChanged();
        handBottomLayout();
        mLoadingView.loadSuccess();
    }
    
    /**
     * 处理底部布局
     */
    private void handBottomLayout(){
        // Exactly one of the two bottom bars is visible: the first when the list is empty, the
        // second otherwise.
        if(mCollections.size() > 0){
            bottomLayout1.setVisibility(View.GONE);
            bottomLayout2.setVisibility(View.VISIBLE);
        }else{
            bottomLayout1.setVisibility(View.VISIBLE);
            bottomLayout2.setVisibility(View.GONE);
        }
    }

    private void handEditCollect(Response response) {
        // Only status is checked here, unlike the other handlers, which also accept a code of "1".
        if(response != null && "1".equals(response.getStatus())){
            canEdit(true);
            ToastUtils.displayToast(this, R.string.edit_success);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
        isRefresh = true;
        // No request is made; the refresh finishes at once and reports that there is nothing more
        // to load.
        mListView.onRefreshComplete();
        mListView.onLoadComplete(false);
    }

    @Override
    public void onLastItemVisible() {
        isRefresh = false;
        // Turns pull mode off whenever the last item comes into view.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        showFooter();
    }

    private void showFooter() {
    }


    private void onLoadComplete(boolean hasMore) {
        this.mCanLoadMore = hasMore;
    }

    private void handleMoreClick() {
        CollectionDetailPopupWindow detailPopupWindow = new CollectionDetailPopupWindow(this);
        detailPopupWindow.setOnMenuClickListener(new CollectionDetailPopupWindow.OnMenuClickListener() {
            @Override
            public void onMenuClick(int whichMenu) {
            }
        });
        // Shows the menu anchored below the more button.
        detailPopupWindow.showAsDropDown(mMoreLayout);
    }

    @SuppressWarnings("unused")
    private void preEdit() {
        canEdit(true);
        addCollectionTv.setVisibility(View.INVISIBLE);
        okTv.setVisibility(View.VISIBLE);
    }
    
    /**
     * Checks, in this order, the name, the end time, that the end time is later than now, and the
     * introduction. The first failure shows a centred toast and returns without sending a request.
     * The current time is sent as the start.
     */
    private void editCollect(){
        mAuctionName = auctionNameEt.getText().toString();
        if(CommonUtils.isNull(mAuctionName)){
            ToastUtils.displayCenterToast(this, R.string.input_auction_collect_name);
            return ;
        }
        mEndTime = endTimeTv.getText().toString();
        if(CommonUtils.isNull(mEndTime)){
            ToastUtils.displayCenterToast(this, R.string.choose_end_time);
            return ;
        }
        String startTime = CommonUtils.convertToTime2(System.currentTimeMillis());
        // This is a lexicographic comparison of strings. It orders times correctly only when both
        // strings share the same fixed-width layout with the largest unit first. A result of zero
        // or more means the end time is not later than now.
        if(startTime.compareTo(mEndTime) >= 0){
            ToastUtils.displayCenterToast(this, R.string.end_must_bigger_than_start);
            return ;
        }
        mIntroduction = introductionEt.getText().toString();
        if(CommonUtils.isNull(mIntroduction)){
            ToastUtils.displayCenterToast(this, R.string.please_input_brief_introduction);
            return ;
        }
        AjaxParams params = ParamsUtils.getEditCollectParams(this, mAuctionId, mAuctionName, mIntroduction, startTime, mEndTime, "");
        RequestUtils requestUtils = new RequestUtils(this, this, Api.API_EDIT_COLLECT, params, RequestMethod.POST);
        requestUtils.getData();
    }
    @Override
    public void onDateSelected(String endTime) {
        endTimeTv.setText(endTime + "");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; super is called either way.
        if(resultCode == Activity.RESULT_OK){
            switch(requestCode){
            case 1010:
                handleChooseCollectionBack( resultCode, data);
                break;
            case 1014:
                handSortBack(data);
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressWarnings("unchecked")
    private void handleChooseCollectionBack(int resultCode, Intent data) {
        if(resultCode != Activity.RESULT_OK || data == null){
            return;
        }
        // Reads the chosen list under the key "extra_collections"; a missing list ends the method
        // without changes.
        ArrayList<Collection> collections = (ArrayList<Collection>)data.getSerializableExtra("extra_collections");
        if(collections == null){
            return ;
        }
        ArrayList<CollectCollection> collectCollections = (ArrayList<CollectCollection>) CollectCollection.convert(collections);
        // Removes existing entries that equal, by equals, any returned item, then appends all
        // returned items, so items chosen again move to the end instead of appearing twice.
        // Example: [A,B] plus the returned [B,C] becomes [A] and then [A,B,C].
        for(Iterator<CollectCollection> it = mCollections.iterator(); it.hasNext();){
            CollectCollection collectCollection = it.next();
            if(collectCollections.contains(collectCollection)){
                it.remove();
            }
        }
        mCollections.addAll(CollectCollection.convert(collections));
        mAdapter.notifyDataSetChanged();
        handBottomLayout();
    }
    
    private void sort(){
        // This guard also keeps AuctionCollectionsSortActivity from receiving an empty list, whose
        // comma trimming would throw.
        if(mCollections == null || mCollections.isEmpty()){
            ToastUtils.displayToast(this, "\u8bf7\u5148\u6dfb\u52a0\u85cf\u54c1");
            return;
        }
        int index = 1;
        // Numbers the items 1..n in their current order before handing them over.
        for(CollectCollection collectCollection: mCollections){
            collectCollection.setOrder("" + (index++));
        }
        // The cast relies on mCollections being the ArrayList created in init.
        AuctionCollectionsSortActivity.startActivityForResult(this, 1014, mAuctionId, (ArrayList<CollectCollection>)mCollections);
    }
    
    private void auctionCollectionAdd(){
        if(mCollections == null || mCollections.isEmpty()){
            ToastUtils.displayToast(this, "\u8bf7\u5148\u9009\u62e9\u85cf\u54c1,\u518d\u53d1\u5e03");
            return ;
        }
        // Builds two parallel comma-separated strings, one entry per item. The first holds the
        // item's collect id, or the auction id when it has none; the second holds the item's id.
        // Example: for auction a, items (collect id x, id 7) and (no collect id, id 9) give "x,a"
        // and "7,9".
        StringBuilder collectSb = new StringBuilder();
        StringBuilder collectionIdSb = new StringBuilder();
        for(CollectCollection collectCollection: mCollections){
            if(!CommonUtils.isNull(collectCollection.getCollectId())){
                collectSb.append(collectCollection.getCollectId()).append(",");
            }else{
                collectSb.append(mAuctionId).append(",");
            }
            collectionIdSb.append(collectCollection.getId()).append(",");
        }
        // The empty-list guard above ensures each builder has a trailing comma to drop.
        collectSb.deleteCharAt(collectSb.length() - 1);
        collectionIdSb.deleteCharAt(collectionIdSb.length() - 1);
        AjaxParams ajaxParams = ParamsUtils.getAuctionCollectionAddParams(this, mAuctionId, collectSb.toString(), collectionIdSb.toString());
        RequestUtils requestUtils = new RequestUtils(this, this,
                Api.API_AUCTION_COLLECTION_ADD, ajaxParams, RequestMethod.POST);
        requestUtils.getData();
    }
    
    /**
     * Replaces the list with the one the sort screen returned and sorts it again; the extra must
     * be present, because addAll needs a non-null list.
     */
    private void handSortBack(Intent data){
        if(data != null){
            @SuppressWarnings("unchecked")
            ArrayList<CollectCollection> collections = (ArrayList<CollectCollection>) data.getSerializableExtra(AuctionCollectionsSortActivity.EXTRA_COLLECTIONS);
            mCollections.clear();
            mCollections.addAll(collections);
            Collections.sort(mCollections);
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onBackPressed() {
        // Back first leaves the adapter's delete mode if it is active, and closes the screen only
        // otherwise.
        if(mAdapter.isDelMode()){
            mAdapter.cancelDelMode();
        }else{
            super.onBackPressed();
        }
    }
}

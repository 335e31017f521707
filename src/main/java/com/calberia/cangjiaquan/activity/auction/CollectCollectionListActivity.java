/*
 * Lets the user pick items for one auction from a server-fetched grid, starting from a selection
 * passed in by the caller, and returns the final selection. onCreate reads the extras, binds the
 * views, builds the adapter around the shared selection list and then requests the grid contents.
 * Ticking and unticking cells in the adapter edits mSelectedCollections, and the count label
 * follows every change. Confirming sends the selected ids to an existence check. Its reply either
 * returns the selection to the caller or marks items in the adapter so the user can confirm again.
 */
package com.calberia.cangjiaquan.activity.auction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.pulltorefresh.HeaderGridView;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshGridView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.activity.collection.CollectionUploadActivity;
import com.calberia.cangjiaquan.adapter.CollectCollectionListGridAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Collection;
import com.calberia.cangjiaquan.entity.CollectionExist;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 拍卖中的 藏品已经存在的情况
 *
 */
public class CollectCollectionListActivity extends BaseFragmengActivity implements View.OnClickListener,
        RequestCompleteListener<BaseEntity>, PullToRefreshBase.OnRefreshListener<HeaderGridView>,
        PullToRefreshBase.OnLastItemVisibleListener, CollectCollectionListGridAdapter.UploadCollectionListener,
        CollectCollectionListGridAdapter.OnItemClickListener {
    /**
     * Used both as the incoming preselection extra and as the key of the result intent, so callers
     * read the result back under the same name.
     */
    public static final String EXTRA_COLLECTIONS = "extra_collections";

    private static final String TAG = "CollectCollectionListActivity";

    private static final String EXTRA_COLLECT_ID = "extra_collect_id";

    private ImageView mBackImg;
    private TextView mTitleTv;
    private RelativeLayout mMoreLayout;

    private PullToRefreshGridView mListView;
    private View footerView;

    /**
     * Page counter advanced once per non-empty batch and reset to 2 after a refresh; the list
     * request itself only carries mCollectId.
     */
    private int mPage = 1;
    /**
     * Chooses whether the next non-empty batch replaces the grid (true) or is appended (false).
     */
    private boolean isRefresh = true;
    private boolean mCanLoadMore;

    private List<Collection> mCollections;
    private CollectCollectionListGridAdapter mAdapter;

    /**
     * Starts empty so the count label and the adapter work even when the caller passes no
     * preselection; initData may replace it with the caller's list.
     */
    private ArrayList<Collection> mSelectedCollections = new ArrayList<Collection>();
    private int mTotalSize;

    private TextView mCountTv;
    private TextView mOkTv;
    private String mFrom;
    private String mCollectId;

    /**
     * @param collect_id 上述拍卖的 id
     * @param collections 已经上传的拍品
     */
    public static void startActivityForResult(Activity mActivity,int requestCode, String collect_id,ArrayList<Collection> collections) {
        Intent intent = new Intent(mActivity, CollectCollectionListActivity.class);
        intent.putExtra(EXTRA_COLLECT_ID, collect_id);
        intent.putExtra(EXTRA_COLLECTIONS, collections);
        mActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_collection_list);
        // initData must run before initDisplay, because the adapter is built from
        // mSelectedCollections and would otherwise receive the empty default list.
        initData();
        init();
        initDisplay();
        getCollectionList();
    }

    private void initData() {
        Serializable object = getIntent().getSerializableExtra(EXTRA_COLLECTIONS);
        if (object != null) {
            // Unchecked cast: the caller must have put an ArrayList of Collection under this key.
            mSelectedCollections = (ArrayList<Collection>) object;
        }

        mCollectId = getIntent().getStringExtra(EXTRA_COLLECT_ID);
    }

    private void init() {
        mBackImg = (ImageView) findViewById(R.id.left_img);
        mBackImg.setVisibility(View.VISIBLE);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(R.string.my_collect);
        mMoreLayout = (RelativeLayout) findViewById(R.id.more_layout);
        mMoreLayout.setVisibility(View.VISIBLE);

        mListView = (PullToRefreshGridView) findViewById(R.id.list_view);
        // Pull-to-refresh starts disabled; only the failure handler switches it to
        // PULL_FROM_START.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);

        footerView = findViewById(R.id.fl_footer_inner);

        mCountTv = (TextView) findViewById(R.id.count_tv);
        mOkTv = (TextView) findViewById(R.id.ok_tv);

        initEvents();
    }

    private void initEvents() {
        mBackImg.setOnClickListener(this);
        mMoreLayout.setOnClickListener(this);

        mListView.setOnRefreshListener(this);
        mListView.setOnLastItemVisibleListener(this);

        mOkTv.setOnClickListener(this);
    }

    private void initDisplay() {
        mListView.onLoadComplete(false);
        mCollections = new ArrayList<Collection>();
        // The adapter gets the same selection list object that onItemClick and removeCollection
        // edit.
        mAdapter = new CollectCollectionListGridAdapter(this, mCollections,mSelectedCollections);
        mListView.setAdapter(mAdapter);

        mAdapter.setOnUploadCollectionListener(this);
        mAdapter.setOnItemClickListener(this);

        initOkBtnDisplay();
    }

    /**
     * 拍卖的藏品列表
     */
    private void getCollectionList() {
        AjaxParams params = ParamsUtils.getCollectCollectionListParams(this, mCollectId);

        RequestUtils requestUtils = new RequestUtils(this, this,
                Api.API_COLLECT_COLLECTION_LIST, params, RequestMethod.POST);
        requestUtils.getData();
    }

    @Override
    public void onClick(View v) {
        // A click on mMoreLayout reaches this method too but matches no case, so it does nothing.
        switch (v.getId()) {
            case R.id.ok_tv:
                handleOkTv();
                break;
            case R.id.left_img:
                finish();
                break;
        }
    }

    @Override
    public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
        // Ends any running refresh animation before the response is routed by request type.
        mListView.onRefreshComplete();

        if (entity != null && entity instanceof Response) {
            Response response = (Response) entity;
            Object result = response.getResult();
            switch (whichRequest) {
                case Api.API_COLLECT_COLLECTION_LIST:
                    // The list is accepted only when the result is a List; any other result type
                    // is ignored.
                    if (result instanceof List<?>) {
                        List<Collection> collections = (List<Collection>) result;
                        handCollection(collections);
                    }
                    break;
                case Api.API_AUCTION_COLLECTION_EXIST:
                    handExistAuction(response);
                    break;
            }

        }
    }

    @Override
    public void onRequestFailListener(Throwable error, int errorNo, String strMsg, int whichRequest) {
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.onLoadComplete(mCollections.size() < mTotalSize);
        switch (whichRequest) {
            // If the existence check itself fails, the current selection is still returned to the
            // caller.
            case Api.API_AUCTION_COLLECTION_EXIST:
                setResult();
                break;
            case Api.API_MY_COLLECTION:
                // Request code 1007 passes mFrom, the auction id and the current selection on to
                // the price-editing screen.
                EditAuctionPriceActivity.startActivityForResult(this, 1007, mFrom,mCollectId,mSelectedCollections);
            break;
        }
    }

    private void handCollection(List<Collection> collections) {
        // A null or empty batch leaves the grid as it is, but the adapter is still notified below.
        if (collections != null && !collections.isEmpty()) {
            mPage++;
            if (isRefresh) {
                mCollections.clear();
                // After a refresh the first batch counts as page 1, so the next page is 2. For
                // example, mPage 5 becomes 6 and is then reset to 2.
                mPage = 2;
            }
            mCollections.addAll(collections);

            // Every shown item, old and new, is stamped with this auction's id.
            for (Collection collection : mCollections) {
                collection.setCollectId(mCollectId);
            }
        }
        mAdapter.notifyDataSetChanged();
        mListView.onLoadComplete(false);
    }

    @Override
    public void onRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
        // Makes the next non-empty batch replace the grid instead of being appended to it.
        isRefresh = true;
        mListView.onRefreshComplete();
        mListView.onLoadComplete(false);
        getCollectionList();
    }

    @Override
    public void onLastItemVisible() {
        // Switches to append mode and disables pulling; no request is issued here.
        isRefresh = false;
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onUploadCollection() {// 上传藏品

        // Opens the upload screen with request code 1002.
        CommonUtils.launchActivityForResult(this, CollectionUploadActivity.class,
				1002);

    }

    @Override
    public void onItemClick(CheckBox toggleButton, Collection collection, boolean isChecked) {
        if (isChecked) {
            // The contains check keeps the same item from being added twice when the adapter
            // reports the same tick again.
            if (!mSelectedCollections.contains(collection)) {
                mSelectedCollections.add(collection);
                initOkBtnDisplay();
            }
        } else {
            removeCollection(collection);
        }
    }

    /**
     * Removes every entry equal to the given item and returns whether any were present, refreshing
     * the count only in that case.
     */
    private boolean removeCollection(Collection collection) {
        if (mSelectedCollections.contains(collection)) {
            Iterator<Collection> iterator = mSelectedCollections.iterator();
            while (iterator.hasNext()) {
                Collection next = iterator.next();
                if (collection.equals(next)) {
                    iterator.remove();
                }
            }
            initOkBtnDisplay();

            return true;
        }

        return false;
    }

    private void initOkBtnDisplay() {
        if (mSelectedCollections != null) {
            // The label shows the selection size, for example 3 selected gives "3", and an empty
            // list gives "0".
            int nums = mSelectedCollections.isEmpty() ? 0 : mSelectedCollections.size();
            if (nums > 0) {
                mCountTv.setText(getString(R.string.already_selected_s, nums + ""));
            } else {
                mCountTv.setText(getString(R.string.already_selected_s, "0"));
            }
        }
    }

    private void handleOkTv() {
        if (mSelectedCollections != null && !mSelectedCollections.isEmpty()) {
            testLog();

            // Builds a comma-separated id list. For ids 5 and 9 the loop gives "5,9,", and
            // removing the last character gives "5,9"; the non-empty check above makes sure there
            // is a character to remove.
            StringBuilder ids = new StringBuilder();

            for (Collection collection : mSelectedCollections) {
                ids.append(collection.getId()).append(",");
            }

            ids.deleteCharAt(ids.length() - 1);

            auctionCollectionExist(ids.toString());

        } else {
            // With nothing selected, no request is sent and the user is asked to choose items
            // first.
            ToastUtils.displayCenterToast(this, R.string.choose_collection_first);
        }
    }

    private void testLog() {
        for (Collection collection : mSelectedCollections) {
            LogUtils.i(TAG, "选中的藏品->" + collection);
        }
    }

    /**
     * 拍品 已经存在与该场拍卖 监测
     */
    private void auctionCollectionExist(String collection_ids) {
        // The auction id and the joined item ids go in one POST; the reply arrives in
        // onRequestCompleteListener under API_AUCTION_COLLECTION_EXIST.
        AjaxParams params = ParamsUtils.getAuctionCollectionExistParams(this, mCollectId, collection_ids);
        RequestUtils requestUtils = new RequestUtils(this, this,
                Api.API_AUCTION_COLLECTION_EXIST, params, RequestMethod.POST);
        requestUtils.getData();
    }

    private void handExistAuction(Response response) {
        Object object = response.getResult();
        if (object != null && object instanceof CollectionExist) {
            CollectionExist exist = (CollectionExist) object;
            // An empty id in the reply means none of the selected items exist elsewhere, so the
            // selection is returned at once.
            if (CommonUtils.isNull(exist.getId())) {
                setResult();
            } else {
                // Otherwise the adapter is given the reported ids and the user is told those items
                // were unticked because they already sit in another bidding session, and must
                // submit again.
                mAdapter.setAlreadyExistCollections(exist.getId());
                ToastUtils.displayToast(this, "已帮您取消掉已经在其他竞购场存在的藏品,请确认提交");
            }
        }
    }

    private void setResult() {
        Intent intent = new Intent();
        // Puts the selection under the same key the caller used to pass the preselection, then
        // closes with RESULT_OK.
        intent.putExtra(EXTRA_COLLECTIONS, mSelectedCollections);
        setResult(RESULT_OK, intent);
        finish();
    }

}

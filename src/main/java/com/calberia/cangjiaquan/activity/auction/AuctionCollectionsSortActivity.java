/*
 * Lets the user drag the collection items of one auction in a grid into a new order and submit
 * that order. A caller starts it through startActivityForResult with an auction id and a
 * serializable list. onCreate binds that list to a DragAdapter, and the drag listener rearranges
 * the same list in place. Tapping the OK text numbers the items 1..n and posts the ids and orders
 * to the sort API. On a success code the reordered list is returned as the activity result and the
 * screen finishes; a failure only shows the server's message.
 */
package com.calberia.cangjiaquan.activity.auction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.adapter.DragAdapter;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.CollectCollection;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.calberia.cangjiaquan.view.DragGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AuctionCollectionsSortActivity extends BaseFragmengActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, RequestCompleteListener<BaseEntity> {
    /**
     * Private key, so only startActivityForResult writes this extra and only initData reads it.
     */
    private static final String EXTRA_AUCTION_ID = "extra_auction_id";
    private ImageView backIv;
    private TextView titleTv;
    private TextView okTv;
    private DragGridView collectionsGv;
    private DragAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; reordering mutates it in place, so the adapter only sees
     * the change after notifyDataSetChanged.
     */
    private List<CollectCollection> mCollectCollections;

    private String mAuctionId;
    public static final String EXTRA_COLLECTIONS = "extra_collections";

    /**
     * The list must be an ArrayList so it can travel as a Serializable extra; the result comes
     * back to the caller's onActivityResult under requestCode.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String auctionId,
            ArrayList<CollectCollection> collections) {
        Intent intent = new Intent(activity, AuctionCollectionsSortActivity.class);
        intent.putExtra(EXTRA_COLLECTIONS, collections);
        intent.putExtra(EXTRA_AUCTION_ID, auctionId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction_collections_sort);
        initViews();
        initData();
        setListeners();
    }

    private void initViews() {
        backIv = (ImageView) findViewById(R.id.left_img);
        backIv.setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(R.string.my_auction_1);
        okTv = (TextView) findViewById(R.id.ok_tv);
        collectionsGv = (DragGridView) findViewById(R.id.collections_gv);
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        // The extra must be present: the drag listener and auctionCollectionSort use this list
        // without a null check.
        mCollectCollections = (List<CollectCollection>) getIntent().getSerializableExtra(EXTRA_COLLECTIONS);
        mAuctionId = getIntent().getStringExtra(EXTRA_AUCTION_ID);
        mAdapter = new DragAdapter(this, mCollectCollections);
        collectionsGv.setAdapter(mAdapter);
    }

    private void setListeners() {
        backIv.setOnClickListener(this);
        okTv.setOnClickListener(this);
        collectionsGv.setOnChangeListener(new DragGridView.OnChanageListener() {
            // Moves the item at from to slot to by bubbling it one step at a time, which shifts
            // the items in between one slot back toward from. Example: [A,B,C,D] with from 0 and
            // to 2 swaps (0,1) then (1,2), giving [B,C,A,D].
            public void onChange(int from, int to) {
                CollectCollection temp = mCollectCollections.get(from);
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(mCollectCollections, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(mCollectCollections, i, i - 1);
                    }
                }

                mCollectCollections.set(to, temp);
                // The grid redraws only after this call, because the adapter holds the same list
                // that was just mutated.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ok_tv:
            auctionCollectionSort();
            break;
        case R.id.left_img:
            onBackPressed();
            break;
        }
    }

    /**
     * Builds two comma-joined strings in list order, one of orders and one of ids. Example: items
     * with ids 7, 9 and 4 give ids "7,9,4" and orders "1,2,3". setOrder also writes each number
     * into its item, so the returned list carries the new orders.
     */
    private void auctionCollectionSort() {
        StringBuilder collectOrder = new StringBuilder();
        StringBuilder collectionIdSb = new StringBuilder();
        int index = 1;
        for (CollectCollection collectCollection : mCollectCollections) {
            collectCollection.setOrder("" + (index++));
            collectOrder.append(collectCollection.getOrder()).append(",");
            collectionIdSb.append(collectCollection.getId()).append(",");
        }
        // Drops the trailing comma. On an empty list the length is 0, and deleteCharAt(-1) throws
        // StringIndexOutOfBoundsException, so the list must hold at least one item;
        // AuctionDetailActivity.sort only launches this screen with a non-empty list.
        collectOrder.deleteCharAt(collectOrder.length() - 1);
        collectionIdSb.deleteCharAt(collectionIdSb.length() - 1);
        AjaxParams params = ParamsUtils.getAuctionCollectionSortParams(this, mAuctionId, collectionIdSb.toString(),
                collectOrder.toString());
        RequestUtils requestUtils = new RequestUtils(this, this,
                Api.API_AUCTION_COLLECTION_SORT, params, RequestMethod.POST);
        requestUtils.setShowDialog(true);
        requestUtils.getData();
    }

    @Override
    public void onRequestCompleteListener(BaseEntity responseInfo, int whichRequest) {
        // Only Response results for the sort request are handled; any other type or request code
        // is ignored.
        if (responseInfo instanceof Response) {
            Response response = (Response) responseInfo;
            switch (whichRequest) {
            case Api.API_AUCTION_COLLECTION_SORT:
                handSort(response);
                break;
            }
        }
    }

    public void onRequestFailListener(Throwable error, int errorNo, String strMsg, int whichRequest) {
        switch (whichRequest) {
        case Api.API_AUCTION_COLLECTION_SORT:
            ToastUtils.displayToast(this, strMsg);
            break;
        }
    }

    private void handSort(Response response) {
        // Success is either code or status equal to "1"; any other reply does nothing and the
        // screen stays open.
        if ("1".equals(response.getCode()) ||"1".equals(response.getStatus())) {
            ToastUtils.displayToast(this, response.getMessage());
            Intent intent = new Intent();
            // Returns the reordered, renumbered list under EXTRA_COLLECTIONS, which the caller's
            // handSortBack reads.
            intent.putExtra(EXTRA_COLLECTIONS, (ArrayList<CollectCollection>)mCollectCollections);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}

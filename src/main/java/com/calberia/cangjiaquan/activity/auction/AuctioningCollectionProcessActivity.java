/*
 * Shows one auction session that is still running, with the same header, collapsible description,
 * grid and previous/next stepping as the finished-session screen, and adds proxy bidding on its
 * lots. The grid adapter reports a bid request through onDelegation. A user with a paddle gets a
 * price dialog, and digits-only input from it is posted as a delegation. A user without one is
 * offered a dialog that can open BuyPaddleActivity. The session load and the bid both return
 * through onRequestCompleteListener, which splits them by request code, and a successful bid
 * writes its price into the matching lot and redraws the grid without reloading the session.
 */
package com.calberia.cangjiaquan.activity.auction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.activity.user.BuyPaddleActivity;
import com.calberia.cangjiaquan.adapter.AuctionAuctionListGridAdapter;
import com.calberia.cangjiaquan.entity.AuctionAuctionList;
import com.calberia.cangjiaquan.entity.AuctionEntity;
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
import com.calberia.cangjiaquan.utils.EditAuctionPriceDialogUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞拍中的拍品列表
 *
 */
public class AuctioningCollectionProcessActivity extends BaseFragmengActivity implements View.OnClickListener, RequestCompleteListener<BaseEntity>, AuctionAuctionListGridAdapter.OnAuctionDelegationListener, DialogDismissListener {

    private static final String TAG = "AuctioningCollectionProcessActivity";

    private ImageView mBackImg;
    private TextView mTitleTv;
    private ImageView mRightImg;
    
    private RelativeLayout mDescLayout;
    private ImageView mDescArrowImg;
    private TextView mDescTv;
    
    private GridView mGridView;
    
    private View mHeaderLayout;
    private TextView mHeaderTimeTv;
    
    private TextView mBeforeTv;
    private TextView mNextTv;
    
    private String mTitle = "";
    private String mEndTime;
    private String mDesc;
    private String mAuctionId = "";
    private List<AuctionEntity> mAuctionEntities = new ArrayList<AuctionEntity>();
    
    private AuctionAuctionListGridAdapter mAdapter;
    
    /**
     * Neighbour session ids from the last answer; "-1" means there is none, so the initial values
     * make previous and next only show a toast until the first load succeeds.
     */
    private String mBefore = "-1";
    private String mNext = "-1";
    
    /**
     * Case code passed to showPaddleDialog and checked again in onDialogEvents to tell this
     * dialog's callbacks apart from any other.
     */
    private static final int BUY_PADDLE_CASE = 1000;
    
    /**
     * Lot id and price of the most recent bid sent; refreshDisplay reads them when the bid's
     * answer arrives, so they hold only the latest bid.
     */
    private String mCollectionId;
    private String mBidPrice;

    /**
     * Packs the title and session id under the keys that initData reads back, then starts this
     * activity through CommonUtils.
     */
    public static void startActivity(Context context, String title, String auctionId) {
        Bundle bundle = new Bundle();
        bundle.putString("title_extra", title);
        bundle.putString("auction_id", auctionId);
        CommonUtils.launchActivity(context, AuctioningCollectionProcessActivity.class, bundle);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction_auction_list);
        
        // init must run before initDisplay and the request, because it finds the views and reads
        // the session id they use.
        init();
        initDisplay();
        
        getAuctionCollectionList(mAuctionId);
    }

    private void init() {
        
        mBackImg = (ImageView) findViewById(R.id.left_img);
        mBackImg.setVisibility(View.VISIBLE);
        
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        
        mRightImg = (ImageView) findViewById(R.id.right_img);
        mRightImg.setVisibility(View.VISIBLE);
        mRightImg.setImageResource(R.drawable.help_feedback);
        
        mDescLayout = (RelativeLayout) findViewById(R.id.desc_layout);
        mDescArrowImg = (ImageView) findViewById(R.id.desc_arrow_img);
        mDescTv = (TextView) findViewById(R.id.desc_tv);
        
        mGridView = (GridView) findViewById(R.id.grid_view);
        
        initHeaderLayout();
        
        initData();
        
        initEvents();
    }

    private void initHeaderLayout() {
        mHeaderLayout = (View) findViewById(R.id.header_layout);
        mHeaderTimeTv = (TextView) findViewById(R.id.time_tv);
        mBeforeTv = (TextView) findViewById(R.id.before_tv);
        mNextTv = (TextView) findViewById(R.id.next_tv);
        
    }

    private void initData() {
        
        Intent intent = getIntent();
        if (intent != null) {
            mTitle = intent.getStringExtra("title_extra");
            mAuctionId = intent.getStringExtra("auction_id");
        }
        
    }

    /**
     * Called from onCreate and after each load; each new adapter gets this activity as its bid
     * listener, so bid taps keep reaching onDelegation after previous or next.
     */
    private void initDisplay() {
        
        mTitleTv.setText(mTitle + "");
        
        if (! CommonUtils.isNull(mEndTime)) {
            mHeaderTimeTv.setText(mEndTime + " 已结束");
        }
        
        // A null description is drawn as empty HTML.
        mDescTv.setText(Html.fromHtml(mDesc == null ? "" : mDesc));

        mAdapter = new AuctionAuctionListGridAdapter(this, mAuctionEntities, mAuctionId);
        mAdapter.setFromAuctioning(true);
        mGridView.setAdapter(mAdapter);
        mAdapter.setOnAuctionDelegationListener(this);
    }

    private void initEvents() {
        mBackImg.setOnClickListener(this);
        mRightImg.setOnClickListener(this);
        mBeforeTv.setOnClickListener(this);
        mNextTv.setOnClickListener(this);
        mDescLayout.setOnClickListener(this);
    }

    
    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
        case R.id.desc_layout:
            handleDescLayout();
            break;

        case R.id.before_tv:
            handleBefore();
            break;

        case R.id.next_tv:
            handleNext();
            break;

        case R.id.left_img:
            finish();
            break;
        }
    }

    private void handleDescLayout() {
        // The arrow is set after the toggle, so it reads the new state: a description that was
        // hidden now shows with arrow_open.
        mDescTv.setVisibility(mDescTv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        mDescArrowImg.setImageResource(mDescTv.getVisibility() == View.VISIBLE ? R.drawable.arrow_open : R.drawable.arrow_close);
    }

    
    /**
     * onCreate, previous and next all load through this POST, and the answer is routed back by
     * Api.API_AUCTION_COLLECTION_PROCESS.
     */
    private void getAuctionCollectionList(String auctionId) {
        AjaxParams params = ParamsUtils.getAuctionCollectionProcessParams(this, auctionId);
        RequestUtils utils = new RequestUtils(this, this,
                Api.API_AUCTION_COLLECTION_PROCESS, params, RequestMethod.POST);
        utils.getData();
    }

    
    @Override
    public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
        
        // A null answer, or an entity that is not a Response, is dropped; other request codes
        // match no case and are ignored.
        if (entity != null) {
            if (entity instanceof Response) {
                Response response = (Response) entity;
                
                switch (whichRequest) {
                case Api.API_AUCTION_COLLECTION_PROCESS:
                    handleAuctionCollectionList(response);
                    break;
                
                case Api.API_AUCTION_DELEGATION:
                    handleAuctionDelegation(response);
                    break;
                }
            }
        }
    }

    @Override
    public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
            int whichRequest) {
        
        // Only the two listed request codes show the failure text, and appending "" passes a
        // String even when strMsg is null; other failures leave the screen unchanged.
        switch (whichRequest) {
        
        case Api.API_AUCTION_AUCTION_LIST:
            ToastUtils.displayToast(this, strMsg + "");
            break;
            
        case Api.API_AUCTION_DELEGATION: 
            ToastUtils.displayToast(this, strMsg + "");
            break;

        default:
            break;
        }
    }

    
    private void handleAuctionCollectionList(Response response) {
        // The cast relies on this request returning an AuctionAuctionList; a null result keeps the
        // current session.
        AuctionAuctionList auctionList = (AuctionAuctionList) response.getResult();
        
        if (auctionList != null) {
            mBefore = auctionList.getBefore();
            mNext = auctionList.getNext();
            mTitle = auctionList.getName();
            mEndTime = auctionList.getEnd();
            mDesc = auctionList.getDesc();
            // The shown auction's id comes from the answer, so a proxy bid after previous or next
            // goes to the auction on screen.
            mAuctionId = auctionList.getId();
            mAuctionEntities = auctionList.getList();
            
            initDisplay();
            
            // With no lots, the time header turns invisible but keeps its space.
            if (mAuctionEntities == null || mAuctionEntities.isEmpty()) {
                mHeaderTimeTv.setVisibility(View.INVISIBLE);
            } else {
                mHeaderTimeTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The adapter supplies the lot id and a price; the price is only logged, and the bid sent is
     * whatever the user types into the dialog.
     */
    @Override
    public void onDelegation(String collectionId, String price) {
        
        LogUtils.i(TAG, "collectionId,price->" + collectionId + "," + price);
        
        // A paddle is required to bid. Without one, the paddle dialog is shown under
        // BUY_PADDLE_CASE, and its answer comes back through onDialogEvents.
        if (Preferences.hasPaddle(this)) {
            
            EditAuctionPriceDialogUtils.showEditDialog(this, new EditAuctionPriceDialogUtils.EditDialogDismissListener() {
                
                @Override
                public void onDialogEvents(String content, int eventId) {
                    
                    // Hide the soft keyboard once the dialog has closed
                    mHandler.sendEmptyMessageDelayed(0, 200);
                    
                    // Only digits pass: "1500" is sent as the bid, while "15.5" or "-3" fail
                    // isDigitsOnly and show the prompt instead.
                    if (! CommonUtils.isNull(content) && TextUtils.isDigitsOnly(content)) {
                        auctionDelegation(collectionId, content);
                    } else {
                        ToastUtils.displayCenterToast(AuctioningCollectionProcessActivity.this, "请输入委托价");
                    }
                    
                }
            }, 3);
            
        } else {
            DialogUtils.showPaddleDialog(this, this, BUY_PADDLE_CASE);
        }
    }
    
    private void handleBefore() {
        // Example: with before "-1", previous only shows a toast; any other id loads that session.
        if ("-1".equals(mBefore)) {
            ToastUtils.displayCenterToast(this, "已经是第一场");
        } else {
            getAuctionCollectionList(mBefore);
        }
    }

    private void handleNext() {
        if ("-1".equals(mNext)) {
            ToastUtils.displayCenterToast(this, "已经是最后一场");
        } else {
            getAuctionCollectionList(mNext);
        }
    }

    /**
     * Only BUY_PADDLE_CASE is handled; other case codes do nothing.
     */
    @Override
    public void onDialogEvents(int whichCase, int whichEvent) {
        
        switch (whichCase) {
        case BUY_PADDLE_CASE:
            handleBuyPaddle(whichEvent);
            break;

        }
    }

    /**
     * handleMessage reads neither the message's what nor its arguments, so any message sent here
     * hides the soft keyboard.
     */
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CommonUtils.hideSoftKeybord(AuctioningCollectionProcessActivity.this);
        }
    };
    
    
    
    /**
     * Stores the lot and price for refreshDisplay, then posts the bid against mAuctionId, which is
     * the session loaded last.
     */
    private void auctionDelegation(String collectionId, String price) {
        
        mCollectionId = collectionId;
        mBidPrice = price;
        
        AjaxParams params = ParamsUtils.getAuctionDelegationParams(this, mAuctionId, collectionId, price);
        RequestUtils utils = new RequestUtils(this, this, Api.API_AUCTION_DELEGATION, params, RequestMethod.POST);
        utils.getData();
    }
    
    private void handleAuctionDelegation(Response response) {
        String status = response.getStatus();
        // Only status "1" counts as accepted; any other status shows the failure toast and leaves
        // the grid as it was.
        if ("1".equals(status)) {
            ToastUtils.displayToast(this, "委托出价成功");
            
            refreshDisplay();
            
        } else {
            ToastUtils.displayToast(this, "委托出价失败");
        }
    }
    
    /**
     * Updates the lots in place rather than reloading: each entity in mAuctionEntities, the list
     * given to the adapter in initDisplay, whose id equals the stored lot id gets the bid as its
     * depute value, and then the adapter redraws. Example: a bid of 1500 on lot "7" sets depute
     * "1500" on lot "7" only.
     */
    private void refreshDisplay() {
        for (AuctionEntity entity : mAuctionEntities) {
            // equals is called on the stored id, so a lot whose id is null simply does not match.
            if (mCollectionId.equals(entity.getId())) {
                entity.setDepute(mBidPrice);
            }
        }
        
        mAdapter.notifyDataSetChanged();
    }
    
    private void handleBuyPaddle(int whichEvent) {
        // Only EVENT_BUY_PADDLE opens the paddle purchase screen; other events from that dialog do
        // nothing.
        switch (whichEvent) {
        case DialogUtils.EVENT_BUY_PADDLE:
            CommonUtils.launchActivity(this, BuyPaddleActivity.class);
            break;

        }
    }
}

/*
 * Shows one finished auction session: its name, end time, collapsible HTML description and a grid
 * of its lots, with previous and next buttons to step to neighbouring finished sessions. onCreate
 * finds the views, reads the title and session id from the launch intent, draws that first state
 * with an empty list, then posts a request for the session. The answer returns through
 * onRequestCompleteListener, which copies the session fields into the activity and redraws
 * everything. The before and next ids from each answer feed the next request, so every step
 * replaces all shown state with the server's reply.
 */
package com.calberia.cangjiaquan.activity.auction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.adapter.AuctionAuctionListGridAdapter;
import com.calberia.cangjiaquan.entity.AuctionAuctionList;
import com.calberia.cangjiaquan.entity.AuctionEntity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 结束的拍场列表
 *
 */
public class AuctionEndListActivity extends BaseFragmengActivity implements View.OnClickListener, RequestCompleteListener<BaseEntity> {

    private static final String TAG = "AuctionEndListActivity";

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
     * Ids of the neighbouring sessions from the last answer, where "-1" means there is none; the
     * initial "-1" makes previous and next only show a toast until the first answer arrives.
     */
    private String mBefore = "-1";
    private String mNext = "-1";

    /**
     * Packs the title and session id under the same keys that initData reads back, then starts
     * this activity through CommonUtils.
     */
    public static void startActivity(Context context, String title, String auctionId) {
        Bundle bundle = new Bundle();
        bundle.putString("title_extra", title);
        bundle.putString("auction_id", auctionId);
        CommonUtils.launchActivity(context, AuctionEndListActivity.class, bundle);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction_auction_list);
        
        // init must run first: initDisplay writes into views that init looks up, and the request
        // uses the id that init reads from the intent.
        init();
        initDisplay();
        
        getAuctionEndList(mAuctionId);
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
        // getStringExtra gives null for a missing extra, which then replaces the field's default
        // value.
        if (intent != null) {
            mTitle = intent.getStringExtra("title_extra");
            mAuctionId = intent.getStringExtra("auction_id");
        }
        
    }

    /**
     * Called once from onCreate and again after each answer; it builds a new adapter over
     * mAuctionEntities because handleAuctionEndList replaces that list reference rather than
     * filling the old list.
     */
    private void initDisplay() {
        
        mTitleTv.setText(mTitle + "");
        
        // The end time is unset until the first answer, so on the first call the header keeps its
        // layout text.
        if (! CommonUtils.isNull(mEndTime)) {
            mHeaderTimeTv.setText(mEndTime + " 已结束");
        }
        
        // A null description is drawn as empty HTML.
        mDescTv.setText(Html.fromHtml(mDesc == null ? "" : mDesc));
        
        mAdapter = new AuctionAuctionListGridAdapter(this, mAuctionEntities, mAuctionId);
        // Marks the adapter as serving a finished session, where the running-session screen calls
        // setFromAuctioning instead.
        mAdapter.setFromEnd(true);
        mGridView.setAdapter(mAdapter);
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
        // The arrow is chosen after the toggle, so it reflects the new state: a hidden description
        // becomes visible and shows arrow_open.
        mDescTv.setVisibility(mDescTv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        mDescArrowImg.setImageResource(mDescTv.getVisibility() == View.VISIBLE ? R.drawable.arrow_open : R.drawable.arrow_close);
    }

    
    /**
     * Every load goes through this POST, whether it comes from onCreate, previous or next, and the
     * answer is matched by the Api.API_AUCTION_END_INFO request code.
     */
    private void getAuctionEndList(String auctionId) {
        AjaxParams params = ParamsUtils.getAuctionEndInfoParams(this, auctionId);
        RequestUtils utils = new RequestUtils(this, this, Api.API_AUCTION_END_INFO, params, RequestMethod.POST);
        utils.getData();
    }

    
    @Override
    public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
        
        // A null answer, or an entity that is not a Response, is ignored and leaves the screen as
        // it was.
        if (entity != null) {
            if (entity instanceof Response) {
                Response response = (Response) entity;
                switch (whichRequest) {
                case Api.API_AUCTION_END_INFO:
                    handleAuctionEndList(response);
                    break;
                }
            }
        }
    }

    /**
     * A failed load keeps the current session and its neighbour ids, so the same step can be
     * tapped again.
     */
    @Override
    public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
            int whichRequest) {
        
    }

    
    private void handleAuctionEndList(Response response) {
        
        // The cast relies on this request's result being an AuctionAuctionList; a null result
        // changes nothing.
        AuctionAuctionList auctionList = (AuctionAuctionList) response.getResult();
        
        if (auctionList != null) {
            mBefore = auctionList.getBefore();
            mNext = auctionList.getNext();
            mTitle = auctionList.getName();
            mEndTime = auctionList.getEnd();
            mDesc = auctionList.getDesc();
            
            // The shown id is taken from the answer, so the adapter built in initDisplay and later
            // steps use the session actually on screen.
            mAuctionId = auctionList.getId();
            
            LogUtils.i(TAG, "当前拍场id->" + mAuctionId);
            
            mAuctionEntities = auctionList.getList();
            initDisplay();
            
            // With no lots, the time header turns invisible but keeps its space in the layout.
            if (mAuctionEntities == null || mAuctionEntities.isEmpty()) {
                mHeaderTimeTv.setVisibility(View.INVISIBLE);
            } else {
                mHeaderTimeTv.setVisibility(View.VISIBLE);
            }
        }
    }

    private void handleBefore() {
        // Example: after an answer with before "-1" and next "42", previous only shows a toast,
        // while next requests session 42.
        if ("-1".equals(mBefore)) {
            ToastUtils.displayCenterToast(this, "已经是第一场");
        } else {
            getAuctionEndList(mBefore);
        }
    }

    private void handleNext() {
        if ("-1".equals(mNext)) {
            ToastUtils.displayCenterToast(this, "已经是最后一场");
        } else {
            getAuctionEndList(mNext);
        }
    }
}

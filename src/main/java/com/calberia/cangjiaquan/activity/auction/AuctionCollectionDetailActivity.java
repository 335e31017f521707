/*
 * Shows one auction lot in a pull-to-refresh list and lets the user step to neighbouring lots,
 * expand the photo set, open photos full-screen and share the lot. Every load goes through
 * getAuctionCollectionInfo, which posts a request whose answer returns to
 * onRequestCompleteListener. handleAuctionCollectionInfo then rebuilds mEntities as typed rows and
 * notifies the adapter. The latest response is kept in mCollectionInfo with its neighbour ids in
 * mBefore and mNext, and sharing, the floating summary bar, load-more and photo preview all read
 * that shared state, so they only act once a response has arrived. Intent extras are read before
 * the adapter is built and the first request is sent.
 */
package com.calberia.cangjiaquan.activity.auction;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.adapter.AuctionCollectionInfoAdapter;
import com.calberia.cangjiaquan.album.PreviewActivity;
import com.calberia.cangjiaquan.entity.Auction;
import com.calberia.cangjiaquan.entity.AuctionCollectionInfo;
import com.calberia.cangjiaquan.entity.AuctionCollectionInfoEntity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Image;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.ActivitiesManager;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.ShareUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.calberia.cangjiaquan.view.AuctionCollectionDetailPopupWindow;
import com.calberia.cangjiaquan.view.ShareDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍品详情
 */
public class AuctionCollectionDetailActivity extends BaseFragmengActivity implements View.OnClickListener,
        RequestCompleteListener<BaseEntity>, AbsListView.RecyclerListener,
        AuctionCollectionInfoAdapter.LoadMoreListener, AuctionCollectionInfoAdapter.OnImageClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, AuctionCollectionInfoAdapter.OnSameAuctionListener,
        ShareDialog.ShareListener{


    private static final String TAG = "AuctionCollectionDetailActivity";

    private ImageView mBackImg;
    private TextView mTitleTv;
    /**
     * Header "more" area; it opens the popup menu and also serves as the popup's drop-down anchor.
     */
    private View mMoreLayout;

    private PullToRefreshListView mListView;
    private TextView mAllCollectionTv;
    private TextView mBeforeTv;
    private TextView mNextTv;
    /**
     * Summary bar (name, bid, value) that floats over the list once the top rows scroll away; its
     * text is filled by floatLayoutDisplay.
     */
    private LinearLayout mFloatLayout;
    private TextView mNameTv;
    private TextView mBidPriceTv;
    private TextView mValueTv;

    private AuctionCollectionInfoAdapter mAdapter;

    /**
     * Taken from the intent and sent unchanged with every request; moving to another lot changes
     * only the collection id.
     */
    private String mAuctionId;
    /**
     * Starts as the intent extra and is replaced by the id in each successful response, so
     * pull-to-refresh reloads whichever lot is currently shown.
     */
    private String mCollectionId;

    /**
     * Neighbour lot ids from the last response; "-1", like null or empty, means there is no
     * neighbour on that side.
     */
    private String mBefore = "-1";
    private String mNext = "-1";


    /**
     * The adapter is given this same list instance, so it is cleared and refilled in place rather
     * than replaced.
     */
    private ArrayList<AuctionCollectionInfoEntity> mEntities = new ArrayList<AuctionCollectionInfoEntity>();

    /**
     * Null until the first successful response; later responses and load-more overwrite or mutate
     * it.
     */
    private AuctionCollectionInfo mCollectionInfo;


    /**
     * When true the same-auction row is left out of the list.
     */
    private boolean mFromSuccess = false;
    /**
     * Created on first share and reused for later shares.
     */
    private ShareDialog mShareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auction_collection_detail);



        // init runs first because initData fills mCollectionId, which initDisplay then hands to
        // the adapter.
        init();
        initDisplay();

        // First load uses the collection id from the intent; the result arrives asynchronously in
        // onRequestCompleteListener.
        getAuctionCollectionInfo(mCollectionId);

    }

    private void init() {

        mBackImg = (ImageView) findViewById(R.id.left_img);
        mBackImg.setVisibility(View.VISIBLE);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText("拍品详情");

        mMoreLayout = findViewById(R.id.more_layout);
        mMoreLayout.setVisibility(View.VISIBLE);

        mListView = (PullToRefreshListView) findViewById(R.id.list_view);
        mAllCollectionTv = (TextView) findViewById(R.id.all_collection_tv);
        mBeforeTv = (TextView) findViewById(R.id.before_tv);
        mNextTv = (TextView) findViewById(R.id.next_tv);

        mFloatLayout = (LinearLayout) findViewById(R.id.float_layout);
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mBidPriceTv = (TextView) findViewById(R.id.bid_price_tv);
        mValueTv = (TextView) findViewById(R.id.value_tv);
        // Hidden at start; only the scroll listener shows it, and only after data has loaded.
        mFloatLayout.setVisibility(View.GONE);

        initData();
        initEvents();
    }

    private void initData() {

        Intent intent = getIntent();
        // Without an intent the ids stay null and are sent as they are.
        if (intent != null) {
            mAuctionId = intent.getStringExtra("auction_id");
            mCollectionId = intent.getStringExtra("collection_id");
            mFromSuccess = intent.getBooleanExtra("from_success", false);
            LogUtils.i(TAG, "collectionId,auctionId->" + mCollectionId + "," + mAuctionId);
        }


    }

    private void initEvents() {

        mBackImg.setOnClickListener(this);
        mMoreLayout.setOnClickListener(this);
        mListView.setOnRefreshListener(this);
        mAllCollectionTv.setOnClickListener(this);
        mBeforeTv.setOnClickListener(this);
        mNextTv.setOnClickListener(this);

        mListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LogUtils.i(TAG, "firstVisibleItem->" + firstVisibleItem);


                // Until a lot has loaded the bar stays in whatever state it has, so it never shows
                // empty text.
                if (mCollectionInfo != null) {

                    // For example firstVisibleItem 2 or more shows the bar, while 0 or 1 hides it
                    // again on scrolling back.
                    if (firstVisibleItem >= 2) {
                        LogUtils.i(TAG, "第一项不可见了");
                        mFloatLayout.setVisibility(View.VISIBLE);
                    } else {
                        LogUtils.i(TAG, "第一项可见");
                        mFloatLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    private void initDisplay() {

        // The adapter reads mEntities directly, which is why handleAuctionCollectionInfo only has
        // to mutate the list and call notifyDataSetChanged.
        mAdapter = new AuctionCollectionInfoAdapter(this, mEntities);
        mAdapter.setCurrentCollectId(mCollectionId);
        mListView.setAdapter(mAdapter);

        // Recycled rows are passed to onMovedToScrapHeap so their images can be cleared.
        mListView.getRefreshableView().setRecyclerListener(this);
        mAdapter.setOnLoadMoreListener(this);
        mAdapter.setOnImageClickListener(this);

        mAdapter.setOnSameAuctionListener(this);
    }

    /**
     * collectionId may differ from mCollectionId for previous, next or same-auction requests;
     * mCollectionId changes only when the response arrives, so a failed request leaves the current
     * lot in place.
     */
    private void getAuctionCollectionInfo(String collectionId) {

        AjaxParams params = ParamsUtils.getAuctionCollectionInfoParams(this, mAuctionId, collectionId);
        // The second this is the completion listener, so both success and failure come back to
        // this activity keyed by API_AUCTION_COLLECTION_INFO.
        RequestUtils requestUtils = new RequestUtils(this, this,
                Api.API_AUCTION_COLLECTION_INFO, params, RequestMethod.POST);

        requestUtils.getData();

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.before_tv:
                handleBefore();
                break;
            case R.id.next_tv:
                handleNext();
                break;
            // The back arrow and the "all collections" link both just close this screen.
            case R.id.left_img:
            case R.id.all_collection_tv:
                finish();
                break;
            case R.id.more_layout:
                handleMoreClick();
                break;
            default:
                break;
        }
    }


    private void handleMoreClick() {

        // A new popup is built on every click; index 1 returns to the main screen and index 2
        // opens sharing.
        AuctionCollectionDetailPopupWindow detailPopupWindow = new AuctionCollectionDetailPopupWindow(this);
        detailPopupWindow.setOnMenuClickListener(new AuctionCollectionDetailPopupWindow.OnMenuClickListener() {
            @Override
            public void onMenuClick(int index) {
                switch (index) {
                    case 1://去首页
                        ActivitiesManager.getInstance().popExceptActivity(MainActivity.class);
                        break;
                    case 2://分享

                        showShareLayout();
                        break;
                    default:
                        break;
                }
            }
        });
        detailPopupWindow.showAsDropDown(mMoreLayout);
    }

    private void showShareLayout() {
        // Sharing needs the loaded lot's photo, url, name and description, so nothing opens before
        // the first response.
        if (mCollectionInfo == null) return;
        if (mShareDialog == null) {
            mShareDialog = new ShareDialog(this);
            mShareDialog.setShareListener(this);
        }
        mShareDialog.show();
    }

    @Override
    public void onShareWx() {
        // The progress dialog covers the photo fetch; each of the three outcomes dismisses it and
        // shares, passing the bitmap only when loading succeeded.
        showProgressDialog();
        ImageLoader.getInstance().loadImage(mCollectionInfo.getPhoto(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                dismiss();
                ShareUtils.shareWebPage(ShareUtils.ShareType.SHARE_TYPE_WX, AuctionCollectionDetailActivity.this, null,
                        mCollectionInfo.getUrl() + "",
                         mCollectionInfo.getName()+"",
                         mCollectionInfo.getDesc()+""
                );
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                dismiss();
                ShareUtils.shareWebPage(ShareUtils.ShareType.SHARE_TYPE_WX, AuctionCollectionDetailActivity.this, bitmap,
                        mCollectionInfo.getUrl(),
                         mCollectionInfo.getName()+"",
                         mCollectionInfo.getDesc()+"");
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                dismiss();
                ShareUtils.shareWebPage(ShareUtils.ShareType.SHARE_TYPE_WX, AuctionCollectionDetailActivity.this, null,
                        mCollectionInfo.getUrl() ,
                         mCollectionInfo.getName()+"",
                         mCollectionInfo.getDesc()+"");
            }
        });
    }

    @Override
    public void onShareWxCircle() {
        // Same flow as onShareWx, but shares to WeChat moments via SHARE_TYPE_WX_FRIENDS.
        showProgressDialog();
        ImageLoader.getInstance().loadImage(mCollectionInfo.getPhoto(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                dismiss();
                ShareUtils.shareWebPage(ShareUtils.ShareType.SHARE_TYPE_WX_FRIENDS, AuctionCollectionDetailActivity.this, null,
                        mCollectionInfo.getUrl() ,
                         mCollectionInfo.getName()+"",
                        mCollectionInfo.getDesc()+"");
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                dismiss();
                ShareUtils.shareWebPage(ShareUtils.ShareType.SHARE_TYPE_WX_FRIENDS, AuctionCollectionDetailActivity.this, bitmap,
                        mCollectionInfo.getUrl(),
                         mCollectionInfo.getName()+"",
                         mCollectionInfo.getDesc()+"");
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                dismiss();
                ShareUtils.shareWebPage(ShareUtils.ShareType.SHARE_TYPE_WX_FRIENDS, AuctionCollectionDetailActivity.this, null,
                        mCollectionInfo.getUrl() ,
                         mCollectionInfo.getName()+"",
                         mCollectionInfo.getDesc()+"");
            }
        });
    }

    private void handleBefore() {

        // Example: mBefore "-1" shows the first-item toast, while mBefore "123" requests lot 123.
        if (CommonUtils.isNull(mBefore) || "-1".equals(mBefore)) {

            ToastUtils.displayCenterToast(this, "已经是第一件");

        } else {

            getAuctionCollectionInfo(mBefore);//获取上一个藏品信息
        }
    }

    private void handleNext() {

        // Mirror of handleBefore for the following lot.
        if (CommonUtils.isNull(mNext) || "-1".equals(mNext)) {

            ToastUtils.displayCenterToast(this, "已经是最后一件");

        } else {

            getAuctionCollectionInfo(mNext);//获取下一个藏品信息
        }
    }

    @Override
    public void onRequestCompleteListener(BaseEntity response, int whichRequest) {

        // The refresh spinner is stopped first so it ends even when the response is then ignored.
        mListView.onRefreshComplete();
        // Results that are not a Response are dropped, leaving the current display as it is.
        if (response == null || !(response instanceof Response)) {

            return;
        }

        Response mResponse = (Response) response;
        switch (whichRequest) {
            case Api.API_AUCTION_COLLECTION_INFO:
                // For this request the result is cast to AuctionCollectionInfo.
                AuctionCollectionInfo auctionCollectionInfo = (AuctionCollectionInfo) mResponse.getResult();
                handleAuctionCollectionInfo(auctionCollectionInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestFailListener(Throwable throwable, int errorNo, String strMsg, int whichRequest) {

        // Stops the spinner for failed requests too, so a pull-to-refresh never stays stuck.
        mListView.onRefreshComplete();
        switch (whichRequest) {
            case Api.API_AUCTION_COLLECTION_INFO:
                // String.valueOf turns a null message into the text "null" instead of failing.
                ToastUtils.displayCenterToast(this, new StringBuilder(String.valueOf(strMsg)).toString());
                break;
            default:
                break;
        }
    }


    /**
     * 处理拍品详情
     *
     * @param collectionInfo
     */
    private void handleAuctionCollectionInfo(AuctionCollectionInfo collectionInfo) {


        // A null result keeps the previous lot, neighbours and rows unchanged.
        if (collectionInfo == null) {

            return;
        }

        // The response's own id becomes current, so later refreshes reload this lot.
        mCollectionId = collectionInfo.getId();

        mBefore = collectionInfo.getBefore();
        mNext = collectionInfo.getNext();

        mCollectionInfo = collectionInfo;

        if (mEntities != null)
            mEntities.clear();

        LogUtils.i(TAG, "collectionInfo->" + mCollectionInfo);


        //1.制作拍品顶部信息item
        AuctionCollectionInfoEntity collectionTopEntity = new AuctionCollectionInfoEntity();
        // Row type codes read by the adapter: 0 top, 5 completeness, 1 description, 2 photo, 3
        // load-more, 4 same-auction; rows are appended in the order they appear on screen.
        collectionTopEntity.setType(0);

        AuctionCollectionInfoEntity.CollectionTop collectionTop = new AuctionCollectionInfoEntity.CollectionTop();
        collectionTop.setPhoto(collectionInfo.getPhoto());
        collectionTop.setName(collectionInfo.getName());
        collectionTop.setBid(collectionInfo.getBid());
        collectionTop.setValue(collectionInfo.getValue());

        collectionTopEntity.setCollectionTop(collectionTop);

        mEntities.add(collectionTopEntity);


        //2.制作拍品完整性描述item

        String complete = collectionInfo.getComplete();
        // The completeness row is left out when the text is empty, so the description may directly
        // follow the top row.
        if (!CommonUtils.isNull(complete)) {

            AuctionCollectionInfoEntity completeDescEntity = new AuctionCollectionInfoEntity();
            completeDescEntity.setType(5);

            AuctionCollectionInfoEntity.CompleteDesc completeDesc = new AuctionCollectionInfoEntity.CompleteDesc();
            completeDesc.setComplete(complete);

            completeDescEntity.setCompleteDesc(completeDesc);

            mEntities.add(completeDescEntity);
        }


        //3.制作拍品文字描述item

        AuctionCollectionInfoEntity collectionDescEntity = new AuctionCollectionInfoEntity();
        collectionDescEntity.setType(1);

        AuctionCollectionInfoEntity.CollectionDesc collectionDesc = new AuctionCollectionInfoEntity.CollectionDesc();
        collectionDesc.setDesc(collectionInfo.getDesc());

        collectionDescEntity.setCollectionDesc(collectionDesc);

        mEntities.add(collectionDescEntity);



        //4.制作拍品图片item
        boolean displayLoadMore = collectionInfo.isDisplayLoadMore();
        List<Image> images = collectionInfo.getPhotos();
        boolean isLoadMore = false;//是否超过五张图片，默认不超过

        // Example: 8 photos with displayLoadMore true gives 5 photo rows plus a load-more row;
        // after onLoadMore clears the flag all 8 appear with no load-more row. With 5 or fewer
        // photos every photo shows and no load-more row is added either way.
        if (images != null && images.size() > 5) {

            isLoadMore = true;
        }

        if (isLoadMore && displayLoadMore) {

            images = images.subList(0, 5);//内容截取第一到第五项,前闭后开
        }
        //把每张图片转换成一个列表条目
        if (images != null) {

            int imageSize = images.size();
            for (int k = 0; k < imageSize; k++) {

                AuctionCollectionInfoEntity collectionImgEntity = new AuctionCollectionInfoEntity();
                collectionImgEntity.setType(2);
                AuctionCollectionInfoEntity.CollectionImg collectionImg = new AuctionCollectionInfoEntity.CollectionImg();
                collectionImg.setImage(images.get(k));
                // k is the index into getPhotos(); onImageClick maps it to the photo's place in
                // the preview list.
                collectionImg.setPosition(k);
                collectionImgEntity.setCollectionImg(collectionImg);

                mEntities.add(collectionImgEntity);
            }
        }


        // The load-more row is added after the photo rows so it sits below the last visible photo.
        if (isLoadMore && displayLoadMore) {//需要显示加载更多

            AuctionCollectionInfoEntity collectionLoadMoreEntity = new AuctionCollectionInfoEntity();
            collectionLoadMoreEntity.setType(3);

            mEntities.add(collectionLoadMoreEntity);
        }

        //5.有可能显示同拍品item

        if (!mFromSuccess) {//来自竞拍成功页面不显示同拍品

            // Lots from the same auction; the row is added only when the list is non-empty.
            ArrayList<Auction> collections = collectionInfo.getCollections();
            if (collections != null && !collections.isEmpty()) {

                AuctionCollectionInfoEntity sameAuctionInfoEntity = new AuctionCollectionInfoEntity();
                sameAuctionInfoEntity.setType(4);
                sameAuctionInfoEntity.setCollections(collections);

                mEntities.add(sameAuctionInfoEntity);
            }
        }
        // The current id is passed again because a response can change it, and
        // notifyDataSetChanged redraws from the refilled list.
        mAdapter.setCurrentCollectId(mCollectionId);
        mAdapter.notifyDataSetChanged();


        // Keeps the floating bar text in step with the lot just shown.
        floatLayoutDisplay();
    }


    private void floatLayoutDisplay() {

        if (mCollectionInfo != null) {
            mNameTv.setText(mCollectionInfo.getName() + "");
            // Bid and value are shown with a yen sign prefix, e.g. bid 500 gives "¥500".
            mBidPriceTv.setText("¥" + mCollectionInfo.getBid());
            mValueTv.setText("¥" + mCollectionInfo.getValue());
        }
    }

    /**
     * Called when a row view is recycled; only the top and photo holders carry images, so only
     * those are cleared.
     */
    @Override
    public void onMovedToScrapHeap(View view) {

        if (view != null) {

            Object object = view.getTag();

            if (object instanceof AuctionCollectionInfoAdapter.ViewHolderTop) {


                AuctionCollectionInfoAdapter.ViewHolderTop holderTop = (AuctionCollectionInfoAdapter.ViewHolderTop) object;

                if (holderTop != null && holderTop.topImg.getDrawable() != null) {
                    // Detaching the drawable callback and clearing the image drops the row's hold
                    // on the old picture before the view is reused.
                    holderTop.topImg.getDrawable().setCallback(null);
                    holderTop.topImg.setImageResource(0);
                }

            } else if (object instanceof AuctionCollectionInfoAdapter.ViewHolderImg) {


                AuctionCollectionInfoAdapter.ViewHolderImg holderImg = (AuctionCollectionInfoAdapter.ViewHolderImg) object;

                if (holderImg != null && holderImg.descImg.getDrawable() != null) {
                    holderImg.descImg.getDrawable().setCallback(null);
                    holderImg.descImg.setImageResource(0);
                }
            }

        }
    }

    @Override
    public void onLoadMore() {

        //处理点击加载更多
        if (mCollectionInfo != null) {

            // Clearing the flag and rebuilding from the cached info shows all photos without a new
            // network request.
            mCollectionInfo.setDisplayLoadMore(false);
            handleAuctionCollectionInfo(mCollectionInfo);
        }
    }

    @Override
    public void onImageClick(int position) {

        LogUtils.i(TAG, "细节展示图片被点击位置->" + position);
        // The preview gets every distinct photo URL, not only the five shown, so the position is
        // mapped to the clicked photo's place in that set.
        ArrayList<String> imageList = getImages();
        if (imageList != null) {
            // Example: photo URLs [a, b, a, c] and a click at position 3 (c) gives the preview
            // list [a, b, c] and position 2; a click at position 2 (a) maps to 0, the first
            // occurrence.
            position = imageList.indexOf(mCollectionInfo.getPhotos().get(position).getPhoto());
        }
        launchPreviewActivity(imageList, position);
    }


    private void launchPreviewActivity(ArrayList<String> imageList, int position) {

        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("selected_path_extra", imageList);
        intent.putExtra("position_extra", position);
        // The preview opens read-only, without a delete option.
        intent.putExtra("show_del", false);
        startActivity(intent);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    private ArrayList<String> getImages() {

        // Returns null when no lot is loaded or it has no photos.
        ArrayList<String> imageList = null;

        if (mCollectionInfo != null) {

            List<Image> images = mCollectionInfo.getPhotos();
            if (images != null && !images.isEmpty()) {

                imageList = new ArrayList<String>();
                for (Image image : images) {

                    String imageUrl = image.getPhoto();
                    // Duplicates are skipped, keeping the order of first occurrence, which
                    // onImageClick relies on to find the index.
                    if (!imageList.contains(imageUrl)) {

                        imageList.add(imageUrl);
                    }
                }
            }
        }

        return imageList;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        // Reloads the lot currently shown, which may differ from the one the activity was opened
        // with.
        getAuctionCollectionInfo(mCollectionId);
    }

    @Override
    public void onSameAuctionClick(String collectionId) {

        LogUtils.i(TAG, "同场拍品被点击 collectionId->" + collectionId);

        // The chosen lot replaces the current content in this same activity; no new screen is
        // opened.
        getAuctionCollectionInfo(collectionId);
    }
}

/*
 * Shows one collection's details as a pull-to-refresh list of typed rows, built from a
 * collection-info response, with a floating name and price bar, a contact and focus bar, and a buy
 * button. onResume and every pull or reload post a collection-info request; the response comes
 * back through onRequestCompleteListener, and handleCollectionInfo turns it into rows in the list
 * the adapter shares. The same listener handles the focus-toggle and create-node requests, told
 * apart by their Api code. mCollectionInfo stays null until the first response arrives, and most
 * click and share handlers check it before they use it. Editing returns through onActivityResult
 * with request code 1019.
 */
package com.calberia.cangjiaquan.activity.collection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.activity.circle.SingleChatActivity;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.adapter.CollectionInfoAdapter;
import com.calberia.cangjiaquan.album.PreviewActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Circle;
import com.calberia.cangjiaquan.entity.CollectionInfo;
import com.calberia.cangjiaquan.entity.CollectionInfoEntity;
import com.calberia.cangjiaquan.entity.Image;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.entity.User;
import com.calberia.cangjiaquan.fragment.CollectionListFragment;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.ActivitiesManager;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.ShareUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.calberia.cangjiaquan.view.CollectionDetailPopupWindow;
import com.calberia.cangjiaquan.view.ShareDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the listener for clicks, network results, view recycling, the adapter's
 * load-more and image clicks, pull-to-refresh and the share dialog, so every callback for this
 * screen lands in this class.
 */
public class CollectionDetailActivity extends BaseFragmengActivity implements View.OnClickListener,
		RequestCompleteListener<BaseEntity>, AbsListView.RecyclerListener,
		CollectionInfoAdapter.LoadMoreListener, PullToRefreshBase.OnRefreshListener<ListView>,
		CollectionInfoAdapter.OnImageClickListener, ShareDialog.ShareListener {
	private static final String TAG = "CollectionDetailActivity";
	private ImageView backIv;
	// 标题栏
	private View mTitleBar;
	private TextView titleTv;
	// 右上角更多
	private RelativeLayout mMoreLayout;
	// listview
	private PullToRefreshListView mListView;
	private CollectionInfoAdapter mAdapter;

	/**
	 * The same list instance is handed to the adapter in initDisplay, so handleCollectionInfo
	 * edits it in place and then calls notifyDataSetChanged rather than replacing it.
	 */
	private ArrayList<CollectionInfoEntity> mEntities = new ArrayList<CollectionInfoEntity>();
	// 浮动布局
	private LinearLayout mFloatLayout;
	private TextView mNameTv;
	private TextView mPriceTv;
	private TextView mFloatFixedPriceLabelTv;
	private TextView mFloatFixedPriceTv;

	// 联系藏家，关注藏品布局
	private View mContactFocusLayout;
	private TextView mContactTv;
	private TextView mFocusTv;
	private TextView mBuyTv;
	
	// 群聊，转发
	private LinearLayout mChatLayout;
    private LinearLayout mRelayLayout;
    
    /**
     * Built lazily on the first share request and then reused for every later one.
     */
    private ShareDialog mShareDialog;
    
    /**
     * Last collection-info response, or null until the first one arrives; the float bar, focus
     * state, buy button, sharing and chat all read from it.
     */
    private CollectionInfo mCollectionInfo;

	/**
	 * Starts empty and is replaced in initData by the "collection_id" extra that startActivity
	 * writes.
	 */
	private String mCollectionId = "";

	/**
	 * Callers pass the collection id under the "collection_id" key, which is the key initData
	 * reads back.
	 */
	public static void startActivity(Context context, String collectionId) {
		Intent intent = new Intent(context, CollectionDetailActivity.class);
		intent.putExtra("collection_id", collectionId);
		context.startActivity(intent);
	}

	/**
	 * Views are looked up before the intent is read, and listeners are set only once the views
	 * exist; the adapter is attached last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_detail);
		initViews();
		initData();
		setListeners();
		// 设置适配器
		initDisplay();
	}

	/**
	 * Loading here rather than in onCreate means the details are fetched again every time the
	 * screen comes back into view, for example after returning from chat or the buy screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getCollectionInfo();
	}

	private void initViews() {
		mTitleBar = findViewById(R.id.title_bar);

		backIv = (ImageView) findViewById(R.id.left_img);

		titleTv = (TextView) findViewById(R.id.title_tv);
		backIv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.collection_detail);

		mMoreLayout = (RelativeLayout) findViewById(R.id.more_layout);
		mMoreLayout.setVisibility(View.VISIBLE);

		mListView = (PullToRefreshListView) findViewById(R.id.list_view);

		mChatLayout = (LinearLayout) findViewById(R.id.chat_layout);
		mRelayLayout = (LinearLayout) findViewById(R.id.relay_layout);
		mFloatLayout = (LinearLayout) findViewById(R.id.float_layout);
		mFloatLayout.setVisibility(View.GONE);
		
		mNameTv = (TextView) findViewById(R.id.name_tv);
		mPriceTv = (TextView) findViewById(R.id.price_tv);
		mFloatFixedPriceLabelTv = (TextView)findViewById(R.id.float_fixed_price_label_tv);
		mFloatFixedPriceTv = (TextView)findViewById(R.id.float_fixed_price_tv);

		mContactFocusLayout = findViewById(R.id.contact_focus_layout);
		mContactTv = (TextView) findViewById(R.id.contact_tv);
		mFocusTv = (TextView) findViewById(R.id.focus_tv);
		mBuyTv = (TextView)findViewById(R.id.buy_tv);
	}

	// 获取intent需要携带的参数
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mCollectionId = intent.getStringExtra("collection_id");
			LogUtils.i(TAG, "mCollectionId->" + mCollectionId);
			// finish() does not return, so the rest of onCreate still runs for a missing id;
			// Android skips onResume for an activity that is finished during onCreate.
			if (CommonUtils.isNull(mCollectionId)) {
				finish();
			}
		}
	}

	private void setListeners() {
		backIv.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
		mMoreLayout.setOnClickListener(this);
		mChatLayout.setOnClickListener(this);
		mRelayLayout.setOnClickListener(this);

		mContactTv.setOnClickListener(this);
		mFocusTv.setOnClickListener(this);
		mListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			// The float bar switches only after info has loaded. Once the first visible position
			// reaches 2 it is shown; at 0 or 1 it is hidden again.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				LogUtils.i(TAG, "firstVisibleItem->" + firstVisibleItem);
				if(mCollectionInfo != null){
					if(firstVisibleItem >= 2){
						LogUtils.i(TAG, "第一项不可见了");
						mFloatLayout.setVisibility(View.VISIBLE);
					} else {
						LogUtils.i(TAG, "第一项可见");
						mFloatLayout.setVisibility(View.GONE);
					}
				}
			}
		});
		mBuyTv.setOnClickListener(this);
	}

	/**
	 * The adapter's load-more and image-click callbacks route back here to onLoadMore and
	 * onImageClick, and the recycler listener lets onMovedToScrapHeap release images from rows
	 * that scroll away.
	 */
	private void initDisplay() {
		mAdapter = new CollectionInfoAdapter(this, mEntities);
		mListView.setAdapter(mAdapter);
		mListView.getRefreshableView().setRecyclerListener(this);
		mAdapter.setOnLoadMoreListener(this);
		mAdapter.setOnImageClickListener(this);
	}

	/**
	 * Passing this activity as both context and listener makes the response arrive in
	 * onRequestCompleteListener, or the failure in onRequestFailListener, under
	 * Api.API_COLLECTION_INFO.
	 */
	private void getCollectionInfo() {
		AjaxParams params = ParamsUtils.getCollectionInfoParams(this,
				mCollectionId);
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_COLLECTION_INFO, params,
				RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy_tv:
			buyNow();
			break;
		// Only logs; the chat row has no further action here.
		case R.id.chat_layout:// 群聊
			LogUtils.i(TAG, "群聊");
			break;
		case R.id.relay_layout:// 转发
			LogUtils.i(TAG, "转发");
			showShareLayout();
			break;
		case R.id.contact_tv:
			LogUtils.i(TAG, "联系藏家");
			handleContactClick();
			break;
		case R.id.focus_tv:
			LogUtils.i(TAG, "收藏藏品");
			hanldeFocusClick();
			break;
		case R.id.left_img:// 返回
			onBackPressed();
			break;
		case R.id.more_layout:// 更多操作
			handleMoreClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// Called before any check so the pull-to-refresh spinner stops for every kind of response,
		// including focus and create-node results and ones that are not a Response.
		mListView.onRefreshComplete();
		if (entity != null && entity instanceof Response) {
			Response response = (Response) entity;
			Object object = response.getResult();
			switch (whichRequest) {
			case Api.API_COLLECTION_INFO:
				// An info response whose result is not a CollectionInfo is ignored, and the list
				// keeps its current rows.
				if (object instanceof CollectionInfo) {
					CollectionInfo collectionInfo = (CollectionInfo) object;
					handleCollectionInfo(collectionInfo);
				}
				break;
			case Api.API_COLLECTION_FOCUS:// 关注藏品
				handleFocusBack(response);
				break;
			case Api.API_CREATE_NODE:// 云聊
				createNodeBack(response);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable error, int errorNo,
			String strMsg, int whichRequest) {
		mListView.onRefreshComplete();
		switch (whichRequest) {
		case Api.API_COLLECTION_INFO:
		case Api.API_COLLECTION_FOCUS:// 关注藏品
		case Api.API_CREATE_NODE:// 云聊
			// Concatenating with "" turns a null message into the text "null" rather than passing
			// null to the toast.
			ToastUtils.displayToast(this, ""+strMsg);
			break;
		default:
			break;
		}
	}

	// 处理藏品数据，并显示
	private void handleCollectionInfo(CollectionInfo collectionInfo) {
		// Rebuilds the row list from scratch on each call, in a fixed order: top, description,
		// images, optional load-more, optional focus users, optional circle header and circles.
		// The type numbers 0 to 6 are the values the adapter receives, one per row kind.
		if (collectionInfo != null) {
			mCollectionInfo = collectionInfo;
			if (mEntities != null) {
				mEntities.clear();
			}
			LogUtils.i(TAG, "collectionInfo->" + collectionInfo);
			// 封顶数据
			CollectionInfoEntity topEntity = new CollectionInfoEntity();
			topEntity.setType(0);
			CollectionInfoEntity.CollectionTop top = new CollectionInfoEntity.CollectionTop();
			top.setCollection_id(collectionInfo.getCollection_id());
			top.setName(collectionInfo.getName());
			top.setPhoto(collectionInfo.getPhoto());
			top.setPrice(collectionInfo.getPrice());
			top.setFixed_price(collectionInfo.getFixed_price());
			top.setIs_fixed_price(collectionInfo.getIs_fixed_price());
			topEntity.setCollectionTop(top);
			mEntities.add(topEntity);
			// 描述文字
			CollectionInfoEntity descEntity = new CollectionInfoEntity();
			descEntity.setType(1);
			CollectionInfoEntity.CollectionDesc desc = new CollectionInfoEntity.CollectionDesc();
			desc.setDesc(collectionInfo.getDesc());
			descEntity.setCollectionDesc(desc);
			mEntities.add(descEntity);
			// 图片
			boolean isDisplayLoadMore = collectionInfo.isDisplayLoadMore();
			List<Image> images = collectionInfo.getImages();
			boolean isDisplayMore = false;
			// Example: with 8 images and isDisplayLoadMore true, only images 0 to 4 become rows
			// and a type 3 load-more row follows them. With 5 images or fewer, no load-more row is
			// added whatever the flag says.
			if(images != null && images.size() > 5){
				isDisplayMore = true;
			}
			//显示加载更多
			if(isDisplayMore && isDisplayLoadMore){
				// subList is a view over the response's list; it is only read here, never changed.
				images = images.subList(0, 5);
			}
			if (images != null) {
				int size = images.size();
				for(int i = 0; i < size; i++){
					CollectionInfoEntity entity = new CollectionInfoEntity();
					entity.setType(2);
					CollectionInfoEntity.CollectionImg img = new CollectionInfoEntity.CollectionImg();
					img.setImage(images.get(i));
					// The position is the index in the image list, which onImageClick later maps
					// to the preview start index.
					img.setPosition(i);
					entity.setCollectionImg(img);
					mEntities.add(entity);
				}
			}
			// 加载更多
			if(isDisplayMore && isDisplayLoadMore){
				CollectionInfoEntity imgEntity = new CollectionInfoEntity();
				imgEntity.setType(3);
				mEntities.add(imgEntity);
			}
			// 关注藏品
			ArrayList<User> focusUsers = collectionInfo.getFocus_users();
			// The focus-users row appears only when the list has at least one user; null and empty
			// both skip it.
			if(focusUsers != null && !focusUsers.isEmpty()){
				CollectionInfoEntity focusEntity = new CollectionInfoEntity();
				focusEntity.setType(4);
				CollectionInfoEntity.FocusUsers focusEneity = new CollectionInfoEntity.FocusUsers();
				focusEneity.setFocus(collectionInfo.getFocus());
				focusEneity.setFocusUsers(collectionInfo.getFocus_users());
				focusEntity.setFocusUsers(focusEneity);
				mEntities.add(focusEntity);
			}
			//显示标签
			ArrayList<Circle> circles = collectionInfo.getCircles();
			// One type 5 header row comes first, then one type 6 row for each circle; for example,
			// two circles add three rows.
			if(circles != null && !circles.isEmpty()){
				CollectionInfoEntity circleLab = new CollectionInfoEntity();
				circleLab.setType(5);
				mEntities.add(circleLab);
				for(Circle circle : circles){
					CollectionInfoEntity cirEntity = new CollectionInfoEntity();
					cirEntity.setType(6);
					cirEntity.setCircle(circle);
					mEntities.add(cirEntity);
				}
			}
			
			// The adapter gets the id from the response, not from the intent, and a blank id
			// leaves the adapter's previous value in place.
			String collection_id = mCollectionInfo.getCollection_id();
			if(!CommonUtils.isNull(collection_id)){
				mAdapter.setCollectionId(collection_id);
			}
			// The three display helpers that follow read mCollectionInfo, which was assigned at
			// the top of this method.
			mAdapter.notifyDataSetChanged();
			// 悬浮窗口显示
			floatLayoutDisplay();
			// 是否显示联系藏家，关注藏品布局
			contactFocusDiplay();
			// 立即购买按钮
			buyNowDisplay();
		}
	}

	// 是否显示联系藏家，关注藏品布局
	private void contactFocusDiplay() {
		// The bar is hidden when the logged-in user owns the collection. Otherwise the focus
		// button shows the selected "已关注" state only when has_focus is exactly "1".
		String hasFocus = mCollectionInfo.getHas_focus();
		String owner = mCollectionInfo.getOwner();
		String userId = Preferences.getUserId(this);
		LogUtils.i(TAG, "owner,currentUserId->" + owner + "," + userId);
		if (!CommonUtils.isNull(userId) && userId.equals(owner)) {
			mContactFocusLayout.setVisibility(View.GONE);
		} else {
			mContactFocusLayout.setVisibility(View.VISIBLE);
			if (!CommonUtils.isNull(hasFocus) && "1".equals(hasFocus)) {
				mFocusTv.setSelected(true);
				mFocusTv.setText("已关注");
			} else {
				mFocusTv.setSelected(false);
				mFocusTv.setText("关注藏品");
			}
		}
	}
	
	/**
	 * A fixed price that is null or not numeric throws inside parseFloat, is caught, and leaves 0,
	 * which hides the button. For example, "120.00" parses to 120 and the button shows, while "0"
	 * hides it.
	 */
	private void buyNowDisplay(){
		String fixedPrice = mCollectionInfo.getFixed_price();
		float fixedPx = 0f;
		try {
			fixedPx = Float.parseFloat(fixedPrice);
		} catch (Exception e) {
		}
		if(fixedPx > 0f){
			mBuyTv.setVisibility(View.VISIBLE);
		}else{
			mBuyTv.setVisibility(View.GONE);
		}
		
		// Only is_fixed_price "0" greys the button and disables it; null or any other value gives
		// the red selector and leaves it enabled.
		String isFixedPrice = mCollectionInfo.getIs_fixed_price();
		if(!CommonUtils.isNull(isFixedPrice) && "0".equals(isFixedPrice)){
			mBuyTv.setBackgroundColor(Color.parseColor("#999999"));
			mBuyTv.setEnabled(false);
		}else{
			mBuyTv.setBackgroundResource(R.drawable.red_selector);
			mBuyTv.setEnabled(true);
		}
	}

	// 处理关注藏品事件的返回
	private void handleFocusBack(Response response) {
		// has_focus still holds the value from before the request, so "1" here means the request
		// just cancelled the focus. Either way, a refresh broadcast is sent for
		// CollectionListFragment, and the reload at the end brings the button back in line with
		// the server.
		String hasFocus = mCollectionInfo.getHas_focus();
		if (!CommonUtils.isNull(hasFocus) && "1".equals(hasFocus)) {
			// 取消关注
			CommonUtils.sendRefreshDataBroadcast(this, CollectionListFragment.class.getSimpleName());
		} else {
			// Selecting the button right away shows the new focus before the reload's response
			// arrives.
			mFocusTv.setSelected(true);
			mFocusTv.setText("已关注");
			CommonUtils.sendRefreshDataBroadcast(this, CollectionListFragment.class.getSimpleName());
		}
		// 重新请求详情数据
		onRefresh(mListView);
	}

	// 关注藏品
	private void hanldeFocusClick() {
		// Toggles the focus: type "2" is sent when has_focus is "1", and "1" in every other case,
		// including null. The id sent is the one from the intent.
		String hasFocus = mCollectionInfo.getHas_focus();
		String type = "";
		if (!CommonUtils.isNull(hasFocus) && "1".equals(hasFocus)) {
			type = "2";
		} else {
			type = "1";
		}
		AjaxParams params = ParamsUtils.getCollectionFocusParams(mCollectionId,
				type);
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_COLLECTION_FOCUS, params,
				RequestMethod.POST);
		requestUtils.getData();
	}

	// 联系藏家，进入单聊
	private void handleContactClick() {
		launchCircleChat();
	}

	// 创建节点，发起云聊
	private void createNode() {
		// Sends the current user id and the owner id; a null owner becomes the text "null" through
		// the concatenation.
		if (mCollectionInfo != null) {
			String currentUserId = Preferences.getUserId(this);
			AjaxParams params = ParamsUtils.getCreateNodeParams(currentUserId,
					mCollectionInfo.getOwner() + "");
			RequestUtils requestUtils = new RequestUtils(this, this,
					Api.API_CREATE_NODE, params,
					RequestMethod.POST);
			requestUtils.getData();
		}
	}

	// 悬浮窗口显示
	private void floatLayoutDisplay() {
		// The price is always shown with a "¥" prefix.
		if (mCollectionInfo != null) {
			mNameTv.setText(mCollectionInfo.getName() + "");
			mPriceTv.setText("¥" + mCollectionInfo.getPrice());
			
			// Uses the same parse as buyNowDisplay, so a fixed price that is null or not numeric
			// counts as 0.
			String fixedPrice = mCollectionInfo.getFixed_price();
			float fixedPx = 0f;
			try {
				fixedPx = Float.parseFloat(fixedPrice);
			} catch (Exception e) {
			}
			if(fixedPx > 0f){
				mFloatFixedPriceLabelTv.setVisibility(View.VISIBLE);
				mFloatFixedPriceTv.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the space of the fixed-price views, so the
				// bar's layout does not shift between collections.
				mFloatFixedPriceLabelTv.setVisibility(View.INVISIBLE);
				mFloatFixedPriceTv.setVisibility(View.INVISIBLE);
			}
			
			// The text is set even while the views are hidden, so a null fixed price shows as
			// "¥null".
			mFloatFixedPriceTv.setText("¥"+fixedPrice);
		}
	}

	/**
	 * When a row goes to the recycle heap, its image view's drawable has its callback cleared and
	 * the image is reset to resource 0, which drops the reference to the loaded bitmap. Only the
	 * top, image and circle holder types are handled; other rows and null views are left as they
	 * are.
	 */
	@Override
	public void onMovedToScrapHeap(View view) {
		if (view != null) {
			Object object = view.getTag();
			if (object instanceof CollectionInfoAdapter.ViewHolderTop) {
				CollectionInfoAdapter.ViewHolderTop holder = (CollectionInfoAdapter.ViewHolderTop) object;
				if (holder.topImg != null
						&& holder.topImg.getDrawable() != null) {
					holder.topImg.getDrawable().setCallback(null);
					holder.topImg.setImageResource(0);
				}
			} else if (object instanceof CollectionInfoAdapter.ViewHolderImg) {
				CollectionInfoAdapter.ViewHolderImg holder = (CollectionInfoAdapter.ViewHolderImg) object;
				if (holder.descImg != null
						&& holder.descImg.getDrawable() != null) {
					holder.descImg.getDrawable().setCallback(null);
					holder.descImg.setImageResource(0);
				}
			} else if (object instanceof CollectionInfoAdapter.ViewHolderCircle) {
				CollectionInfoAdapter.ViewHolderCircle holder = (CollectionInfoAdapter.ViewHolderCircle) object;
				if (holder.circleImg != null
						&& holder.circleImg.getDrawable() != null) {
					holder.circleImg.getDrawable().setCallback(null);
					holder.circleImg.setImageResource(0);
				}
			}
		}
	}

	/**
	 * Rebuilds from the cached info instead of fetching again. With the flag off, the five-image
	 * limit no longer applies, so every image gets a row and the load-more row goes away.
	 */
	@Override
	public void onLoadMore() {
		if(mCollectionInfo != null){
			mCollectionInfo.setDisplayLoadMore(false);
			handleCollectionInfo(mCollectionInfo);
		}
	}

	/**
	 * A pull does not touch the current rows; they are replaced when the new response reaches
	 * handleCollectionInfo.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getCollectionInfo();
	}

	/**
	 * The adapter reports the position stored in the image row, which is an index into the
	 * response's image list; it is turned into an index into the de-duplicated URL list that the
	 * preview gets.
	 */
	@Override
	public void onImageClick(int position) {
		LogUtils.i(TAG, "细节展示图片被点击位置->"+position);
		ArrayList<String> images = getImages();
		if(images != null){
			// Example: photos [a, b, a, c] give the URLs [a, b, c], so a click at position 3
			// (photo c) opens the preview at index 2. When getImages returns null, the position is
			// passed through unchanged.
			position = images.indexOf(mCollectionInfo.getImages().get(position).getPhoto());
		}
		launchPreviewActivity(images,position);
	}
	
	/**
	 * The preview gets the URL list, a start index, and show_del set to false.
	 */
	private void launchPreviewActivity(ArrayList<String> images,int position){
		Intent intent = new Intent(this, PreviewActivity.class);
		intent.putExtra("selected_path_extra", images);
		intent.putExtra("position_extra", position);
		intent.putExtra("show_del", false);
		startActivity(intent);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}
	
	/**
	 * Returns null when there is no info or the image list is null or empty; otherwise it returns
	 * the photo URLs in order, keeping only the first copy of each.
	 */
	private ArrayList<String> getImages(){
		ArrayList<String> images = null;
		if(mCollectionInfo != null){
			List<Image> imgs = mCollectionInfo.getImages();
			if(imgs != null && !imgs.isEmpty()){
				images = new ArrayList<String>();
				for(Image image : imgs){
					String url = image.getPhoto();
					// contains makes each check a linear search, so building the list grows with
					// the square of the image count.
					if(!images.contains(url)){
						images.add(url);
					}
				}
			}
		}
		return images;
	}
	
	/**
	 * Ownership is worked out the same way as in contactFocusDiplay, and the popup is told whether
	 * the current user is the owner. The menu positions handled are 1 for home, 2 for edit and 3
	 * for share; any other position does nothing.
	 */
	private void handleMoreClick(){
		if(mCollectionInfo != null){
			String ownerId = mCollectionInfo.getOwner();
			String currentUserId = Preferences.getUserId(this);
			boolean isOwner = (!CommonUtils.isNull(currentUserId) 
					&& currentUserId.equals(ownerId));
			CollectionDetailPopupWindow popup = new CollectionDetailPopupWindow(this, isOwner);
			popup.setOnMenuClickListener(new CollectionDetailPopupWindow.OnMenuClickListener() {
				
				@Override
				public void onMenuClick(int position) {
					switch (position) {
					case 1:// 首页
						// Calls popExceptActivity with MainActivity to go back to the home screen.
						ActivitiesManager.getInstance().popExceptActivity(MainActivity.class);
						break;
					case 2:// 编辑
						if(!CommonUtils.isNull(mCollectionId)){
							// Request code 1019 is the value onActivityResult matches to handle
							// the edit result.
							CollectionUploadActivity.startActivityForResult(
									1019, 
									CollectionDetailActivity.this, 
									mCollectionId);
						}
						break;
					case 3:// 分享
						showShareLayout();
						break;
					default:
						break;
					}
				}
			});
			popup.showAsDropDown(mMoreLayout);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored here, but every result is still passed on to
		// super so fragments receive it.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 1019:
				handleEditCollectionBack(data);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showShareLayout() {
		// Creating the dialog only once keeps the same instance and listener across share taps.
		if(mShareDialog == null){
			mShareDialog = new ShareDialog(this);
			mShareDialog.setShareListener(this);
		}
		mShareDialog.show();
	}
	
	/**
	 * Loads the cover photo with Universal Image Loader under a progress dialog. Each terminal
	 * callback, whether failed, complete or cancelled, calls dismiss() and then shares the
	 * collection's web page to WeChat, with the bitmap only on success and null otherwise, so the
	 * share goes ahead even without a thumbnail.
	 */
	@Override
	public void onShareWx() {
		if(mCollectionInfo == null){
			return;
		}
		showProgressDialog();
		ImageLoader.getInstance().loadImage(mCollectionInfo.getPhoto(), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// On failure the share goes ahead with no bitmap, using the same URL, name and
				// description as the success path.
				dismiss();
				ShareUtils.shareWebPage(ShareUtils.ShareType.SHARE_TYPE_WX, 
						CollectionDetailActivity.this, 
						null, 
						mCollectionInfo.getUrl(), 
						"" + mCollectionInfo.getName(), 
									"" + mCollectionInfo.getDesc());
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				dismiss();
				ShareUtils.shareWebPage(ShareUtils.ShareType.SHARE_TYPE_WX, 
						CollectionDetailActivity.this, 
						loadedImage, 
						"" + mCollectionInfo.getUrl(), 
						"" + mCollectionInfo.getName(), 
									"" + mCollectionInfo.getDesc());
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				dismiss();
				ShareUtils.shareWebPage(ShareUtils.ShareType.SHARE_TYPE_WX, 
						CollectionDetailActivity.this, 
						null, 
						mCollectionInfo.getUrl(), 
						"" + mCollectionInfo.getName(), 
									"" + mCollectionInfo.getDesc());
			}
		});
	}
	/**
	 * Works like onShareWx but shares with the WeChat friends share type; as there, the bitmap is
	 * passed only when loading succeeded.
	 */
	@Override
	public void onShareWxCircle() {
		if(mCollectionInfo == null){
			return;
		}
		showProgressDialog();
		ImageLoader.getInstance().loadImage(mCollectionInfo.getPhoto(), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						dismiss();
						ShareUtils.shareWebPage(ShareUtils.ShareType.SHARE_TYPE_WX_FRIENDS, 
								CollectionDetailActivity.this, 
								null, 
								mCollectionInfo.getUrl(), 
								"" + mCollectionInfo.getName(), 
										"" + mCollectionInfo.getDesc());
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						dismiss();
						ShareUtils.shareWebPage(ShareUtils.ShareType.SHARE_TYPE_WX_FRIENDS, 
								CollectionDetailActivity.this, 
								loadedImage, 
								mCollectionInfo.getUrl(), 
								"" + mCollectionInfo.getName(), 
										"" + mCollectionInfo.getDesc());
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						dismiss();
						ShareUtils.shareWebPage(ShareUtils.ShareType.SHARE_TYPE_WX_FRIENDS, 
								CollectionDetailActivity.this, 
								null, 
								mCollectionInfo.getUrl(), 
								"" + mCollectionInfo.getName(), 
										"" + mCollectionInfo.getDesc());
					}
				});
	}
	
	/**
	 * The upload screen returns an action extra: "collection_action_del" closes this screen,
	 * "collection_action_edit" reloads it, and any other value or null data does nothing.
	 */
	private void handleEditCollectionBack(Intent data) {
		if (data != null) {
			String action = data.getStringExtra("extra_collection_action");
			if ("collection_action_del".equals(action)) {
				finish();
			} else if("collection_action_edit".equals(action)){
				//重新请求详情页数据
				onRefresh(mListView);
			}
		}
	}
	
	private void createNodeBack(Response response){
		String nodeId = response.getNode();
		if(!CommonUtils.isNull(nodeId)){
			
		}
	}
	
	/**
	 * Opens a one-to-one chat titled with the owner's name, which becomes "null" if it is missing,
	 * and passes the owner's phone; nothing happens before info has loaded.
	 */
	private void launchCircleChat() {
		if(mCollectionInfo != null){
			Intent intent = new Intent(this, SingleChatActivity.class);
			intent.putExtra("title_extra", ""+mCollectionInfo.getOwner_name());
			intent.putExtra("phone_extra", mCollectionInfo.getPhone());
			startActivity(intent);
		}
	}
	
	/**
	 * The order screen gets the id from the loaded info rather than from the intent; nothing
	 * happens before info has loaded.
	 */
	private void buyNow(){
		if(mCollectionInfo != null){
			String collectionID = mCollectionInfo.getCollection_id();
			FixedPriceMakeSureOrderDetailAcitvity.startActivity(this, collectionID);
		}
	}
	
}

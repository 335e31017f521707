/*
 * An auction-room screen that shows the photos of the lots in a pager, the current lot's name and
 * top price, and a chat list that mixes chat lines, bids, lot announcements and host messages.
 * onCreate sends three POST requests: lot photos, one page of history, and current status. Their
 * results come back through onRequestCompleteListener and are routed by request id. After the
 * first history response or failure, or the first send or bid tap, initChat subscribes to the
 * auction's chat node. Live pushes then reach messageDeal, are turned into ChatEntity items and
 * are posted to handlers created on the main thread, which append them to mEntities, the list
 * shared with ChatAdapter. mMaxPrice and mPerAddMinus are set by the price handlers and read by
 * the minus button.
 */
package com.calberia.cangjiaquan.activity.auction;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.adapter.ChatAdapter;
import com.calberia.cangjiaquan.entity.Auction;
import com.calberia.cangjiaquan.entity.AuctionCollection;
import com.calberia.cangjiaquan.entity.AuctionHistoryMessageEntity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.ChatEntity;
import com.calberia.cangjiaquan.entity.CollectionPhoto;
import com.calberia.cangjiaquan.entity.GetCurrentStatus;
import com.calberia.cangjiaquan.entity.Image;
import com.calberia.cangjiaquan.entity.Login;
import com.calberia.cangjiaquan.entity.ReceiveMessage;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.entity.SendMessage;
import com.calberia.cangjiaquan.fragment.AuctionPhotoFragment;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.ChatUtils;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.GsonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.calberia.cangjiaquan.view.ResizeLayout;
import com.calberia.cangjiaquan.view.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

import calberia.cms.chat.TideChatManager;
import calberia.cms.view.ShowMessage;

/**
 * 拍卖会聊天
 */
public class AuctioningChatActivity extends BaseFragmengActivity implements View.OnClickListener,ShowMessage,ResizeLayout.OnResizeListener,ChatUtils.ChatInitListener,RequestCompleteListener<BaseEntity>,ViewPager.OnPageChangeListener
,PullToRefreshBase.OnRefreshListener<ListView>{
	 
	private static final String TAG = "AuctioningChatActivity";

	private ImageView mBackImg;
	private TextView mTitleTv;
	private ImageView mHelpImg;

	private TextView mNameTv;
	private LinearLayout mPriceLayout;
	private TextView mPriceTv;
	private RelativeLayout mNamePriceArrowLayout;
	private ImageView mArrowImg;

	private RelativeLayout mViewPagerLayout;

	// 是否展开ViewPager
	private boolean mIsViewPagerDisplay = true;

	// ViewPagerLayout中的控件
	private ViewPager mPicViewPager;
	private CirclePageIndicator mPageIndicator;
	private PhotoPagerAdapter mPhotoPagerAdapter;
	/**
	 * Index of the photo page on screen. picturesDisplay sets it to the last image whose state is
	 * "1", and onPageSelected updates it. launchAuctionCollectionDetail reads it to pick the
	 * collection id.
	 */
	private int mPosition = 0;
	/**
	 * handleCollectionPhotoBack replaces this whole list. PhotoPagerAdapter reads the field
	 * directly for its page count and for each page's images.
	 */
	private ArrayList<Image> mPicList = new ArrayList<Image>();
	private TextView mAllCollectionsTv;// 所有拍品TextView
	private ChatAdapter mAdapter;

	// 聊天界面
	private LinearLayout mChatLayout;
	private LinearLayout mBidLayout;
	private PullToRefreshListView mListView;
	private View mBlankLayout;
	/**
	 * The same list object that ChatAdapter displays, so every change is followed by
	 * notifyDataSetChanged. History pages are inserted at the front and live messages are appended
	 * at the end.
	 */
	private ArrayList<ChatEntity> mEntities = new ArrayList<ChatEntity>();
	/**
	 * Lowest allowed result of the minus button. It is set from the current lot's start price or
	 * from a pushed max price, and getCurrentStatusBack compares the status price against it.
	 */
	private int mMaxPrice = 0;// 当前拍品的最高价
	/**
	 * Step for the add and minus buttons. It starts at 100 and is reset by the price tiers in
	 * mMaxPriceHandler and mPriceHander.
	 */
	private int mPerAddMinus = 100;// 每次加减钱数
	// 发布消息
	private LinearLayout mChatShareBidLayout;
	private LinearLayout mSendLayout;
	private EditText mContentEdit;
	private Button mSendBtn;
	// 竞价
	private LinearLayout mBidNowLayout;
	private TextView mMinusTv;
	private EditText mPriceEdit;
	private TextView mAddTv;
	private Button mBidNowBtn;

	/**
	 * Keeps the screen bright while the activity is in the foreground. It is acquired in onResume
	 * and released in onPause, so every acquire has a matching release.
	 */
	private PowerManager.WakeLock mWakeLock;

	private ResizeLayout mRootLayout;// 根布局

	// top layout部分
	private LinearLayout mTopLayout;

	private TextView mPictureDetailTv;

	// action id
	private String mAuctionId;
	private Auction mAuction;
	private String mAuctionName;

	private ChatUtils mChatUtils;
	private TideChatManager mChatManager;
	private String mJid;
	// 用户信息
	private String mUserId;
	private String mAccount;// 手机号
	private String mPassword;// 密码

	/**
	 * Time of the last separator inserted for a live message. It starts at 0, so the first live
	 * message always gets a time row.
	 */
	private long mCurrentTime = 0;// 记录当前时间
	
	/**
	 * Page value sent with each history request. The first request sends "-1", and each history
	 * response replaces it with the page that response reports.
	 */
	private int mPage = -1;
	private int mTotal = 0;
	/**
	 * Guards initChat so that history callbacks start the chat only once. send and bid also set it
	 * before they call initChat themselves.
	 */
	private boolean mSubMessage = false;
	/**
	 * Only the first history load scrolls the list to the bottom.
	 */
	private boolean mIsFirstIn = true;
	
	/**
	 * 收到聊天消息时发给 mHandler 的 what 值
	 */
	private static final int CHAT_RECEIVE_MESSAGE = 2;

	/**
	 * The lot now being auctioned. Its collection id goes into every outgoing chat message and
	 * bid. A type "2" lot push or a current-status response with a higher price sets it.
	 */
	private AuctionCollection mCurrentCollection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before the requests because they need mAuctionId, and their callbacks
		// touch views that init looks up. Each response is handled on its own, by request id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auctioning_chat);

		init();
		getCollectionPhoto();
		getHistoryMessage();
		getCurrentStatus();
	}

	/**
	 * Reads the auction from the "auction" extra; its jid is the chat node used for subscribe,
	 * publish and bid. mAccount (the phone) is what live pushes are matched against to mark the
	 * user's own messages.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (null != intent) {
			mAuction = (Auction) intent.getSerializableExtra("auction");
			if(mAuction == null){
			    finish();
			    return;
			}
			mAuctionId = mAuction.getId();
			mAuctionName = mAuction.getName();
			mJid = mAuction.getJid();
		}
		mUserId = Preferences.getUserId(this);
		LogUtils.i(TAG, "获取到的userId->" + mUserId);

		mAccount = Preferences.getPhone(this);
		mPassword = Preferences.getCode(this);
		LogUtils.i(TAG, "账号,节点->" + mAccount + "," + mJid);
	}

	private void init() {
		initData();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is only created here. onResume acquires it.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Chat");

		mChatUtils = ChatUtils.getInstance(this);

		mRootLayout = (ResizeLayout) findViewById(R.id.root_layout);

		mTopLayout = (LinearLayout) findViewById(R.id.top_viewpager_layout);

		mBackImg = (ImageView) findViewById(R.id.left_img);
		mBackImg.setVisibility(View.VISIBLE);
		mBackImg.setImageResource(R.drawable.back_white);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(mAuctionName);
		mTitleTv.setTextColor(Color.parseColor("#ffffff"));

		mHelpImg = (ImageView) findViewById(R.id.right_img);
		mHelpImg.setImageResource(R.drawable.ic_rule_help);
		mHelpImg.setVisibility(View.VISIBLE);

		mNameTv = (TextView) findViewById(R.id.name_tv);
		mPriceLayout = (LinearLayout) findViewById(R.id.price_layout);
		mPriceTv = (TextView) findViewById(R.id.price_tv);
		mNamePriceArrowLayout = (RelativeLayout) findViewById(R.id.top_name_price_layout);
		mViewPagerLayout = (RelativeLayout) findViewById(R.id.viewpager_layout);
		mArrowImg = (ImageView) findViewById(R.id.arrow_img);

		// viewpager
		mPicViewPager = (ViewPager) findViewById(R.id.view_pager);
		mPageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mAllCollectionsTv = (TextView) findViewById(R.id.all_collections_tv);
		mPictureDetailTv = (TextView) findViewById(R.id.picture_detail_tv);
		mChatLayout = (LinearLayout) findViewById(R.id.chat_layout);
		mBidLayout = (LinearLayout) findViewById(R.id.bid_layout);
		mListView = (PullToRefreshListView) findViewById(R.id.list_view);
		mBlankLayout = findViewById(R.id.blank_layout);
		mChatShareBidLayout = (LinearLayout) findViewById(R.id.chat_share_bid_layout);
		mSendLayout = (LinearLayout) findViewById(R.id.send_layout);
		mContentEdit = (EditText) findViewById(R.id.content_edit);
		mSendBtn = (Button) findViewById(R.id.send_btn);
		mBidNowLayout = (LinearLayout) findViewById(R.id.bid_now_layout);
		mMinusTv = (TextView) findViewById(R.id.minus_tv);
		mAddTv = (TextView) findViewById(R.id.add_tv);
		mPriceEdit = (EditText) findViewById(R.id.price_edit);
		mBidNowBtn = (Button) findViewById(R.id.bid_now_btn);

		mMinusTv = (TextView) findViewById(R.id.minus_tv);
		mAddTv = (TextView) findViewById(R.id.add_tv);
		// The adapter is given mEntities itself, not a copy, so later adds to that list show after
		// notifyDataSetChanged.
		mAdapter = new ChatAdapter(this, mEntities);
		mAdapter.setAuctionId(mAuctionId);
		mListView.setAdapter(mAdapter);
		initEvents();
		picturesDisplay();
	}
	
	/**
	 * Requests one page of history using mPage, without a loading dialog. Success is handled by
	 * historyMessageBack and failure by onRequestFailListener. It is called from onCreate and on
	 * every pull-to-refresh.
	 */
	private void getHistoryMessage(){
		AjaxParams params = ParamsUtils.getAuctionHistoryMessageParams(String.valueOf(mPage),mAuctionId);
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_AUCTION_HISTORY_MESSAGE,
				params, RequestMethod.POST);
		requestUtils.setShowDialog(false);
		requestUtils.getData();
	} 

	@Override
	protected void onResume() {
		super.onResume();
		mWakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWakeLock.release();
	}

	/**
	 * Every click listener is this activity, so onClick dispatches on the view id.
	 */
	private void initEvents() {
		mBackImg.setOnClickListener(this);
		mHelpImg.setOnClickListener(this);
		mAllCollectionsTv.setOnClickListener(this);
		mPictureDetailTv.setOnClickListener(this);
		mChatLayout.setOnClickListener(this);
		mBidLayout.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		mBlankLayout.setOnClickListener(this);
		mRootLayout.setOnResizeListener(this);
		mBidNowBtn.setOnClickListener(this);
		mMinusTv.setOnClickListener(this);
		mAddTv.setOnClickListener(this);
		mNamePriceArrowLayout.setOnClickListener(this);
		mContentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The send button is enabled only while the chat box holds at least one character.
				if (null != s && s.length() > 0) {
					mSendBtn.setEnabled(true);
				} else {
					mSendBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mListView.setOnRefreshListener(this);
	}

	/**
	 * Creates the pager adapter once, on the first call, and then chooses the page to show. For
	 * example, image states "0","1","1" give position 2, and if no image has state "1" the pager
	 * stays on 0. init calls it with the list still empty; handleCollectionPhotoBack calls it
	 * again once images arrive.
	 */
	private void picturesDisplay() {
		if (null == mPhotoPagerAdapter) {
			mPhotoPagerAdapter = new PhotoPagerAdapter(
					getSupportFragmentManager());
			mPicViewPager.setAdapter(mPhotoPagerAdapter);
			mPicViewPager.invalidate();
			mPageIndicator.setViewPager(mPicViewPager);
			mPageIndicator.invalidate();
		}
		mPageIndicator.setOnPageChangeListener(this);
		mPosition = 0;
		if (null != mPicList && !mPicList.isEmpty()) {
			int size = mPicList.size();
			for (int i = 0; i < size; i++) {
				if ("1".equals(mPicList.get(i).getState())) {
					mPosition = i;
				}
			}
			LogUtils.i(TAG, "图片个数->" + mPicList.size());
			// Because getItemPosition returns POSITION_NONE, this rebuilds every page from the new
			// mPicList.
			mPhotoPagerAdapter.notifyDataSetChanged();
			mPageIndicator.setCurrentItem(mPosition);
			mPicViewPager.setCurrentItem(mPosition);
			mPicViewPager.invalidate();
			mPageIndicator.invalidate();
			mPageIndicator.setOnPageChangeListener(this);
		} else {
			mPhotoPagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_name_price_layout:
			// Tapping the name/price row flips the photo pager between shown and hidden and swaps
			// the arrow to match.
			mIsViewPagerDisplay = mIsViewPagerDisplay ? false : true;
			mViewPagerLayout.setVisibility(mIsViewPagerDisplay ? View.VISIBLE
					: View.GONE);
			mArrowImg
					.setImageResource(mIsViewPagerDisplay ? R.drawable.chat_arrow_up
							: R.drawable.chat_arrow_down);
			break;
		case R.id.left_img:
			finish();
			break;
		case R.id.right_img:
			LogUtils.i(TAG, "help clicked...");
			CommonUtils.launchActivity(this, RuleActivity.class);
			break;
		case R.id.chat_layout:
			// Opens the text bar in place of the chat/share/bid bar. The blank overlay is shown so
			// that a tap outside closes it. The scroll is posted 100 ms later.
			mBlankLayout.setVisibility(View.VISIBLE);
			mChatShareBidLayout.setVisibility(View.GONE);
			mBidNowLayout.setVisibility(View.GONE);
			mSendLayout.setVisibility(View.VISIBLE);
			mScrollHandler.sendEmptyMessageDelayed(0, 100);
			break;
		case R.id.blank_layout:
			// A tap on the overlay hides the keyboard and, if either input bar is open, goes back
			// to the chat/share/bid bar.
			mBlankLayout.setVisibility(View.GONE);
			CommonUtils.hideSoftKeybord(this);
			if (isSendMessageBidLayoutVisible()) {
				mChatShareBidLayout.setVisibility(View.VISIBLE);
				mSendLayout.setVisibility(View.GONE);
				mBidNowLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.send_btn:
			send();
			break;
		case R.id.bid_layout:
			// Same as the chat case, but opens the bid bar instead of the text bar.
			mBlankLayout.setVisibility(View.VISIBLE);
			mChatShareBidLayout.setVisibility(View.GONE);
			mBidNowLayout.setVisibility(View.VISIBLE);
			mSendLayout.setVisibility(View.GONE);
			mScrollHandler.sendEmptyMessageDelayed(0, 100);
			break;
		case R.id.minus_tv:
			handlePriceAddMinus(false);
			break;
		case R.id.bid_now_btn:
			bid();
			break;
		case R.id.add_tv:
			handlePriceAddMinus(true);
			break;
		case R.id.all_collections_tv:
			AuctioningCollectionProcessActivity.startActivity(this,
					mAuction.getName(), mAuction.getId());
			break;
		case R.id.picture_detail_tv:
			launchAuctionCollectionDetail();
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing unless the user is logged in. If ChatUtils is already initialised, it
	 * subscribes at once. Otherwise it starts initialisation, and initChatSuccess subscribes
	 * later. When not logged in, only a later send or bid tap calls this again, because
	 * mSubMessage is already true.
	 */
	private void initChat() {
		boolean isLogin = Preferences.isLogin(this);
		if (isLogin) {
			boolean initResult = mChatUtils.getInitResult();
			if (initResult) {
				LogUtils.i(TAG, "已经初始化过。。。");
				subMessage();
			} else {
				LogUtils.i(TAG, "未初始化过，重新初始化。。。");
				mChatUtils.initChat(this);
			}
		}
	}

	/**
	 * 订阅消息
	 */
	public void subMessage() {
		// Registers this activity as the callback, so that pushes arrive in messageDeal, and then
		// subscribes to mJid. mChatManager is assigned before the try block, so even if
		// subscribing throws, later send and bid taps take the publish path.
		mChatManager = TideChatManager.getInstance();
		mChatManager.setCallBack(this);
		try {
			mChatManager.subMessage(mJid);
			LogUtils.i(TAG, "subMessage mJid->" + mJid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void send() {
		// As in bid(): an uninitialised or unsubscribed chat turns this tap into initialisation only.
		if (!mChatUtils.getInitResult() || null == mChatManager) {
			mSubMessage = true;
			initChat();
		} else {
			// The text box is not cleared here. mHandler clears it when the server echoes back a
			// chat message from this account.
			String content = mContentEdit.getText().toString();
			if (CommonUtils.isNull(content)) {
				ToastUtils.displayToast(this, "请输入聊天内容...");
			} else {
				JSONObject json = getMessageJson(content);
				// JSONObject.NULL.equals is true for a null argument, so a message that failed to
				// build is not published.
				if (!JSONObject.NULL.equals(json)) {
					LogUtils.i(TAG, "json->" + json.toString());
					mChatManager.publishMessage(json, mJid);
				}
			}
		}
	}

	/**
	 * 发送聊天消息json拼装
	 * 
	 * @param content
	 * @return
	 */
	public JSONObject getMessageJson(String content) {
		// Builds the payload as a SendMessage, turns it into a JSON string with Gson and parses
		// that into a JSONObject. With anonym "1", the paddle number is sent as brand and nick is
		// empty; otherwise the nick is sent and brand is empty. The collection id is empty while
		// no current lot is known.
		Login login = Preferences.getLogin(this);
		String anonym = login.getAnonym();// anonym 1 匿名 other 非匿名
		SendMessage sendMessage = new SendMessage();
		sendMessage.setPhone(mAccount);
		sendMessage.setUser(mUserId);
		String collectionId = "";
		if (null != mCurrentCollection) {
			collectionId = mCurrentCollection.getCollection();
		}
		sendMessage.setCollection(collectionId);
		sendMessage.setAvatar(Preferences.getPhoto(this));
		sendMessage.setAuction(mAuctionId);
		sendMessage.setBody(content);
		if (!CommonUtils.isNull(anonym) && "1".equals(anonym)) {
			sendMessage.setBrand(Preferences.getPaddle(this));
			sendMessage.setNick("");
		} else {
			sendMessage.setBrand("");
			sendMessage.setNick(Preferences.getNick(this));
		}
		String json = GsonUtils.getInstance().toJson(sendMessage);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtils.i(TAG, "send json->" + jsonObject.toString());
		return jsonObject;
	}

	/**
	 * 竞拍
	 * 
	 * @param price
	 * @return
	 */
	public JSONObject getBidJson(String price) {
		// Same construction as getMessageJson, except that it carries the price instead of a body.
		Login login = Preferences.getLogin(this);
		String anonym = login.getAnonym();// anonym 1 匿名 other 非匿名

		SendMessage sendMessage = new SendMessage();
		sendMessage.setPhone(mAccount);
		sendMessage.setUser(mUserId);
		String collectionId = "";
		if (null != mCurrentCollection) {
			collectionId = mCurrentCollection.getCollection();
		}
		sendMessage.setCollection(collectionId);
		sendMessage.setAvatar(Preferences.getPhoto(this));
		sendMessage.setAuction(mAuctionId);
		sendMessage.setPrice(price);
		if (!CommonUtils.isNull(anonym) && "1".equals(anonym)) {
			sendMessage.setBrand(Preferences.getPaddle(this));
			sendMessage.setNick("");
		} else {
			sendMessage.setBrand("");
			sendMessage.setNick(Preferences.getNick(this));
		}
		String json = GsonUtils.getInstance().toJson(sendMessage);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtils.i(TAG, "send json->" + jsonObject.toString());
		return jsonObject;
	}

	private void bid() {
		// If chat is not initialised or not yet subscribed, the tap only starts that. Nothing is
		// sent, and the user has to tap again.
		if (!mChatUtils.getInitResult() || null == mChatManager) {
			mSubMessage = true;
			initChat();
		} else {
			// The text is parsed only to check that it is positive; the raw string is what gets
			// sent. Non-numeric text counts as 0 and shows the toast. There is no check against
			// mMaxPrice here; only the minus button enforces that floor.
			String price = mPriceEdit.getText().toString();
			if (CommonUtils.isNull(price)) {
				ToastUtils.displayToast(this, "请出价");
			} else {
				int priceInt = 0;
				try {
					priceInt = Integer.parseInt(price);
				} catch (Exception e) {
					priceInt = 0;
				}
				if (priceInt <= 0) {
					ToastUtils.displayToast(this, "出价不能为0");
				} else {
					JSONObject bidJson = getBidJson(price);
					if (!JSONObject.NULL.equals(bidJson)) {
						LogUtils.i(TAG, "bidJson->" + bidJson);
						mChatManager.bid(bidJson, mJid);
					}
				}
			}
		}
	}

	/**
	 * Created when the activity is constructed, so it runs on the main thread. All four show
	 * methods post converted entries here, which keeps changes to mEntities on one thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHAT_RECEIVE_MESSAGE:
				ChatEntity chatEntity = (ChatEntity) msg.obj;
				// 聊天时间设置
				handleReceiveMessage(chatEntity);
				int type = chatEntity.getType();
				// The echo of the user's own chat line is the signal to clear the input box.
				if (type == ChatEntity.TYPE_MESSAGE_SELF) {
					mContentEdit.setText("");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Takes the message's timestamp as a number, with no scaling (history timestamps are
	 * multiplied by 1000 in addMessages). If it is missing or cannot be parsed, the device time is
	 * used; lot entries carry no ReceiveMessage, so they always use the device time.
	 */
	private void handleReceiveMessage(ChatEntity chatEntity) {
		LogUtils.i(TAG, "接收到的消息->" + chatEntity);
		long time = System.currentTimeMillis();
		ReceiveMessage receiveMessage = chatEntity.getReceiveMessage();
		if (null != receiveMessage) {
			try {
				time = Long.parseLong(receiveMessage.getTimestamp());
			} catch (Exception e) {
				time = System.currentTimeMillis();
			}
		}
		// 聊天时间设置
		if (System.currentTimeMillis() - mCurrentTime >= 90000) {
			mCurrentTime = time;
			ChatEntity timeChatEntity = createTimeChatEntity(time);
			mEntities.add(timeChatEntity);
		}
		mEntities.add(chatEntity);
		mAdapter.notifyDataSetChanged();
		// The scroll is delayed so that it runs after the list has taken the new row.
		mScrollHandler.sendEmptyMessageDelayed(0, 100);
	}

	
	private ChatEntity createTimeChatEntity(long time){
		ChatEntity chatEntity = new ChatEntity();
		chatEntity.setType(ChatEntity.TYPE_TIME);
		chatEntity.setTime(time);
		return chatEntity;
	}

	/**
	 * Converts a chat push into a ReceiveMessage marked as live. It is dropped when isMessageExist
	 * finds it repeats the last history entry. A sender equal to mAccount makes it
	 * TYPE_MESSAGE_SELF.
	 */
	public void showMessage(JSONObject msgJson, int type) {
		Message message = Message.obtain();
		ReceiveMessage receiveMessage = GsonUtils.getInstance().fromJson(
				msgJson.toString(), ReceiveMessage.class);
		LogUtils.i(TAG, "showMessage receive message->" + receiveMessage);
		if (null != receiveMessage) {
			receiveMessage.setHistory(false);
			if (isMessageExist(receiveMessage)) {
				return;
			}
			ChatEntity chatEntity = new ChatEntity();
			chatEntity.setReceiveMessage(receiveMessage);
			if (mAccount.equals(receiveMessage.getFrom())) {
				chatEntity.setType(ChatEntity.TYPE_MESSAGE_SELF);
			} else {
				chatEntity.setType(ChatEntity.TYPE_MESSAGE_OTHERS);
			}
			message.obj = chatEntity;
			message.what = CHAT_RECEIVE_MESSAGE;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * A bid push does one of two things. If maxprice parses to a value above 0, for example
	 * "1200", only the top price and the step are updated and no row is added. Otherwise, when
	 * maxprice is missing, unparseable or not positive, the push is shown as a bid row, which is
	 * own or others' by comparing the sender with mAccount.
	 */
	public void showPrice(JSONObject msgJson, int type) {
		Message message = Message.obtain();
		ReceiveMessage receiveMessage = GsonUtils.getInstance().fromJson(
				msgJson.toString(), ReceiveMessage.class);
		if (null != receiveMessage) {
			receiveMessage.setHistory(false);
			LogUtils.i(TAG, "showPrice...");
			String maxPrice = "0";
			int maxPriceInt = 0;
			try {
				maxPrice = receiveMessage.getMaxprice();
				maxPriceInt = Integer.parseInt(maxPrice);
			} catch (Exception e) {
			}
			if (maxPriceInt > 0) {
				Message message2 = Message.obtain();
				message2.obj = maxPrice;
				mMaxPriceHandler.sendMessage(message2);
				mMaxPrice = maxPriceInt;
			} else {
				ChatEntity chatEntity = new ChatEntity();
				if (mAccount.equals(receiveMessage.getFrom())) {
					chatEntity.setType(ChatEntity.TYPE_BID_SELF);
				} else {
					chatEntity.setType(ChatEntity.TYPE_BID_OTHERS);
				}
				chatEntity.setReceiveMessage(receiveMessage);
				message.obj = chatEntity;
				message.what = CHAT_RECEIVE_MESSAGE;
				mHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Checks only the last entry in the list. It returns true only when the bodies match and that
	 * entry came from history. For example, if the last loaded history line is "hi" and a live
	 * "hi" arrives, the live copy is dropped; a second live "hi" after it is kept.
	 */
	private boolean isMessageExist(ReceiveMessage receiveMessage) {
		boolean b = false;
		if (null != mEntities && !mEntities.isEmpty()) {
			ChatEntity chatEntity = mEntities.get(mEntities.size() - 1);
			ReceiveMessage chatEntityReceiveMessage = chatEntity
					.getReceiveMessage();
			if (null != chatEntityReceiveMessage) {
				if (receiveMessage.getBody().equals(
						chatEntityReceiveMessage.getBody())) {
					if (chatEntityReceiveMessage.isHistory()) {
						b = true;
					}
				}
			}
		}
		return b;
	}

	/**
	 * The lot version of isMessageExist: it compares collection ids with the last entry and
	 * matches only when that entry came from history.
	 */
	private boolean isCollectionMessageExist(AuctionCollection receiveMessage) {
		boolean b = false;
		if (null != mEntities && !mEntities.isEmpty()) {
			ChatEntity chatEntity = mEntities.get(mEntities.size() - 1);
			AuctionCollection chatEntityColleciton = chatEntity
					.getCollection();
			if (null != chatEntityColleciton) {
				if (receiveMessage.getCollection().equals(
						chatEntityColleciton.getCollection())) {
					if (chatEntityColleciton.isHistory()) {
						b = true;
					}
				}
			}
		}
		return b;
	}
	
	/**
	 * Every lot push that is not a repeat is added as a lot row. One with type "2" also becomes
	 * mCurrentCollection, and mPriceHander then refreshes the name, the price, the step and the
	 * photos.
	 */
	public void showPhotoMessage(JSONObject msgJson, int type) {
		Message message = Message.obtain();
		AuctionCollection receiveMessage = GsonUtils.getInstance()
				.fromJson(msgJson.toString(), AuctionCollection.class);
		if (null != receiveMessage) {
			receiveMessage.setHistory(false);
			if (isCollectionMessageExist(receiveMessage)) {
				return;
			}
			String collectionType = receiveMessage.getType();
			if (!CommonUtils.isNull(collectionType) && "2".equals(collectionType)) {
				// 当前拍品
				mCurrentCollection = receiveMessage;
				mPriceHander.sendEmptyMessage(0);
			}
			ChatEntity chatEntity = new ChatEntity();
			chatEntity.setType(ChatEntity.TYPE_COLLECTION);
			chatEntity.setCollection(receiveMessage);
			message.obj = chatEntity;
			message.what = CHAT_RECEIVE_MESSAGE;
			mHandler.sendMessage(message);
		}
	}
 
	/**
	 * Host pushes are deduplicated like chat lines and always shown as TYPE_ROBOT rows.
	 */
	public void showRobotMessage(JSONObject msgJson, int type) {
		Message message = Message.obtain();
		ReceiveMessage receiveMessage = GsonUtils.getInstance().fromJson(
				msgJson.toString(), ReceiveMessage.class);
		if (null != receiveMessage) {
			receiveMessage.setHistory(false);
			if (isMessageExist(receiveMessage)) {
				return;
			}
			ChatEntity chatEntity = new ChatEntity();
			chatEntity.setType(ChatEntity.TYPE_ROBOT);
			chatEntity.setReceiveMessage(receiveMessage);
			message.obj = chatEntity;
			message.what = CHAT_RECEIVE_MESSAGE;
			mHandler.sendMessage(message);
		}
	}
 
	/**
	 * Also called again from mPriceHander whenever the current lot changes, so the pager follows
	 * the lot being auctioned.
	 */
	private void getCollectionPhoto() {
		AjaxParams params = ParamsUtils
				.getAuctionCollectionPhotoParams(mAuctionId);
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_AUCTION_COLLECTION_PHOTO, params,
				RequestMethod.POST);
		requestUtils.setShowDialog(false);
		requestUtils.getData();
	}

	/**
	 * The response goes to getCurrentStatusBack, which may set the current lot and price before
	 * any push arrives.
	 */
	private void getCurrentStatus() {
		AjaxParams params = ParamsUtils.getCurrentStatusParams(mAuctionId);
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_GET_CURRENT_STATUS, params,
				RequestMethod.POST);
		requestUtils.setShowDialog(false);
		requestUtils.getData();
	}

	@Override
	public void onBackPressed() {
		// While the text or bid bar is open, Back only closes it; a second press leaves the
		// activity.
		if (isSendMessageBidLayoutVisible()) {
			mChatShareBidLayout.setVisibility(View.VISIBLE);
			mSendLayout.setVisibility(View.GONE);
			mBidNowLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	private boolean isSendMessageBidLayoutVisible() {
		return mSendLayout.getVisibility() == View.VISIBLE
				|| mBidNowLayout.getVisibility() == View.VISIBLE;
	}

	private Handler mScrollHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Selecting position size() scrolls to the end of the list. Callers post with a 100 ms
			// delay so the scroll follows the pending list or layout change.
			mListView.getRefreshableView().setSelection(mEntities.size());
			super.handleMessage(msg);
		}
	};

	@Override
	public void OnResize(int w, int h, int oldw, int oldh) {
		mScrollHandler.sendEmptyMessageDelayed(0, 100);
		LogUtils.i(TAG, "h,oldh->" + h + "," + oldh);
		// A taller root layout means the keyboard closed, so the top lot area returns. A shorter
		// one hides it to leave room for the list.
		if (h > oldh) {
			LogUtils.i(TAG, "键盘收起");
			mTopLayout.setVisibility(View.VISIBLE);
		} else {
			LogUtils.i(TAG, "键盘打开");
			mTopLayout.setVisibility(View.GONE);
		}
		// The overlay stays visible exactly while one of the input bars is open.
		mBlankLayout
				.setVisibility(isSendMessageBidLayoutVisible() ? View.VISIBLE
						: View.GONE);
	}

	/**
	 * 对价格的加减处理
	 * 
	 * @param add
	 */
	private void handlePriceAddMinus(boolean add) {
		// Text that is empty or not a number counts as 0, so add gives the step value. Minus
		// refuses to go to or below mMaxPrice. For example, with mMaxPrice 1000 and step 50, 1100
		// becomes 1050, but from 1050 the result would be 1000, so a toast is shown and the field
		// is left unchanged. Add has no upper limit.
		String s = mPriceEdit.getText().toString();
		int priceInt = 0;
		try {
			priceInt = Integer.parseInt(s);
		} catch (Exception e) {
			priceInt = 0;
		}
		if (add) {
			mPriceEdit.setText(String.valueOf(priceInt + mPerAddMinus));
		} else {
			priceInt = priceInt - mPerAddMinus;
			if (priceInt <= mMaxPrice) {
				ToastUtils.displayToast(this, "不能低于当前价格");
				return;
			}
			if (priceInt <= 0) {
				priceInt = 0;
			}
			mPriceEdit.setText(String.valueOf(priceInt));

		}
		// Moves the cursor to the end of the newly set text.
		mPriceEdit.setSelection(mPriceEdit.getText().toString().length());
	}

	@Override
	public void messageDeal(JSONObject object, int type) {
		// Push type 1 is chat, 2 is a bid or top price, 3 is a lot announcement and 4 is a host
		// message. Any other type is ignored.
		if (null != object && !JSONObject.NULL.equals(object)) {
			LogUtils.i(TAG, "type,receive message->" + type + ","
					+ object.toString());
			switch (type) {
			case 1:
				showMessage(object, type);
				break;
			case 2:
				LogUtils.i(TAG, "type,receive message 出价消息->" + object.toString());
				showPrice(object, type);
				break;
			case 3:
				showPhotoMessage(object, type);
				break;
			case 4:
				showRobotMessage(object, type);
				break;
			}
		}
	}

	/**
	 * Receives the max price as a string from showPrice. It shows the price and fills the bid box
	 * with it, so one tap on add gives the price plus one step. Step tiers: below 10000 gives 50,
	 * 10000 to 49999 gives 100, 50000 to 99999 gives 500, and 100000 or more gives 1000. For
	 * example, 60000 gives a step of 500.
	 */
	private Handler mMaxPriceHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String maxPrice = (String) msg.obj;
			mPriceLayout.setVisibility(View.VISIBLE);
			mPriceTv.setText(new StringBuilder().append(maxPrice).toString());
			mPriceEdit
					.setText(new StringBuilder().append(maxPrice).toString());
			try {
				mMaxPrice = Integer.parseInt(maxPrice);
			} catch (Exception e) {
				mMaxPrice = 0;
			}
			if (mMaxPrice < 10000) {
				mMinusTv.setText("50");
				mAddTv.setText("50");
				mPerAddMinus = 50;
			} else if (mMaxPrice >= 10000 && mMaxPrice < 50000) {
				mMinusTv.setText("100");
				mAddTv.setText("100");
				mPerAddMinus = 100;
			} else if (mMaxPrice >= 50000 && mMaxPrice < 100000) {
				mMinusTv.setText("500");
				mAddTv.setText("500");
				mPerAddMinus = 500;
			} else if (mMaxPrice >= 100000) {
				mMinusTv.setText("1000");
				mAddTv.setText("1000");
				mPerAddMinus = 1000;
			} else {
				mMinusTv.setText("100");
				mAddTv.setText("100");
				mPerAddMinus = 100;
			}
		}
	};

	/**
	 * Applies mCurrentCollection: it sets the name, shows the start price and puts it in the bid
	 * box, and makes that price the minus floor. It uses the same step tiers as mMaxPriceHandler,
	 * enables the bid button and refetches the lot photos. It does nothing while no current lot is
	 * known.
	 */
	private Handler mPriceHander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (null != mCurrentCollection) {
				mNameTv.setText(new StringBuilder().append(
						mCurrentCollection.getTitle()).toString());
				mPriceLayout.setVisibility(View.VISIBLE);
				String start = mCurrentCollection.getStart();
				mPriceTv.setText(new StringBuilder().append(start).toString());
				mPriceEdit.setText(new StringBuilder().append(start).toString());
				try {
					mMaxPrice = Integer.parseInt(start);
				} catch (Exception e) {
					mMaxPrice = 0;
				}
				if (mMaxPrice < 10000) {
					mMinusTv.setText("50");
					mAddTv.setText("50");
					mPerAddMinus = 50;
				} else if (mMaxPrice >= 10000 && mMaxPrice < 50000) {
					mMinusTv.setText("100");
					mAddTv.setText("100");
					mPerAddMinus = 100;
				} else if (mMaxPrice >= 50000 && mMaxPrice < 100000) {
					mMinusTv.setText("500");
					mAddTv.setText("500");
					mPerAddMinus = 500;
				} else if (mMaxPrice >= 100000) {
					mMinusTv.setText("1000");
					mAddTv.setText("1000");
					mPerAddMinus = 1000;
				} else {
					mMinusTv.setText("100");
					mAddTv.setText("100");
					mPerAddMinus = 100;
				}
				mBidNowBtn.setEnabled(true);
				getCollectionPhoto();
			}
		}
	};

	@Override
	public void initChatFail() {
	}

	/**
	 * The callback from ChatUtils.initChat; subscribing only after it arrives means mChatManager
	 * stays null until initialisation succeeds. After initChatFail nothing happens until a send or
	 * bid tap tries again.
	 */
	@Override
	public void initChatSuccess() {
		subMessage();
	}

	/**
	 * Opens the detail page for the lot whose photo is on screen, using mPosition in mPicList.
	 * With no photos loaded it shows a toast instead.
	 */
	private void launchAuctionCollectionDetail() {
		if (null != mPicList && !mPicList.isEmpty()) {
			String collectionId = mPicList.get(mPosition).getCollection();
			String auctionId = mAuctionId;
			LogUtils.i(TAG, "collectionId,auctionId->" + collectionId + ","
					+ auctionId);
			Bundle bundle = new Bundle();
			bundle.putString("collection_id", collectionId);
			bundle.putString("auction_id", auctionId);
			CommonUtils.launchActivity(this,
					AuctionCollectionDetailActivity.class, bundle);
		} else {
			ToastUtils.displayToast(this, "没有当前拍品id");
		}
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// Results that are not a Response are ignored; the others are routed by the request that
		// produced them.
		if (null != entity && entity instanceof Response) {
			Response response = (Response) entity;
			switch (whichRequest) {
			case Api.API_AUCTION_COLLECTION_PHOTO:
				handleCollectionPhotoBack(response);
				break;
			case Api.API_GET_CURRENT_STATUS:
				getCurrentStatusBack(response);
				break;
			case Api.API_AUCTION_HISTORY_MESSAGE:
				historyMessageBack(response);
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		// Only a failed history request is handled. It stops the pull spinner and still starts the
		// chat once, so live messages work without history.
		switch (whichRequest) {
		case Api.API_AUCTION_HISTORY_MESSAGE:
			mListView.onRefreshComplete();
			if(!mSubMessage){
				mSubMessage = true;
				initChat();
			}
			break;
		}
	}

	/**
	 * An empty or missing photo list keeps the photos already shown.
	 */
	private void handleCollectionPhotoBack(Response response) {
		CollectionPhoto collectionPhoto = (CollectionPhoto) response.getResult();
		if (null != collectionPhoto) {
			ArrayList<Image> images = collectionPhoto.getList();
			if (null != images && !images.isEmpty()) {
				mPicList = images;
				picturesDisplay();
			}
		}
	}

	/**
	 * The status is used only when its max price is above mMaxPrice. For example, if a lot push
	 * already set a start of 5000 and the status reports 4000, the status is ignored; an
	 * unparseable value counts as 0 and is also ignored. The max price goes into the start field,
	 * so mPriceHander shows it and makes it the new floor.
	 */
	private void getCurrentStatusBack(Response response) {
		GetCurrentStatus getCurrentStatus = (GetCurrentStatus) response
				.getResult();
		if (null != getCurrentStatus) {
			LogUtils.i(TAG, "GetCurrentStatus->" + getCurrentStatus);
			String maxPrice = getCurrentStatus.getMaxprice();
			int tempMaxPrice = 0;
			try {
				tempMaxPrice = Integer.parseInt(maxPrice);
			} catch (Exception e) {
			}
			if (tempMaxPrice > mMaxPrice) {
				mCurrentCollection = new AuctionCollection();
				mCurrentCollection.setTitle(getCurrentStatus.getName());
				mCurrentCollection.setStart(maxPrice);
				mCurrentCollection.setCollection(getCurrentStatus
						.getCollection());
				mPriceHander.sendEmptyMessage(0);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps mPosition in step with swipes, so the detail button opens the lot on screen.
		mPosition = position;
		LogUtils.i(TAG, "当前选中项->" + mPosition);
	}

	/**
	 * Each page fragment receives the whole image list and its own index. POSITION_NONE makes
	 * every notifyDataSetChanged recreate all pages, so a replaced mPicList is shown.
	 */
	private class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			AuctionPhotoFragment photoFragment = (AuctionPhotoFragment) Fragment
					.instantiate(AuctioningChatActivity.this,
							AuctionPhotoFragment.class.getName());
			photoFragment.setPosition(position);
			photoFragment.setImages(mPicList);
			photoFragment.setShowDelImg(false);
			return photoFragment;
		}

		@Override
		public int getCount() {
			return mPicList == null ? 0 : mPicList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return android.support.v4.view.PagerAdapter.POSITION_NONE;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Each pull asks for another history page, using the page value from the last response.
		getHistoryMessage();
	}
	
	private void historyMessageBack(Response response){
		// The spinner is stopped before the result is checked, so it also ends when the result is
		// null.
		mListView.onRefreshComplete();
		AuctionHistoryMessageEntity entity = (AuctionHistoryMessageEntity) response.getResult();
		if(null != entity){
		    mPage = entity.getPage();
		    mTotal = entity.getTotal();
			ArrayList<AuctionHistoryMessageEntity.AuctionHisMessage> hisMessages = entity.getList();
			if(null != hisMessages && !hisMessages.isEmpty()){
				addMessages(hisMessages);
			}
			// The chat subscription starts once, after the first history response or the first
			// send or bid tap. Live messages are then appended after the loaded history.
			if(!mSubMessage){
				mSubMessage = true;
				initChat();
			}
		}
	}
	
	/**
	 * Compares the createdate strings as text, which gives time order when both have the same
	 * number of digits; for example, "120" sorts before "125". When either date is blank the pair
	 * counts as equal.
	 */
	private Comparator<AuctionHistoryMessageEntity.AuctionHisMessage> mChatEntityComparator = new Comparator<AuctionHistoryMessageEntity.AuctionHisMessage>() {

		@Override
		public int compare(
				AuctionHistoryMessageEntity.AuctionHisMessage entity1,
				AuctionHistoryMessageEntity.AuctionHisMessage entity2) {
			int i = 0;
			if (null != entity1 && null != entity1) {
				String time = entity1.getCreatedate();
				String time2 = entity2.getCreatedate();
				if(!CommonUtils.isNull(time) && !CommonUtils.isNull(time2)){
					i = time.compareTo(time2);
				}
			}
			return i;
		}
	};
	
	/**
	 * <li>1 普通聊天消息</li>
	 * <li>2 竞拍 当前最高价</li>
	 * <li>4 主持人消息</li>
	 * <li>31 当前拍品</li>
	 * <li>32 刚进入当前拍品</li>
	 * <li>33 上一个拍品</li>
	 * <li>34 即将开拍</li>
	 * @param hisMessages
	 */
	private void addMessages(ArrayList<AuctionHistoryMessageEntity.AuctionHisMessage> hisMessages){
		if(null == hisMessages || hisMessages.isEmpty()){
			return;
		}
		Collections.sort(hisMessages, mChatEntityComparator);
		long originTime = 0;
		ArrayList<ChatEntity> tempEntities = new ArrayList<ChatEntity>();
		String currentUserId = Preferences.getUserId(this);
		for(AuctionHistoryMessageEntity.AuctionHisMessage message : hisMessages){
			long time = System.currentTimeMillis();
			if(null != message){
				try {
					// createdate is in seconds, so multiplying by 1000 gives the milliseconds that
					// separators use.
					time = Long.parseLong(message.getCreatedate())*1000;
				} catch (Exception e) {
					time = System.currentTimeMillis();
				}
			}
			// originTime starts at 0, so the first item always gets a separator. For example,
			// items at 100 s, 150 s and 200 s give times 100000, 150000 and 200000 ms. Separators
			// appear before the first (first item) and before the third (a gap of 100000 ms, which
			// is at least 90000), but not before the second (only 50000 ms).
			if(time-originTime >= 90000){
				originTime = time;
				ChatEntity timeChatEntity = createTimeChatEntity(time);
				tempEntities.add(timeChatEntity);
			}
			String type = message.getType();
			if(CommonUtils.isNull(type)){
				continue;
			}
			String userId = message.getUserid();
			if ("1".equals(type)) {
				ChatEntity chatEntity = new ChatEntity();
				if(currentUserId.equals(userId)){
					chatEntity.setType(ChatEntity.TYPE_MESSAGE_SELF);
				}else{
					chatEntity.setType(ChatEntity.TYPE_MESSAGE_OTHERS);
				}
				ReceiveMessage receiveMessage = new ReceiveMessage();
				receiveMessage.setAvatar(new StringBuilder().append(message.getAvatar()).toString());
				receiveMessage.setBody(new StringBuilder().append(message.getBody()).toString());
				receiveMessage.setUser(new StringBuilder().append(message.getUserid()).toString());
				receiveMessage.setTimestamp(new StringBuilder().append(message.getCreatedate()).toString());
				receiveMessage.setHistory(true);
				receiveMessage.setAnonymity(message.getAnonymity());
				receiveMessage.setNick(message.getNick());
				receiveMessage.setBrand(new StringBuilder().append(message.getBrand()).toString());
				chatEntity.setReceiveMessage(receiveMessage);
				tempEntities.add(chatEntity);
			} else if ("2".equals(type)) {
				ChatEntity chatEntity = new ChatEntity();
				if(currentUserId.equals(userId)){
					chatEntity.setType(ChatEntity.TYPE_BID_SELF);
				}else{
					chatEntity.setType(ChatEntity.TYPE_BID_OTHERS);
				}
				ReceiveMessage receiveMessage = new ReceiveMessage();
				receiveMessage.setUser(new StringBuilder().append(message.getUserid()).toString());
				receiveMessage.setTimestamp(new StringBuilder().append(message.getCreatedate()).toString());
				receiveMessage.setPrice(new StringBuilder().append(message.getPrice()).toString());
				receiveMessage.setBrand(new StringBuilder().append(message.getBrand()).toString());
				receiveMessage.setAvatar(new StringBuilder().append(message.getAvatar()).toString());
				receiveMessage.setHistory(true);
				receiveMessage.setAnonymity(message.getAnonymity());
				receiveMessage.setNick(message.getNick());
				chatEntity.setReceiveMessage(receiveMessage);
				tempEntities.add(chatEntity);
			} else if ("4".equals(type)) {
				ChatEntity chatEntity = new ChatEntity();
				chatEntity.setType(ChatEntity.TYPE_ROBOT);
				ReceiveMessage receiveMessage = new ReceiveMessage();
				receiveMessage.setUser(new StringBuilder().append(message.getUserid()).toString());
				receiveMessage.setTimestamp(new StringBuilder().append(message.getCreatedate()).toString());
				// Host rows take a fixed sender label and use the photo field as their avatar.
				receiveMessage.setFrom("主持人");
				receiveMessage.setBrand(new StringBuilder().append(message.getBrand()).toString());
				receiveMessage.setAvatar(new StringBuilder().append(message.getPhoto()).toString());
				receiveMessage.setBody(new StringBuilder().append(message.getBody()).toString());
				receiveMessage.setHistory(true);
				chatEntity.setReceiveMessage(receiveMessage);
				tempEntities.add(chatEntity);
			}
			// 31 当前拍品 32 刚进入当前拍品 33 上一个拍品 34 即将开拍
			else if( "31".equals(type) || "32".equals(type)
					|| "33".equals(type) || "34".equals(type)){
				ChatEntity chatEntity = new ChatEntity();
				chatEntity.setType(ChatEntity.TYPE_COLLECTION);
				AuctionCollection auctionCollection = new AuctionCollection();
				auctionCollection.setSummary(message.getDesc());
				auctionCollection.setTitle(message.getTitle());
				auctionCollection.setStart(message.getStart());
				auctionCollection.setBrand(message.getBrand());
				auctionCollection.setCollection(message.getCollection());
				auctionCollection.setAvatar(new StringBuilder().append(message.getAvatar()).toString());
				auctionCollection.setPhoto(message.getPhoto());
				// Type 34, coming up next, is stored with lot type "4" and carries the trade
				// price.
				if("34".equals(type)){
					auctionCollection.setType("4");
					auctionCollection.setTrade_price(message.getPrice());
				}
				auctionCollection.setHistory(true);
				chatEntity.setCollection(auctionCollection);
				tempEntities.add(chatEntity);
			}
		}
		if(null == mEntities){
			mEntities = new ArrayList<ChatEntity>();
		}
		// The whole page is put in front of the existing rows, unless every row built here is
		// already present according to ChatEntity.equals.
		if(null != tempEntities && !tempEntities.isEmpty() && !mEntities.containsAll(tempEntities)){
			mEntities.addAll(0, tempEntities);
		}
		mAdapter.notifyDataSetChanged();
		// Only the first history load jumps to the bottom. Later pulls insert older rows without
		// scrolling.
		if(mIsFirstIn){
			mIsFirstIn = false;
			mListView.getRefreshableView().setSelection(mEntities.size());
		}
	}
	
	@Override
	public void singleMessage(String from, String body) {
		
	}
	
}

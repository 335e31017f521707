/*
 * Shows the lots of one auction session in a grid, with a collapsible description, a start-time
 * header and buttons that step to the previous or next session. onCreate reads the title and
 * session id from the intent, finds the views, builds the adapter and posts the list request. The
 * list response overwrites the session fields and calls initDisplay again to rebuild the adapter.
 * Each resume fetches the profile of a logged-in user and merges its non-empty fields into the
 * stored login. A delegation tap from the adapter is gated by a paddle check and then a price
 * dialog, and a successful delegation writes the price into the matching lot; every network result
 * comes back through onRequestCompleteListener and is dispatched by request id.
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
import com.calberia.cangjiaquan.entity.Login;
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
 * 拍卖场次拍品列表界面
 * 
 */
public class AuctionAuctionListActivity extends BaseFragmengActivity implements
		View.OnClickListener, RequestCompleteListener<BaseEntity>,
		AuctionAuctionListGridAdapter.OnAuctionDelegationListener,
		DialogDismissListener {

	/** This class name */
	private static final String TAG = "AuctionAuctionListActivity";
	/** 标题 */
	private String mTitle = "";
	/** 拍卖场次标题 */
	private TextView mTitleTv;
	/** 拍卖场次描述切换图标 */
	private ImageView mDescArrowImg;
	/** 拍卖场次描述试图 */
	private TextView mDescTv;
	/** 切换描述视图区 */
	private RelativeLayout mDescLayout;
	/** grid view */
	private GridView mGridView;
	/** 头部布局 */
	private View mHeaderLayout;
	/** 头部场次开始时间 */
	private TextView mHeaderTimeTv;
	/** 上一场 */
	private TextView mBeforeTv;
	/** 下一场 */
	private TextView mNextTv;
	/** back title img */
	private ImageView mBackImg;
	/** right title img */
	private ImageView mRightImg;
	/** 拍卖场次id */
	private String mAuctionId = "";
	/** adapter */
	private AuctionAuctionListGridAdapter mAdapter;
	/** 拍品列表数据源 */
	private List<AuctionEntity> mAuctionEntities = new ArrayList<AuctionEntity>();
	/** 拍卖开始时间 */
	private String mStartTime;
	/** 前一场 id */
	private String mBefore = "-1";
	/** 下一场 id */
	private String mNext = "-1";
	/** 拍卖场次描述 */
	private String mDesc;
	/** 点击委托出价的拍品 id */
	private String mCollectionId;
	/** 委托出价的委托价 */
	private String mBidPrice;
	/** 购买拍牌的case */
	private static final int BUY_PADDLE_CASE = 1000;
	/** hideSoftKeybord handler */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Hides the soft keyboard; the price dialog callback posts an empty message here with
			// a 200 ms delay instead of hiding it directly.
			CommonUtils.hideSoftKeybord(AuctionAuctionListActivity.this);
		}
	};

	/**
	 * 启动AuctionAuctionListActivity的入口
	 * 
	 * @param context 上下文
	 * @param title 拍卖场次标题
	 * @param auctionId 拍卖场次id
	 */
	public static void startActivity(Context context, String title,
			String auctionId) {
		// These two keys must match the ones initData reads back from the intent.
		Bundle bundle = new Bundle();
		bundle.putString("title_extra", title);
		bundle.putString("auction_id", auctionId);
		CommonUtils.launchActivity(context, AuctionAuctionListActivity.class,
				bundle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auction_auction_list);
		// init() must run first: it finds the views that initDisplay writes to and reads
		// mAuctionId from the intent, which the list request then uses.
		init();
		initDisplay();
		getAuctionAuctionList(mAuctionId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including returns from BuyPaddleActivity, so the stored login
		// (paddle included) is refreshed before the next delegation check.
		getUserInfo();
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		// 标题区域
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

	/**
	 * 初始化头部布局区域
	 */
	private void initHeaderLayout() {
		mHeaderLayout = findViewById(R.id.header_layout);
		mHeaderTimeTv = (TextView) findViewById(R.id.time_tv);
		mBeforeTv = (TextView) findViewById(R.id.before_tv);
		mNextTv = (TextView) findViewById(R.id.next_tv);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// getStringExtra returns null for a missing extra, which replaces the empty-string
			// defaults.
			mTitle = intent.getStringExtra("title_extra");
			mAuctionId = intent.getStringExtra("auction_id");
		}
	}

	/**
	 * 初始化显示方法
	 */
	private void initDisplay() {
		// 标题
		mTitleTv.setText(mTitle + "");
		// 开始时间
		if (!CommonUtils.isNull(mStartTime)) {
			mHeaderTimeTv.setText(mStartTime + " 开始");
		}
		// The description is rendered as HTML; a null description becomes an empty string.
		mDescTv.setText(Html.fromHtml(mDesc == null ? "" : mDesc));
		// A new adapter is built on each call because handleAuctionAuctionList assigns a new list
		// to mAuctionEntities; it also receives the current session id.
		mAdapter = new AuctionAuctionListGridAdapter(this, mAuctionEntities,
				mAuctionId);
		mGridView.setAdapter(mAdapter);
		// The delegation listener has to be attached again to each new adapter.
		mAdapter.setOnAuctionDelegationListener(this);
	}

	/**
	 * 初始化点击监听方法
	 */
	private void initEvents() {
		mBackImg.setOnClickListener(this);
		mRightImg.setOnClickListener(this);
		mBeforeTv.setOnClickListener(this);
		mNextTv.setOnClickListener(this);
		mDescLayout.setOnClickListener(this);
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		boolean isLogin = Preferences.isLogin(this);
		// Only logged-in users are queried, and no progress dialog is shown, so this refresh stays
		// silent.
		if (isLogin) {
			AjaxParams params = ParamsUtils.getUserCenterInfoParams(this);
			RequestUtils requestUtils = new RequestUtils(this, this,
					Api.API_USER_CENTER_INFO, params, RequestMethod.POST);
			requestUtils.setShowDialog(false);
			requestUtils.getData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.desc_layout:
			handleDescLayout();
			break;
		case R.id.before_tv:// 上一场
			handleBefore();
			break;
		case R.id.next_tv:// 下一场
			handleNext();
			break;
		case R.id.left_img:// 返回按钮
			finish();
			break;
		case R.id.right_img:// 帮助按钮，跳转到拍卖规则界面
			CommonUtils.launchActivity(this, RuleActivity.class);
			break;
		}
	}

	/**
	 * 切换描述视图
	 */
	private void handleDescLayout() {
		mDescTv.setVisibility(mDescTv.getVisibility() == View.VISIBLE ? View.GONE
				: View.VISIBLE);
		// Reads visibility after the toggle above, so the open arrow goes with a visible
		// description and the closed arrow with a hidden one.
		mDescArrowImg
				.setImageResource(mDescTv.getVisibility() == View.VISIBLE ? R.drawable.arrow_open
						: R.drawable.arrow_close);
	}

	/**
	 * 请求拍品列表
	 * 
	 * @param id 拍卖场次id
	 */
	private void getAuctionAuctionList(String id) {
		AjaxParams params = ParamsUtils.getAuctionAuctionListParams(this, id);
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_AUCTION_AUCTION_LIST, params, RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	public void onRequestCompleteListener(BaseEntity response, int whichRequest) {
		// Results that are not a Response are ignored; whichRequest is the Api constant given to
		// RequestUtils.
		if (response != null && response instanceof Response) {
			Response tempResponse = (Response) response;
			switch (whichRequest) {
			case Api.API_AUCTION_AUCTION_LIST:
				handleAuctionAuctionList(tempResponse);
				break;
			case Api.API_AUCTION_DELEGATION:
				handleAuctionDelegation(tempResponse);
				break;
			case Api.API_USER_CENTER_INFO:
				handleUserCenterInfo(tempResponse);
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable error, int errorNo,
			String strMsg, int whichRequest) {
		// Only list and delegation failures show a toast; a failed profile refresh is silent.
		switch (whichRequest) {
		case Api.API_AUCTION_AUCTION_LIST:
			ToastUtils.displayToast(this, strMsg + "");
			break;
		case Api.API_AUCTION_DELEGATION:
			ToastUtils.displayToast(this, strMsg + "");
			break;
		}
	}

	/**
	 * 用户信息的handle
	 * 
	 * @param response server response
	 */
	private void handleUserCenterInfo(Response response) {
		if (response != null && response.getResult() instanceof Login) {
			Login login = (Login) response.getResult();
			refreshLoginValue(login);
		}
	}

	/**
	 * 更新本地缓存login数据的值
	 * 
	 * @param login 登录信息
	 */
	private void refreshLoginValue(Login login) {
		if (login != null) {
			// Fields are merged into the stored login one by one, and only non-empty ones are
			// copied, so a partial server reply keeps the stored values for the rest.
			Login curLogin = Preferences.getLogin(this);
			String _photo = login.getPhoto();
			String _nick = login.getNick();
			String _code = login.getCode();
			String _service = login.getService();
			String _phone = login.getPhone();
			String _coin = login.getCoin();
			String _paddle = login.getPaddle();
			String _passwd = login.getPasswd();
			String _email = login.getEmail();
			if (!CommonUtils.isNull(_photo)) {
				curLogin.setPhoto(_photo);
			}
			if (!CommonUtils.isNull(_nick)) {
				curLogin.setNick(_nick);
			}
			if (!CommonUtils.isNull(_code)) {
				curLogin.setCode(_code);
			}
			if (!CommonUtils.isNull(_service)) {
				curLogin.setService(_service);
			}
			if (!CommonUtils.isNull(_phone)) {
				curLogin.setPhone(_phone);
			}
			if (!CommonUtils.isNull(_coin)) {
				curLogin.setCoin(_coin);
			}
			if (!CommonUtils.isNull(_paddle)) {
				curLogin.setPaddle(_paddle);
			}
			if (!CommonUtils.isNull(_passwd)) {
				curLogin.setPasswd(_passwd);
			}
			if (!CommonUtils.isNull(_email)) {
				curLogin.setEmail(_email);
			}
			// The merged object is written back so that other screens read the updated values.
			Preferences.storeLogin(this, curLogin);
		}
	}

	/**
	 * 拍卖场次拍品列表Handle
	 * 
	 * @param tempResponse server response
	 */
	private void handleAuctionAuctionList(Response tempResponse) {
		AuctionAuctionList entity = (AuctionAuctionList) tempResponse
				.getResult();
		// A null result leaves the screen as it was.
		if (entity != null) {
			mBefore = entity.getBefore();
			mNext = entity.getNext();
			mTitle = entity.getName();
			mStartTime = entity.getStart();
			mDesc = entity.getDesc();
			// The session id is taken from the response, so after stepping to another session
			// later delegations use that session's id.
			mAuctionId = entity.getId();
			LogUtils.i(TAG, "当前拍场id->" + mAuctionId);
			// The list reference is replaced, not filled, which is why initDisplay must build a
			// new adapter.
			mAuctionEntities = entity.getList();
			initDisplay();
			// The start time is hidden when the session has no lots, with its space kept by
			// INVISIBLE.
			if (mAuctionEntities == null || mAuctionEntities.isEmpty()) {
				mHeaderTimeTv.setVisibility(View.INVISIBLE);
			} else {
				mHeaderTimeTv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 上一场处理方法
	 */
	private void handleBefore() {
		// "-1" marks that there is no previous session; it is also the default, so a tap before
		// the first response shows this toast.
		if ("-1".equals(mBefore)) {
			ToastUtils.displayCenterToast(this, "已经是第一场");
		} else {
			getAuctionAuctionList(mBefore);
		}
	}

	/**
	 * 下一场处理方法
	 */
	private void handleNext() {
		// Same "-1" sentinel for the next session.
		if ("-1".equals(mNext)) {
			ToastUtils.displayCenterToast(this, "已经是最后一场");
		} else {
			getAuctionAuctionList(mNext);
		}
	}

	@Override
	public void onDelegation(final String collectionId, String price) {
		LogUtils.i(TAG, "collectionId,price->" + collectionId + "," + price);
		// Without a paddle the user is offered a purchase, and the dialog result returns through
		// onDialogEvents with BUY_PADDLE_CASE.
		if (!Preferences.hasPaddle(this)) {
			DialogUtils.showPaddleDialog(this, this, BUY_PADDLE_CASE);
			return;
		}
		// 处理委托出价
		EditAuctionPriceDialogUtils
				.showEditDialog(
						this,
						new EditAuctionPriceDialogUtils.EditDialogDismissListener() {

							@Override
							public void onDialogEvents(String currentPrice,
									int eventId) {
								mHandler.sendEmptyMessageDelayed(0, 200L);
								// Input with only digits passes: "5000" is sent, while "1.5" or
								// "-3" shows the prompt.
								if (CommonUtils.isNull(currentPrice)
										|| !TextUtils
												.isDigitsOnly(currentPrice)) {
									ToastUtils.displayCenterToast(
											AuctionAuctionListActivity.this,
											"请输入委托价");
								} else {
									// 发起委托出价请求
									auctionDelegation(collectionId,
											currentPrice);
								}
							}
						}, 3);
	}

	/**
	 * 委托出价请求
	 * 
	 * @param id 拍品id
	 * @param price 委托价
	 */
	private void auctionDelegation(String id, String price) {
		// Kept because the delegation response does not carry them; refreshDisplay needs them. If
		// a second delegation starts before the first returns, these hold the later one.
		mCollectionId = id;
		mBidPrice = price;
		AjaxParams params = ParamsUtils.getAuctionDelegationParams(this,
				mAuctionId, id, price);
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_AUCTION_DELEGATION, params, RequestMethod.POST);
		requestUtils.getData();
	}

	/**
	 * 委托出价的handle
	 * 
	 * @param tempResponse server response
	 */
	private void handleAuctionDelegation(Response tempResponse) {
		String status = tempResponse.getStatus();
		// Status "1" counts as success; any other status, including null, counts as failure.
		if ("1".equals(status)) {// 出价成功
			ToastUtils.displayToast(this, "委托出价成功");
			// 刷新委托价
			refreshDisplay();
		} else {// 出价失败
			ToastUtils.displayToast(this, "委托出价失败");
		}
	}

	/**
	 * 委托出价成功后更新委托价
	 */
	private void refreshDisplay() {
		// Every lot whose id equals the stored collection id gets the new delegation price.
		for (AuctionEntity entity : mAuctionEntities) {
			if (mCollectionId.equals(entity.getId())) {
				entity.setDepute(mBidPrice);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDialogEvents(int whichCase, int whichEvent) {
		// Only the paddle dialog case is handled; other cases are ignored.
		switch (whichCase) {
		case BUY_PADDLE_CASE:
			handleBuyPaddle(whichEvent);
			break;
		}

	}

	/**
	 * 购买拍牌事件
	 * 
	 * @param whichEvent 事件参数
	 */
	private void handleBuyPaddle(int whichEvent) {
		switch (whichEvent) {
		// Other events from the paddle dialog just close it, with no action.
		case DialogUtils.EVENT_BUY_PADDLE:
			CommonUtils.launchActivity(this, BuyPaddleActivity.class);
			break;
		}
	}
}

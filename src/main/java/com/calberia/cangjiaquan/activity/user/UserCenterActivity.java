/*
 * User center screen. On every resume it shows the login saved in Preferences, then asks the
 * server for fresh profile data and for order counts; both answers come back through
 * onRequestCompleteListener and are routed by their Api id. The profile answer is merged into the
 * stored login and redrawn by setViews, and the count answer fills the four status badges through
 * orderNumsDisplay and setMargin. Taps open the related screens, and the four order-status
 * shortcuts pass an order_type extra to BuyerOrdersActivity. logout clears the stored login,
 * broadcasts the change, closes the screen, drops the chat connection and stops ChatService.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Login;
import com.calberia.cangjiaquan.entity.OrderCount;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.service.ChatService;
import com.calberia.cangjiaquan.utils.ChatUtils;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.xiaomi.mipush.sdk.MiPushClient;

public class UserCenterActivity extends BaseFragmengActivity implements
		View.OnClickListener, RequestCompleteListener<BaseEntity> {

	private static final String TAG = "UserCenterActivity";

	private TextView waitPayTv;
	private TextView waitSendTv;
	private TextView waitReceiveTv;
	private TextView returnOfGoodsTv;

	private View lookAllOrdersView;
	private View userInfoLayout;
	private View amSellerLayout;
	private View myCangBiLayout;
	private View myJingGouLayout;
	private View clearCachelayout;
	private View helpAndFeedbackLayout;
	private TextView mReturnOfGoodsNumTv;
	private TextView mWaitPayNumTv;
	private TextView mWaitSendNumTv;
	private TextView mWaitReceiveNumTv;

	/**
	 * True only until the first onResume, so the loading dialog appears for the first profile
	 * request and later refreshes run silently.
	 */
	private boolean isFirstIn = true;

	private ImageView settingIv;

	private RoundedImageView mAvatarImg;
	private ImageLoader imageLoader;
	private DisplayImageOptions mOptions;

	private TextView mNickTv;
	private TextView myCangBiTv;
	private TextView myJingGouPaiTv;

	private TextView mLogoutTv;
	private View mAddressLayout;

	/**
	 * 启动该Activity
	 * 
	 * @param context
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, UserCenterActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_center);

		initViews();
		initData();
		setListeners();

	}

	private void initViews() {

		lookAllOrdersView = findViewById(R.id.look_all_orders_layout);

		waitPayTv = (TextView) findViewById(R.id.wait_pay_tv);
		mWaitPayNumTv = (TextView) findViewById(R.id.wait_pay_num_tv);
		waitSendTv = (TextView) findViewById(R.id.wait_send_tv);
		mWaitSendNumTv = (TextView) findViewById(R.id.wait_send_num_tv);
		waitReceiveTv = (TextView) findViewById(R.id.wait_receive_tv);
		mWaitReceiveNumTv = (TextView) findViewById(R.id.wait_receive_num_tv);
		returnOfGoodsTv = (TextView) findViewById(R.id.return_of_goods_tv);
		mReturnOfGoodsNumTv = (TextView) findViewById(R.id.return_of_goods_num_tv);

		amSellerLayout = findViewById(R.id.am_seller_layout);
		myCangBiLayout = findViewById(R.id.my_cang_bi_layout);
		myCangBiTv = (TextView) findViewById(R.id.my_cang_bi_num_tv);
		myJingGouLayout = findViewById(R.id.my_jinggou_layout);

		mAddressLayout = findViewById(R.id.address_layout);

		myJingGouPaiTv = (TextView) findViewById(R.id.my_jing_gou_pai_num_tv);

		clearCachelayout = findViewById(R.id.clear_cache_layout);
		helpAndFeedbackLayout = findViewById(R.id.help_feedback_layout);

		userInfoLayout = findViewById(R.id.user_info_layout);

		settingIv = (ImageView) findViewById(R.id.right_img);

		mLogoutTv = (TextView) findViewById(R.id.logout_tv);

		mAvatarImg = (RoundedImageView) findViewById(R.id.avatar_img);
		mNickTv = (TextView) findViewById(R.id.user_nick_tv);

	}

	/**
	 * Must run in onCreate because setViews, called from onResume, draws the avatar with
	 * imageLoader and mOptions. The default profile picture stands in while loading, for an empty
	 * URI and on failure, and fetched avatars are cached in memory and on disk.
	 */
	private void initData() {
		imageLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ig_profile_photo_default)
				.showImageForEmptyUri(R.drawable.ig_profile_photo_default)
				.showImageOnFail(R.drawable.ig_profile_photo_default)
				.cacheInMemory(true).cacheOnDisk(true).build();

	}

	private void setListeners() {
		findViewById(R.id.left_img).setOnClickListener(this);

		userInfoLayout.setOnClickListener(this);
		lookAllOrdersView.setOnClickListener(this);
		waitPayTv.setOnClickListener(this);
		waitSendTv.setOnClickListener(this);
		waitReceiveTv.setOnClickListener(this);
		returnOfGoodsTv.setOnClickListener(this);
		amSellerLayout.setOnClickListener(this);
		myCangBiLayout.setOnClickListener(this);
		myJingGouLayout.setOnClickListener(this);
		mAddressLayout.setOnClickListener(this);
		clearCachelayout.setOnClickListener(this);
		helpAndFeedbackLayout.setOnClickListener(this);

		settingIv.setOnClickListener(this);

		mLogoutTv.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The saved login is drawn at once so the screen has content before the network answer
		// arrives; setViews skips a null login.
		Login login = Preferences.getLogin(this);
		
		setViews(login);
		getUserInfo(isFirstIn);
		isFirstIn = false;
		
		// Counts are fetched on every resume without a dialog, so the badges refresh after
		// returning from another screen.
		getOrderNums();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.user_info_layout:
			UserInfoActivity.startActivity(this);
			break;
		case R.id.am_seller_layout:
			SellerCenterActivity.startActivity(this);
			break;
		case R.id.my_cang_bi_layout:
			MyCangBiActivity.startActivity(this);
			break;
		case R.id.my_jinggou_layout:
			MyCompeteBuyCardActivity.startActivity(this);
			break;
		case R.id.address_layout:
			LogUtils.i(TAG, "地址管理");
			CommonUtils.launchActivity(this, AddressManageActivity.class);
			break;
		case R.id.clear_cache_layout:
			clearCache();
			break;
		case R.id.help_feedback_layout:
			HelpAndFeedbackActivity.startActivity(this);
			break;
		case R.id.right_img:
			SettingActivity.startActivity(this);
			break;
		case R.id.logout_tv:
			logout();
			break;
		case R.id.look_all_orders_layout:
			BuyerOrdersActivity.startActivity(this);
			break;
		// The four status shortcuts open BuyerOrdersActivity with order_type 0, 1, 2 and 4 in
		// turn; no shortcut here passes 3.
		case R.id.wait_pay_tv:
			CommonUtils.launchActivity(this, BuyerOrdersActivity.class,
					getBundleByType(0));
			break;
		case R.id.wait_send_tv:
			CommonUtils.launchActivity(this, BuyerOrdersActivity.class,
					getBundleByType(1));
			break;
		case R.id.wait_receive_tv:
			CommonUtils.launchActivity(this, BuyerOrdersActivity.class,
					getBundleByType(2));
			break;

		case R.id.return_of_goods_tv:
			CommonUtils.launchActivity(this, BuyerOrdersActivity.class,
					getBundleByType(4));
			break;
			
		
		case R.id.left_img:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	/**
	 * The toast is shown before the clear starts rather than after it ends. The disk cache is
	 * cleared on a background thread so file work does not block the UI thread, and the memory
	 * cache is left as it is.
	 */
	protected void clearCache() {
		ToastUtils.displayToast(UserCenterActivity.this, "清理成功!");
		new Thread() {
			@Override
			public void run() {
				ImageLoader.getInstance().clearDiskCache();
			}
		}.start();
	}

	/**
	 * Wraps the order type under the key order_type; the receiving screen must read the same key.
	 */
	private Bundle getBundleByType(int orderType) {
		Bundle bundle = new Bundle();
		bundle.putInt("order_type", orderType);
		return bundle;
	}

	/**
	 * finish only schedules the close, so the steps after it still run in this call. The stored
	 * login is cleared before the broadcast, so anything reading Preferences on receipt already
	 * sees no login.
	 */
	private void logout() {
		Preferences.storeLogin(this, null);
		CommonUtils.sendStateChangeBroadcast(UserCenterActivity.this);
		finish();
		// 断开于openfire的连接
		disconnectOpenFire();
		//停止服务
		stopChatService();
		
		MiPushClient.setAlias(this, "", "");

	}

	/**
	 * Params come from ParamsUtils. Passing this as listener and Api.API_USER_CENTER_INFO as the
	 * request id routes the answer to handleUserCenterInfo.
	 */
	private void getUserInfo(boolean isShowDialog) {
		AjaxParams params = ParamsUtils.getUserCenterInfoParams(this);
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_USER_CENTER_INFO, params, RequestMethod.POST);
		requestUtils.setShowDialog(isShowDialog);
		requestUtils.getData();
	}

	/**
	 * Sent without params; its answer arrives under Api.API_MY_ORDER_COUNT and goes to
	 * orderNumsDisplay.
	 */
	private void getOrderNums() {
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_MY_ORDER_COUNT, RequestMethod.POST);
		requestUtils.setShowDialog(false);
		requestUtils.getData();
	}

	/**
	 * A null result hides all four badges. Otherwise each count string is parsed; a missing or
	 * non-numeric value throws, the exception is caught and the count stays 0, which also hides
	 * its badge.
	 */
	private void orderNumsDisplay(Response response) {

		OrderCount orderCount = (OrderCount) response.getResult();
		if (orderCount == null) {
			mWaitPayNumTv.setVisibility(View.GONE);
			mWaitSendNumTv.setVisibility(View.GONE);
			mWaitReceiveNumTv.setVisibility(View.GONE);
			mReturnOfGoodsNumTv.setVisibility(View.GONE);
		} else {
			LogUtils.i(TAG, "orderCount->" + orderCount);

			String waitPayCount = orderCount.getWait_pay();
			int waitPayCountInt = 0;
			try {
				waitPayCountInt = Integer.parseInt(waitPayCount);
			} catch (Exception e) {
			}
			// Positive counts are shown: above 99 as 99+, and below 10 padded with a space on each
			// side. So 5 becomes " 5 ", 42 stays 42 and 150 becomes 99+; the badge's right margin
			// then follows the count.
			if (waitPayCountInt > 0) {
				mWaitPayNumTv.setVisibility(View.VISIBLE);
				if (waitPayCountInt > 99) {
					waitPayCount = "99+";
				} else if (waitPayCountInt < 10) {
					waitPayCount = " " + waitPayCount + " ";
				}
				mWaitPayNumTv.setText(waitPayCount);
				setMargin(mWaitPayNumTv, waitPayCountInt);
			} else {
				mWaitPayNumTv.setVisibility(View.GONE);
			}

			String waitSendCount = orderCount.getWait_send();
			int waitSendCountInt = 0;
			try {
				waitSendCountInt = Integer.parseInt(waitSendCount);
			} catch (Exception e) {
			}

			if (waitSendCountInt > 0) {
				mWaitSendNumTv.setVisibility(View.VISIBLE);
				if (waitSendCountInt > 99) {
					waitSendCount = "99+";
				} else if (waitSendCountInt < 10) {
					waitSendCount = " " + waitSendCount + " ";
				}

				mWaitSendNumTv.setText(waitSendCount);

				setMargin(mWaitSendNumTv, waitSendCountInt);
			} else {
				mWaitSendNumTv.setVisibility(View.GONE);
			}

			String waitReceiveCount = orderCount.getWait_receive();
			int waitReceiveCountInt = 0;
			try {
				waitReceiveCountInt = Integer.parseInt(waitReceiveCount);
			} catch (Exception e) {
			}
			if (waitReceiveCountInt > 0) {
				mWaitReceiveNumTv.setVisibility(View.VISIBLE);
				if (waitReceiveCountInt > 99) {
					waitReceiveCount = "99+";
				} else if (waitReceiveCountInt < 10) {
					waitReceiveCount = " " + waitReceiveCount + " ";
				}

				mWaitReceiveNumTv.setText(waitReceiveCount);
				setMargin(mWaitReceiveNumTv, waitReceiveCountInt);
			} else {
				mWaitReceiveNumTv.setVisibility(View.GONE);

			}

			String returnOfGoodsCount = orderCount.getRejected();
			int returnOfGoodsCountInt = 0;
			try {
				returnOfGoodsCountInt = Integer.parseInt(returnOfGoodsCount);
			} catch (Exception e) {
			}
			if (returnOfGoodsCountInt > 0) {
				mReturnOfGoodsNumTv.setVisibility(View.VISIBLE);
				if (returnOfGoodsCountInt > 99) {
					returnOfGoodsCount = "99+";
				} else if (returnOfGoodsCountInt < 10) {
					returnOfGoodsCount = " " + returnOfGoodsCount + " ";
				}

				mReturnOfGoodsNumTv.setText(returnOfGoodsCount);
				setMargin(mReturnOfGoodsNumTv, returnOfGoodsCountInt);
			} else {
				mReturnOfGoodsNumTv.setVisibility(View.GONE);

			}

		}
	}

	/**
	 * length is the count itself, not a digit count. A count of 1 to 9 gets an 18dp right margin,
	 * 10 to 99 gets 16dp and above 99 gets 12dp, all with an 8dp top margin, so a badge showing 42
	 * sits 16dp from the right. The cast requires the badge's parent to be a RelativeLayout.
	 */
	private void setMargin(View tv, int length) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
		if (length > 9) {
			if (length > 99) {
				lp.setMargins(0, CommonUtils.dip2px(this, 8),
						CommonUtils.dip2px(this, 12), 0);
			} else {
				lp.setMargins(0, CommonUtils.dip2px(this, 8),
						CommonUtils.dip2px(this, 16), 0);
			}
		} else {
			lp.setMargins(0, CommonUtils.dip2px(this, 8),
					CommonUtils.dip2px(this, 18), 0);
		}
		tv.setLayoutParams(lp);
	}

	/**
	 * Null answers and entities that are not a Response are ignored; the whichRequest id given
	 * when each RequestUtils was built picks the handler.
	 */
	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		if (entity != null) {
			if (entity instanceof Response) {
				Response response = (Response) entity;
				switch (whichRequest) {

				case Api.API_USER_CENTER_INFO:// 获取个人中心信息
					handleUserCenterInfo(response);
					break;
				case Api.API_MY_ORDER_COUNT:
					orderNumsDisplay(response);
					break;

				default:
					break;
				}
			}
		}

	}

	/**
	 * Failures are not handled here, so the profile and badges keep what was last drawn.
	 */
	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {

	}

	private void handleUserCenterInfo(Response response) {
		// Only a Login result is used: the merged copy is stored first, and then the server's
		// login is drawn.
		if (response != null && response.getResult() instanceof Login) {
			Login login = (Login) response.getResult();
			refreshLoginValue(login);
			setViews(login);
		}
	}

	/**
	 * Merges the server login into the one saved in Preferences field by field. A value that
	 * CommonUtils.isNull accepts as present replaces the stored one, and any other value leaves
	 * the stored one in place, so partial answers do not erase saved data. The merged login is
	 * written back in a single storeLogin call.
	 */
	private void refreshLoginValue(Login login) {
		if (login != null) {
			Login savedLogin = Preferences
					.getLogin(this);

			String photo = login.getPhoto();
			String nickName = login.getNick();
			String code = login.getCode();
			String service = login.getService();
			String phone = login.getPhone();
			String coin = login.getCoin();
			String paddle = login.getPaddle();
			String passwd = login.getPasswd();
			String email = login.getEmail();
			String anonym = login.getAnonym();

			if (!CommonUtils.isNull(photo))
				savedLogin.setPhoto(photo);
			if (!CommonUtils.isNull(nickName))
				savedLogin.setNick(nickName);
			if (!CommonUtils.isNull(code))
				savedLogin.setCode(code);
			if (!CommonUtils.isNull(service))
				savedLogin.setService(service);
			if ((!CommonUtils.isNull(phone)))
				savedLogin.setPhone(phone);
			if ((!CommonUtils.isNull(coin)))
				savedLogin.setCoin(coin);
			if ((!CommonUtils.isNull(paddle)))
				savedLogin.setPaddle(paddle);
			if ((!CommonUtils.isNull(passwd)))
				savedLogin.setPasswd(passwd);
			if ((!CommonUtils.isNull(email)))
				savedLogin.setEmail(email);
			if ((!CommonUtils.isNull(anonym)))
				savedLogin.setAnonym(anonym);

			Preferences.storeLogin(this, savedLogin);

		}
	}

	/**
	 * Draws the avatar, nickname and coin count. A paddle value flagged by CommonUtils.isNull is
	 * shown as blank text, so an earlier value is not left on screen.
	 */
	private void setViews(Login login) {
		if (login != null) {
			imageLoader.displayImage(login.getPhoto(), mAvatarImg, mOptions);
			mNickTv.setText("" + login.getNick());
			myCangBiTv.setText("" + login.getCoin());
			if (!CommonUtils.isNull(login.getPaddle())) {
				myJingGouPaiTv.setText(login.getPaddle());
			} else {
				myJingGouPaiTv.setText("");
			}

		}
	}

	/**
	 * Any exception from getting or closing the chat connection is logged and swallowed so logout
	 * carries on, and notifications are cleared either way.
	 */
	private void disconnectOpenFire() {
		try {
			ChatUtils chatUtils = ChatUtils.getInstance(this);
			chatUtils.disconnect();
		} catch (Exception e) {
			LogUtils.i(TAG, "断开连接时抛异常...");
		}
		CommonUtils.clearNotification(UserCenterActivity.this);
	}

	/**
	 * Stops ChatService with an explicit intent, so no other service is matched.
	 */
	private void stopChatService() {
		Intent intent = new Intent(this, ChatService.class);
		stopService(intent);
	}

}

/*
 * Shows whether the user holds a paddle and manages it: buying one, returning it, and toggling
 * anonymity. The paddle and anonym flag are first read from the Login cached in Preferences. After
 * that, each onResume and each RESULT_OK from the purchase screen posts a brand request, whose
 * reply overwrites mPaddle and the cache. handlePaddle switches the UI between the no-paddle and
 * has-paddle layouts. The checkbox posts the anonymity flag on each change; success caches the
 * flag, and failure flips the box back with its listener detached.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Login;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.entity.UserBrand;
import com.calberia.cangjiaquan.listener.DialogDismissListener;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.DialogUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.ToastUtils;

/**
 * 我的竞购卡页面
 */
public class MyCompeteBuyCardActivity extends BaseFragmengActivity implements
		View.OnClickListener, RequestCompleteListener<BaseEntity>,
		CompoundButton.OnCheckedChangeListener {
	private TextView titleTv;
	private LinearLayout mNimingLayout;
	private TextView labelTv;
	private TextView infoTv;
	private TextView competeBuyCardNumTv;
	private TextView buyImmediatelyTv;
	private TextView returnImmediatelyTv;
	private CheckBox mNimingChk;
	private static final String TAG = "MyCompeteBuyCardActivity";
	/**
	 * Paddle currently shown; empty or null means none. It is set from the cache in initData,
	 * replaced by brand replies, cleared after a successful return, and sent as the argument of
	 * the return request.
	 */
	private String mPaddle = "";

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, MyCompeteBuyCardActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_compete_buy_card);
		// initViews must precede initData, because initData writes into the views it finds.
		initViews();
		initData();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the cached values shown by initData are replaced once the
		// server replies.
		userBrand();
	}

	private void initViews() {
		findViewById(R.id.left_img).setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.my_jing_gou);
		labelTv = (TextView) findViewById(R.id.label_tv);
		competeBuyCardNumTv = (TextView) findViewById(R.id.compete_buy_card_num_tv);
		buyImmediatelyTv = (TextView) findViewById(R.id.buy_immediately_tv);
		returnImmediatelyTv = (TextView) findViewById(R.id.return_immediately_tv);
		mNimingLayout = (LinearLayout) findViewById(R.id.niming_layout);
		mNimingChk = (CheckBox) findViewById(R.id.niming_chk);
		infoTv = (TextView) findViewById(R.id.info_tv);
	}

	private void initData() {
		Login login = Preferences.getLogin(this);
		mPaddle = "";
		if (login != null) {
			mPaddle = login.getPaddle();
		}
		handlePaddle(mPaddle);

		// This runs before setListeners attaches the checked-change listener, so setting the box
		// here sends no anonymity request.
		String anonym = login != null ? login.getAnonym() : null;
		if (!CommonUtils.isNull(anonym)) {
			// Only "1" checks the box; for example "0", "2" or a blank value leave it unchecked.
			if ("1".equals(anonym)) {
				mNimingChk.setChecked(true);
			} else {
				mNimingChk.setChecked(false);
			}
		} else {
			mNimingChk.setChecked(false);
		}
	}

	private void setListeners() {
		findViewById(R.id.left_img).setOnClickListener(this);
		buyImmediatelyTv.setOnClickListener(this);
		returnImmediatelyTv.setOnClickListener(this);
		mNimingChk.setOnCheckedChangeListener(this);
		mNimingLayout.setOnClickListener(this);
	}

	/**
	 * 通过牌号判断该会员是否拥有牌号的显示逻辑
	 * 
	 * @param paddle
	 */
	private void handlePaddle(String paddle) {
		// With no paddle, the number, return button and anonymity row are hidden and only the buy
		// button is shown. With a paddle, the opposite holds and the number is displayed.
		if (CommonUtils.isNull(paddle)) {
			competeBuyCardNumTv.setVisibility(View.GONE);
			returnImmediatelyTv.setVisibility(View.GONE);
			mNimingLayout.setVisibility(View.GONE);
			buyImmediatelyTv.setVisibility(View.VISIBLE);
			labelTv.setText(R.string.no_compete_buy_card);
			infoTv.setText(R.string.no_compete_buy_card_info);
		} else {
			competeBuyCardNumTv.setVisibility(View.VISIBLE);
			competeBuyCardNumTv.setText(paddle);
			returnImmediatelyTv.setVisibility(View.VISIBLE);
			mNimingLayout.setVisibility(View.VISIBLE);
			buyImmediatelyTv.setVisibility(View.GONE);
			labelTv.setText(R.string.your_compete_buy_card);
			infoTv.setText(R.string.your_compete_buy_card_info);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for request code 1017, the code used when launching BuyPaddleActivity,
		// reloads the paddle. A cancelled purchase leaves the display as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1017:
				userBrand();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.niming_layout:
			// Tapping the row toggles the box. That fires onCheckedChanged and sends the same
			// request as tapping the box itself.
			mNimingChk.setChecked(!mNimingChk.isChecked());
			break;
		case R.id.buy_immediately_tv:
			BuyPaddleActivity.startActivityForResult(this,
					1017);
			break;
		case R.id.return_immediately_tv:
			// The callback ignores whichCase and whichEvent. Whenever it fires, it sends the
			// return request for the paddle held in mPaddle at that moment.
			DialogUtils.showReturnPaddleDialog(this, new DialogDismissListener() {

				@Override
				public void onDialogEvents(int whichCase, int whichEvent) {
					userBrandReturn(mPaddle);
				}
			}, 0);
			break;
		case R.id.left_img:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取会员拥有的牌号
	 */
	private void userBrand() {
		AjaxParams params = ParamsUtils.getUserBrandParams();
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_USER_BRAND, params, RequestMethod.POST);
		requestUtils.getData();
	}

	/**
	 * 注销牌号
	 * 
	 * @param brand
	 */
	private void userBrandReturn(String brand) {
		// With no paddle held there is nothing to return, so no request is sent.
		if (CommonUtils.isNull(brand)) {
			return;
		}
		AjaxParams params = ParamsUtils.getUserBrandReturnParams(brand);
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_USER_BRAND_RETURN, params, RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		if (entity != null && entity instanceof Response) {
			Response response = (Response) entity;
			switch (whichRequest) {
			case Api.API_USER_BRAND:
				handleUserBrand(response);
				break;
			case Api.API_USER_BRAND_RETURN:
				handleUserBrandReturn(response);
				break;
			// The stored anonym value is taken from the box's current state, which is the value
			// that was just sent.
			case Api.API_ANONYMITY:
				ToastUtils.displayToast(this, response.getMessage());
				Login login = Preferences.getLogin(this);
				if (login != null) {
					login.setAnonym(mNimingChk.isChecked() ? "1" : "0");
					Preferences.storeLogin(this, login);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		switch (whichRequest) {
		case Api.API_USER_BRAND:
			ToastUtils.displayToast(this, "" + strMsg);
			// The screen keeps the paddle it already shows, and the paddle cached in Preferences is
			// left unchanged.
			handlePaddle(mPaddle);
			break;
		case Api.API_USER_BRAND_RETURN:
			ToastUtils.displayToast(this, "" + strMsg);
			break;
		case Api.API_ANONYMITY:
			ToastUtils.displayToast(this, "" + strMsg);
			// The listener is detached while reverting, so the revert does not reach
			// onCheckedChanged and send another request. It is reattached right after.
			mNimingChk.setOnCheckedChangeListener(null);
			mNimingChk.setChecked(!mNimingChk.isChecked());
			mNimingChk.setOnCheckedChangeListener(this);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取会员拥有的牌号
	 * 
	 * @param response
	 */
	private void handleUserBrand(Response response) {
		// A result of any other type leaves the display and cache unchanged.
		if (response.getResult() != null
				&& response.getResult() instanceof UserBrand) {
			UserBrand userBrand = (UserBrand) response.getResult();
			// An empty brand from the server switches the screen to the no-paddle layout through
			// handlePaddle.
			mPaddle = userBrand.getBrand();
			Login login = Preferences.getLogin(this);
			if (login == null) {
				// If no login is cached, a fresh Login is created so the paddle is still stored.
				login = new Login();
			}
			login.setPaddle(mPaddle);
			Preferences.storeLogin(this, login);
			handlePaddle(mPaddle);
		}
	}

	/**
	 * 注销牌号
	 * 
	 * @param response
	 */
	private void handleUserBrandReturn(Response response) {
		String status = response.getStatus();
		// A status other than "1" changes nothing and shows no message.
		if ("1".equals(status)) {
			mPaddle = "";
			Login login = Preferences.getLogin(this);
			if (login == null) {
				login = new Login();
			}
			login.setPaddle(mPaddle);
			Preferences.storeLogin(this, login);
			handlePaddle(mPaddle);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.niming_chk:
			LogUtils.i(TAG, "是否匿名 checkbox " + isChecked);
			// Maps the check state to "1" or "0", the same encoding initData reads from the cached
			// login.
			String anonymity = "0";
			if (isChecked) {
				anonymity = "1";
			}
			anonymity(anonymity);
			break;
		default:
			break;
		}
	}

	/**
	 * 匿名
	 * 
	 * @param anonymity
	 */
	private void anonymity(String anonymity) {
		// A success under request 114 shows a toast and caches the new anonym value; a failure
		// turns the box back.
		AjaxParams params = ParamsUtils.getAnonymityParams(anonymity);
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_ANONYMITY, params, RequestMethod.POST);
		// The toggle sends its request without a progress dialog.
		requestUtils.setShowDialog(false);
		requestUtils.getData();
	}
}

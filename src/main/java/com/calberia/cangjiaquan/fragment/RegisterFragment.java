/*
 * Runs the phone sign-up screen: phone number, SMS code, a password of six or more characters and
 * a terms checkbox. getCode posts the phone number, and a reply with status "1" disables the code
 * button and starts a 61-second TimeCount that shows the seconds left and then re-enables it.
 * registerNow checks the fields locally before it posts. handleRegisterBack stores any returned
 * Login, closes the host through LoginRegisterActivity.onFinish, starts ChatService and sets the
 * MiPush alias. A reply with status "1" opens WritePrivateInfoActivity. Several clicks cast the
 * host to LoginRegisterActivity, so this fragment must live in that activity.
 */
package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragment;
import com.calberia.cangjiaquan.activity.user.LoginRegisterActivity;
import com.calberia.cangjiaquan.activity.user.WritePrivateInfoActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Login;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.service.ChatService;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

public class RegisterFragment extends BaseFragment implements View.OnClickListener,
		RequestCompleteListener<BaseEntity> {
	private static final String TAG = "RegisterFragment";
	private Activity mActivity;
	private TextView mTitleTv;
	private TextView mLoginTv;
	private ImageView mBackImg;
	private EditText mPhoneEdit;
	private EditText mCodeEdit;
	private TextView mGetCodeTv;
	private CheckedTextView mHaveReadChk;
	private EditText mPasswordEdit;
	private Button mRegisterBtn;
	private TextView mRoleTv;
	/**
	 * Created in initViews and cancelled in onDestroyView, so that no tick or finish callback
	 * writes to the code button after the view is gone.
	 */
	private TimeCount mTimer;
	private TextView mWeixinTv;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// The countdown is cancelled before the view is torn down.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroyView();
	}

	private void initViews(View view) {
		mTitleTv = (TextView) view.findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.register);
		mLoginTv = (TextView) view.findViewById(R.id.right_tv);
		mLoginTv.setVisibility(View.VISIBLE);
		mLoginTv.setText(R.string.login);
		mLoginTv.setTextColor(Color.parseColor("#e85357"));
		mPhoneEdit = (EditText) view.findViewById(R.id.phone_edit);
		mPhoneEdit.setHint("请输入手机号");
		mCodeEdit = (EditText) view.findViewById(R.id.code_edit);
		mCodeEdit.setHint("请输入短信验证码");
		mGetCodeTv = (TextView) view.findViewById(R.id.get_code_tv);
		mHaveReadChk = (CheckedTextView) view.findViewById(R.id.have_read_chk);
		mPasswordEdit = (EditText) view.findViewById(R.id.password_edit);
		mPasswordEdit.setHint("请设置密码");
		mRegisterBtn = (Button) view.findViewById(R.id.register_btn);
		mRoleTv = (TextView) view.findViewById(R.id.role_tv);
		mRoleTv.setText("《" + getString(R.string.server_role) + "》");
		// Runs 61 seconds in 1-second ticks; onTick subtracts one second before it shows the
		// remaining time.
		mTimer = new TimeCount(61 * 1000, 1000);
		mWeixinTv = (TextView) view.findViewById(R.id.weixin_tv);
		initEvents();
	}

	private void initEvents() {
		mLoginTv.setOnClickListener(this);
		mGetCodeTv.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
		mHaveReadChk.setOnClickListener(this);
		mWeixinTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are sent on by view id. The WeChat and "login" (right_tv) clicks call methods of
		// LoginRegisterActivity through a cast of mActivity.
		switch (v.getId()) {
		case R.id.register_btn:
			registerNow();
			break;
		case R.id.have_read_chk:
			handleHaveRead();
			break;
		case R.id.get_code_tv:
			getCode();
			break;
		case R.id.weixin_tv:
			((LoginRegisterActivity) mActivity).onWeiXinLogin();
			break;
		case R.id.right_tv:
			((LoginRegisterActivity) mActivity).applyRotation(true, 360f, 270f);
			break;
		default:
			break;
		}
	}

	@Override
	public void loginStateChangeImpl(boolean isLogin) {
	}

	/**
	 * 立即注册
	 */
	private void registerNow() {
		// The checks run in order and stop at the first failure, which shows a toast and sends
		// nothing. Example: the password "abc12" has 5 characters, so it fails the length check
		// even when the phone and code are filled in.
		String phone = mPhoneEdit.getText().toString();
		String code = mCodeEdit.getText().toString();
		String password = mPasswordEdit.getText().toString();
		boolean haveRead = mHaveReadChk.isChecked();
		if (CommonUtils.isNull(phone)) {
			ToastUtils.displayToast(mActivity, R.string.please_input_phone);
		} else if (CommonUtils.isNull(code)) {
			ToastUtils.displayToast(mActivity, R.string.please_input_code);
		} else if (CommonUtils.isNull(password)) {
			ToastUtils.displayToast(mActivity, "密码不能为空");
		} else if (password.length() < 6) {
			ToastUtils.displayToast(mActivity, "密码不能小于6位");
		} else if (!haveRead) {
			ToastUtils.displayToast(mActivity, R.string.read_rule_notice);
		} else {// 注册
			AjaxParams params = ParamsUtils.getRegisterParams(mActivity, phone,
					code, password);
			RequestUtils requestUtils = new RequestUtils(mActivity, this,
					Api.API_REGISTER, params, RequestMethod.POST);
			requestUtils.getData();
		}
	}

	/**
	 * 处理已阅读相关条款的checkbox动作
	 */
	private void handleHaveRead() {
		// Flips the checked state on each click; registerNow reads this state as consent.
		boolean haveRead = mHaveReadChk.isChecked();
		mHaveReadChk.setChecked(!haveRead);
	}

	/**
	 * 获取手机验证码
	 */
	private void getCode() {
		// Only checks that the phone field is not empty. The button is disabled only when a reply
		// arrives with status "1".
		String phone = mPhoneEdit.getText().toString();
		if (CommonUtils.isNull(phone)) {
			ToastUtils.displayToast(mActivity, R.string.please_input_phone);
		} else {
			AjaxParams params = ParamsUtils.getCodeParams(mActivity, phone,
					"2");
			RequestUtils requestUtils = new RequestUtils(mActivity, this,
					Api.API_GET_CODE, params, RequestMethod.POST);
			requestUtils.getData();
		}
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// A null entity or one that is not a Response is ignored for both requests.
		if (entity == null || !(entity instanceof Response)) {
			return;
		}
		Response response = (Response) entity;
		switch (whichRequest) {
		case Api.API_GET_CODE:// 获取手机验证码
			handleCodeBack(response);
			break;
		case Api.API_REGISTER:// 立即注册
			handleRegisterBack(response);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		// When a code request fails, the button label is reset and the button enabled again, so
		// the user can retry. When registration fails, only the server message is shown.
		switch (whichRequest) {
		case Api.API_GET_CODE:// 获取手机验证码
			ToastUtils.displayCenterToast(mActivity, strMsg);
			mGetCodeTv.setText(R.string.get_verification_code);
			mGetCodeTv.setEnabled(true);
			break;
		case Api.API_REGISTER:// 立即注册
			ToastUtils.displayCenterToast(mActivity, strMsg);
			break;
		default:
			break;
		}
	}

	/**
	 * 处理获取验证码返回
	 * 
	 * @param response
	 */
	private void handleCodeBack(Response response) {
		// Any non-empty server message is shown whatever the status.
		String status = response.getStatus();
		String message = response.getMessage();
		if (!CommonUtils.isNull(message)) {
			ToastUtils.displayCenterToast(mActivity, message);
		}
		if ("1".equals(status)) {
			mGetCodeTv.setEnabled(false);
			mTimer.start();
		}
	}

	/**
	 * 处理注册返回
	 * 
	 * @param response
	 */
	private void handleRegisterBack(Response response) {
		String status = response.getStatus();
		String message = response.getMessage();
		if (!CommonUtils.isNull(message)) {
			ToastUtils.displayCenterToast(mActivity, message);
		}
		// Whether the login is stored depends only on a non-null Login result, not on status. The
		// status "1" check below runs on its own after it.
		Login login = (Login) response.getResult();
		if (login != null) {
			// The phone number is taken from the input field and put on the Login before
			// Preferences saves it.
			login.setPhone(mPhoneEdit.getText().toString());// 存储登录相关信息
			Preferences.storeLogin(mActivity, login);
			((LoginRegisterActivity) mActivity).onFinish();
			startChatService();// 启动服务
			setMiPushAlias();
		}
		if ("1".equals(status)) {
			CommonUtils.launchActivity(mActivity,
					WritePrivateInfoActivity.class);
		}
	}

	@Override
	public void refreshDataImpl(String page) {
	}

	/**
	 * 启动聊天服务
	 */
	private void startChatService() {
		Intent service = new Intent(mActivity, ChatService.class);
		mActivity.startService(service);
	}

	/**
	 * 设置mipush别名
	 */
	private void setMiPushAlias() {
		// Reads the login state that Preferences has just saved. When logged in, the stored user
		// id becomes the MiPush alias; otherwise an empty alias is set.
		boolean isLogin = Preferences.isLogin(mActivity);
		if (isLogin) {
			String alias = Preferences.getUserId(mActivity);
			MiPushClient.setAlias(mActivity, alias, "");
			LogUtils.i(TAG, "设置alias->" + alias);
		} else {// 取消alias
			MiPushClient.setAlias(mActivity, "", "");
		}
	}

	/* 定义一个倒计时的内部类 */
	private class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Puts back the "get code" label and re-enables the button that handleCodeBack
			// disabled.
			mGetCodeTv.setText(R.string.get_verification_code);
			mGetCodeTv.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The int cast applies before the division. Example: 60500 ms left gives 60500 / 1000
			// = 60, minus 1, which shows "59秒".
			mGetCodeTv.setText((int) millisUntilFinished / 1000 - 1 + "秒");
		}
	}
}

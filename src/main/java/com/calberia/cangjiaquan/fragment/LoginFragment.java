/*
 * Login screen hosted in LoginRegisterActivity. It collects a phone or account number and a
 * password, posts them to the login API, and completes the sign-in when the server returns a Login
 * result. The register, forgot-password, weixin and back controls go through onClick, mostly to
 * methods of the host activity, so the fragment must be attached to a LoginRegisterActivity. After
 * a successful response the login is saved to Preferences first. Then the host is finished, the
 * chat service is started and the push alias is set from the stored user id.
 */
package com.calberia.cangjiaquan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragment;
import com.calberia.cangjiaquan.activity.user.FindPasswordActivity;
import com.calberia.cangjiaquan.activity.user.LoginRegisterActivity;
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

public class LoginFragment extends BaseFragment implements View.OnClickListener, RequestCompleteListener<BaseEntity> {
	
	private static final String TAG = "LoginFragment";
	private Activity mActivity;

	private TextView mTitleTv;
	private ImageView mBackImg;
	private TextView mRegisterTv;
	
	private TextView mNewRegisterTv;
	private TextView mForgetTv;
	private EditText mPhoneEdit;
	private EditText mPasswordEdit;
	private Button mLoginBtn;
	private TextView mWeixinTv;
	
	public LoginFragment() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);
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
	
	private void initViews(View view) {
		mBackImg = (ImageView) view.findViewById(R.id.left_img);
		mBackImg.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) view.findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.login);
		mRegisterTv = (TextView) view.findViewById(R.id.right_tv);
		mRegisterTv.setVisibility(View.VISIBLE);
		mRegisterTv.setText(R.string.register);
		mRegisterTv.setTextColor(Color.parseColor("#e85357"));
		mNewRegisterTv = (TextView) view.findViewById(R.id.new_register_tv);
		// Widens the tap area of the two small text links by 30 through
		// CommonUtils.enlargeTouchArea.
		CommonUtils.enlargeTouchArea(mNewRegisterTv, 30);
		mForgetTv = (TextView) view.findViewById(R.id.forget_tv);
		CommonUtils.enlargeTouchArea(mForgetTv, 30);
		mPhoneEdit = (EditText) view.findViewById(R.id.phone_edit);
		mPhoneEdit.setHint("手机号 / 藏家圈号");
		mPasswordEdit = (EditText) view.findViewById(R.id.password_edit);
		mLoginBtn = (Button) view.findViewById(R.id.login_btn);
		mWeixinTv = (TextView) view.findViewById(R.id.weixin_tv);
		initEvents();
	}
	
	private void initEvents() {
		mBackImg.setOnClickListener(this);
		mRegisterTv.setOnClickListener(this);
		mForgetTv.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mWeixinTv.setOnClickListener(this);
		mNewRegisterTv.setOnClickListener(this);
	}

	@Override
	public void loginStateChangeImpl(boolean isLogin) {}
	
	@Override
	public void refreshDataImpl(String phone) {}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			handleLoginBtn();
			break;
		case R.id.new_register_tv:
		// The inline register link and the title-bar register text both switch to registration
		// through the same applyRotation call on the host.
		case R.id.right_tv:
			((LoginRegisterActivity) mActivity).applyRotation(false, 0, 90);
			break;
		case R.id.forget_tv:
			CommonUtils.launchActivity(mActivity, FindPasswordActivity.class);
			break;
		case R.id.weixin_tv:
			((LoginRegisterActivity) mActivity).onWeiXinLogin();
			break;
		// The title-bar image acts as back and defers to the host's onBackPressed.
		case R.id.left_img:
			((LoginRegisterActivity) mActivity).onBackPressed();
			break;
		}
	}
	
	/**
	 * Validates locally before any request. An empty phone is reported first, then an empty
	 * password, and either case returns without contacting the server.
	 */
	private void handleLoginBtn() {
		String phone = mPhoneEdit.getText().toString();
		String password = mPasswordEdit.getText().toString();
		if (CommonUtils.isNull(phone)) {
			ToastUtils.displayToast(mActivity, R.string.please_input_phone);
			return;
		}
		if (CommonUtils.isNull(password)) {
			ToastUtils.displayToast(mActivity, "密码不能为空");
			return;
		}
		// Fields are sent as typed, without trimming. The response comes back to
		// onRequestCompleteListener tagged API_LOGIN.
		AjaxParams params = ParamsUtils.getLoginParams(mActivity, phone, password);
		RequestUtils requestUtils = new RequestUtils(mActivity, this, Api.API_LOGIN, params, RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// Null or non-Response results return here without any message to the user.
		if (entity == null || !(entity instanceof Response)) {
			return;
		}
		Response response = (Response) entity;
		switch (whichRequest) {
		case Api.API_LOGIN:
			handleLoginBack(response);
			break;
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		switch (whichRequest) {
		case Api.API_LOGIN:
			// Shows the failure message centered; other request ids are ignored.
			ToastUtils.displayCenterToast(mActivity, strMsg);
			break;
		}
	}
	
	private void handleLoginBack(Response response) {
		String messge = response.getMessage();
		// Any server message is shown, whether or not a Login object follows.
		if (!CommonUtils.isNull(messge)) {
			ToastUtils.displayCenterToast(mActivity, messge);
		}
		// Sent before the result is checked, so the state-change broadcast also goes out when no
		// Login came back.
		CommonUtils.sendStateChangeBroadcast(mActivity);
		Login login = (Login) response.getResult();
		if (login != null) {
			// The phone is read again from the edit field rather than from the response, so the
			// stored value is what the user typed.
			login.setPhone(mPhoneEdit.getText().toString());
			// Must come before setMiPushAlias, which reads the login state and user id back from
			// Preferences.
			Preferences.storeLogin(mActivity, login);
			((LoginRegisterActivity)mActivity).onFinish();
			startChatService();
			setMiPushAlias();
		}
	}
	
	/**
	 * Starts ChatService with a plain intent; it is called only on the successful-login path.
	 */
	private void startChatService() {
		Intent intent = new Intent(mActivity, ChatService.class);
		mActivity.startService(intent);
	}
	
	/**
	 * Sets the push alias to the stored user id when logged in, or to an empty alias otherwise.
	 * The third argument is always an empty string.
	 */
	private void setMiPushAlias() {
		boolean isLogin = Preferences.isLogin(mActivity);
		if (isLogin) {
			String alias = Preferences.getUserId(mActivity);
			MiPushClient.setAlias(mActivity, alias, "");
			LogUtils.i(TAG, "设置alias->" + alias);
		} else {
			MiPushClient.setAlias(mActivity, "", "");
		}
	}
}

/*
 * Registers a new account with a phone number and a verification code. The user first requests a
 * code. A status of "1" disables the code link and starts a countdown that re-enables it. The user
 * then submits the phone, the code and the agreement box. Both requests go through RequestUtils
 * and come back to onRequestCompleteListener or onRequestFailListener, keyed by request id. A
 * returned Login is stored with the phone, the activity finishes with RESULT_OK, and a status of
 * "1" opens WritePrivateInfoActivity.
 */
package com.calberia.cangjiaquan.activity.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Login;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.ToastUtils;

public class RegisterActivity extends BaseFragmengActivity implements
		View.OnClickListener, RequestCompleteListener<BaseEntity> {
	@SuppressWarnings("unused")
	private static final String TAG = "RegisterActivity";

	private ImageView mBackImg;
	private TextView mTitleTv;
	private EditText mPhoneEdit;
	private EditText mCodeEdit;
	private TextView mGetCodeTv;
	private CheckedTextView mHaveReadChk;
	private Button mRegisterBtn;
	private TextView mRoleTv;

	private TimeCount mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so that its callbacks no longer update the code link after the
		// activity is gone.
		mTimer.cancel();
		super.onDestroy();
	}

	private void init() {
		mBackImg = (ImageView) findViewById(R.id.left_img);
		mBackImg.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.register);

		mPhoneEdit = (EditText) findViewById(R.id.phone_edit);

		mCodeEdit = (EditText) findViewById(R.id.code_edit);

		mGetCodeTv = (TextView) findViewById(R.id.get_code_tv);

		mHaveReadChk = (CheckedTextView) findViewById(R.id.have_read_chk);

		mRegisterBtn = (Button) findViewById(R.id.register_btn);

		mRoleTv = (TextView) findViewById(R.id.role_tv);
		mRoleTv.setText("《" + getString(R.string.server_role) + "》");

		// Runs for 61 seconds in one-second steps. The extra second pairs with the minus one in
		// onTick, so the display starts near 60s.
		mTimer = new TimeCount(1000 * 60 + 1000, 1000);

		initEvents();
	}

	private void initEvents() {
		mBackImg.setOnClickListener(this);
		mGetCodeTv.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
		mHaveReadChk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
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
		case R.id.left_img:
			finish();
			break;
		}
	}

	private void registerNow() {
		String phone = mPhoneEdit.getText().toString();
		String code = mCodeEdit.getText().toString();
		boolean isHaveRead = mHaveReadChk.isChecked();
		// Checks run in order, and only the first failing one shows a toast. No request is sent
		// unless the phone, the code and the agreement all pass.
		if (CommonUtils.isNull(phone)) {
			ToastUtils.displayToast(this, R.string.please_input_phone);
		} else if (CommonUtils.isNull(code)) {
			ToastUtils.displayToast(this, R.string.please_input_code);
		} else if (!isHaveRead) {
			ToastUtils.displayToast(this, R.string.read_rule_notice);
		} else {
			AjaxParams params = ParamsUtils.getRegisterLoginParams(this, phone,
					code);
			RequestUtils requestUtils = new RequestUtils(this, this,
					Api.API_REGISTER, params, RequestMethod.POST);
			requestUtils.getData();
		}
	}

	/**
	 * A CheckedTextView does not toggle itself when clicked, so the click handler flips it here.
	 */
	private void handleHaveRead() {
		boolean haveRead = mHaveReadChk.isChecked();
		mHaveReadChk.setChecked(!haveRead);
	}

	private void getCode() {
		String phone = mPhoneEdit.getText().toString();
		if (CommonUtils.isNull(phone)) {
			ToastUtils.displayToast(this, R.string.please_input_phone);
		} else {
			AjaxParams params = ParamsUtils.getCodeParams(this, phone,
					"2");
			RequestUtils requestUtils = new RequestUtils(this, this,
					Api.API_GET_CODE, params, RequestMethod.POST);
			requestUtils.getData();
		}
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// Entities that are null or are not a Response are ignored; the rest are dispatched by
		// request id.
		if (entity != null && entity instanceof Response) {
			Response response = (Response) entity;
			switch (whichRequest) {
			case Api.API_GET_CODE:
				handleCodeBack(response);
				break;
			case Api.API_REGISTER:
				handleRegisterBack(response);
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		switch (whichRequest) {
		case Api.API_GET_CODE:
			// On a failed code request the link is reset and enabled, so the user can retry
			// without waiting for a countdown.
			ToastUtils.displayCenterToast(this, strMsg);
			mGetCodeTv.setText(R.string.get_verification_code);
			mGetCodeTv.setEnabled(true);
			break;
		case Api.API_REGISTER:
			ToastUtils.displayCenterToast(this, strMsg);
			break;
		}
	}

	private void handleCodeBack(Response response) {
		String status = response.getStatus();
		String message = response.getMessage();
		if (!CommonUtils.isNull(message)) {
			ToastUtils.displayCenterToast(this, message);
		}
		// Only status "1" locks the link and starts the countdown, while the message toast appears
		// for any status that carries a message.
		if ("1".equals(status)) {
			mGetCodeTv.setEnabled(false);
			mTimer.start();
		}

	}

	private void handleRegisterBack(Response response) {
		String status = response.getStatus();
		String message = response.getMessage();
		if (!CommonUtils.isNull(message)) {
			ToastUtils.displayCenterToast(this, message);
		}
		// The result is cast to Login, so the register response must carry a Login or null.
		Login login = (Login) response.getResult();
		if (login != null) {
			String phone = mPhoneEdit.getText().toString();
			login.setPhone(phone);
			Preferences.storeLogin(this, login);
			// finish does not end this method, so the status check below still runs and may start
			// the next screen.
			setResult(RESULT_OK);
			finish();
		}
		if ("1".equals(status)) {
			CommonUtils.launchActivity(this, WritePrivateInfoActivity.class);
		}

	}

	/**
	 * Drives the resend countdown on the code link. handleCodeBack starts it and onDestroy cancels
	 * it.
	 */
	private class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the link once the countdown ends, in the same way as the failure path.
			mGetCodeTv.setText(R.string.get_verification_code);
			mGetCodeTv.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The cast applies before the division. 61000 ms gives 61 - 1 = 60s, and a partial
			// second such as 59400 ms truncates to 59 - 1 = 58s.
			mGetCodeTv.setText(((int) millisUntilFinished / 1000 - 1) + "s");
		}

	}

}

/*
 * Resets a forgotten password using a phone number and an SMS code. Tapping the code text requests
 * a code. When the server answers with status "1", the text is disabled and a TimeCount counts
 * down, then enables it again. Submit checks the inputs in order and posts the phone, the code and
 * both passwords. On the password reply the page broadcasts a state change, saves any returned
 * login with the typed phone, pops the login page through ActivitiesManager and closes. Every
 * request uses this activity as listener, and onRequestCompleteListener routes replies by request
 * id.
 */
package com.calberia.cangjiaquan.activity.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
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
import com.calberia.cangjiaquan.utils.ActivitiesManager;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.ToastUtils;

/**
 * 找回密码页面
 */
public class FindPasswordActivity extends BaseFragmengActivity implements
		View.OnClickListener, RequestCompleteListener<BaseEntity> {

	private final static String TAG = "FindPasswordActivity";

	private ImageView mBackImg;
	private TextView mTitleTv;
	private EditText mPhoneEdit;
	private EditText mCodeEdit;
	private EditText mPasswordEdit;
	private EditText mConfirmPasswordEdit;
	private Button mSubmitBtn;
	private TextView mGetCodeTv;
	/**
	 * Countdown owned by this activity; created in init and cancelled in onDestroy so it stops
	 * updating the views once the page is gone.
	 */
	private TimeCount mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		init();
	}

	@Override
	protected void onDestroy() {
		// init runs from onCreate, so mTimer exists by the time this runs.
		mTimer.cancel();
		super.onDestroy();
	}

	private void init() {
		mBackImg = (ImageView) findViewById(R.id.left_img);
		mBackImg.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText("找回密码");
		mPhoneEdit = (EditText) findViewById(R.id.phone_edit);
		mPhoneEdit.setHint("请输入手机号");
		mCodeEdit = (EditText) findViewById(R.id.code_edit);
		mCodeEdit.setHint("请输入短信验证码");
		mGetCodeTv = (TextView) findViewById(R.id.get_code_tv);
		mPasswordEdit = (EditText) findViewById(R.id.password_edit);
		mPasswordEdit.setHint("请设置密码");
		mConfirmPasswordEdit = (EditText) findViewById(R.id.confirm_password_edit);
		mSubmitBtn = (Button) findViewById(R.id.submit_btn);
		// 61 seconds in total with one-second ticks.
		mTimer = new TimeCount(61000, 1000);
		initEvents();
	}

	private void initEvents() {
		mBackImg.setOnClickListener(this);
		mGetCodeTv.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}

	private void getCode() {
		String phone = mPhoneEdit.getText().toString();
		if (CommonUtils.isNull(phone)) {
			// With no phone number entered, no request is sent.
			ToastUtils
					.displayToast(FindPasswordActivity.this, R.string.please_input_phone);
		} else {
			AjaxParams params = ParamsUtils.getCodeParams(
					FindPasswordActivity.this, phone,
					"1");
			RequestUtils requestUtils = new RequestUtils(this, this,
					Api.API_GET_CODE, params, RequestMethod.POST);
			requestUtils.getData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			submit();
			break;
		case R.id.get_code_tv:
			getCode();
			break;
		case R.id.left_img:
			finish();
			break;
		}
	}

	private void submit() {
		String phone = mPhoneEdit.getText().toString();
		String code = mCodeEdit.getText().toString();
		String password = mPasswordEdit.getText().toString();
		String confirmPassword = mConfirmPasswordEdit.getText().toString();
		// Checks run in this order and only the first failing one is shown; a five-character
		// password gets the length message even if the confirmation differs.
		if (CommonUtils.isNull(phone)) {
			ToastUtils.displayToast(FindPasswordActivity.this,
					R.string.please_input_phone);
		} else if (CommonUtils.isNull(code)) {
			ToastUtils.displayToast(FindPasswordActivity.this,
					R.string.please_input_code);
		} else if (CommonUtils.isNull(password)) {
			ToastUtils.displayToast(FindPasswordActivity.this, "密码不能为空");
		} else if (password.length() < 6) {
			ToastUtils.displayToast(FindPasswordActivity.this, "密码不能小于6位");
		} else if (CommonUtils.isNull(confirmPassword)) {
			ToastUtils.displayToast(FindPasswordActivity.this, "请再次输入密码");
		} else if (!password.equals(confirmPassword)) {
			ToastUtils.displayToast(FindPasswordActivity.this, "两次输入的密码不一致");
		} else {
			// Both password fields are sent, even though they were already checked to be equal.
			AjaxParams params = ParamsUtils.getFindPasswordParams(phone, code,
					password, confirmPassword);
			RequestUtils requestUtils = new RequestUtils(this, this,
					Api.API_FIND_PASSWD, params, RequestMethod.POST);
			requestUtils.getData();
		}
	}

	@Override
	public void onRequestCompleteListener(BaseEntity result, int whichRequest) {
		if (result != null && result instanceof Response) {
			Response response = (Response) result;
			switch (whichRequest) {
			case Api.API_GET_CODE:
				handleCodeBack(response);
				break;
			case Api.API_FIND_PASSWD:
				handleFindPasswordBack(response);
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
		case Api.API_GET_CODE:
			// On a failed code request the label is reset and the view enabled, so the user can
			// ask again.
			ToastUtils.displayCenterToast(FindPasswordActivity.this, strMsg);
			mGetCodeTv.setText(R.string.get_verification_code);
			mGetCodeTv.setEnabled(true);
			break;
		case Api.API_FIND_PASSWD:
			ToastUtils.displayCenterToast(FindPasswordActivity.this, strMsg);
			break;
		}
	}

	private void handleCodeBack(Response response) {
		String status = response.getStatus();
		String message = response.getMessage();
		// Any server message is shown, whether or not the code was sent.
		if (!CommonUtils.isNull(message)) {
			ToastUtils.displayToast(FindPasswordActivity.this, message);
		}
		// Only status "1" locks the code text and starts the countdown; other statuses leave it
		// clickable.
		if ("1".equals(status)) {
			mGetCodeTv.setEnabled(false);
			mTimer.start();
		}
	}

	private class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			mGetCodeTv.setText(R.string.get_verification_code);
			mGetCodeTv.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The cast applies before the division: 59,400 ms remaining gives 59 - 1 = 58, shown
			// as "58s".
			mGetCodeTv.setText((int) millisUntilFinished / 1000 - 1 + "s");
		}
	}

	private void handleFindPasswordBack(Response response) {
		String message = response.getMessage();
		// Every reply routed here broadcasts the state change, stores any returned login and
		// closes the page.
		if (!CommonUtils.isNull(message)) {
			ToastUtils.displayToast(FindPasswordActivity.this, message);
		}
		CommonUtils.sendStateChangeBroadcast(FindPasswordActivity.this);
		Login login = (Login) response.getResult();
		if (login != null) {
			// The typed phone number is stored along with the login.
			login.setPhone(mPhoneEdit.getText().toString());
			Preferences.storeLogin(FindPasswordActivity.this, login);
		}
		// Asks ActivitiesManager to pop LoginRegisterActivity before this page finishes.
		ActivitiesManager
				.getInstance().popSpecialActivity(LoginRegisterActivity.class);
		finish();
	}
}

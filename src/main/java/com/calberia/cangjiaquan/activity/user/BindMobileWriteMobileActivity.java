/*
 * Collects a phone number for binding, asks the user to confirm it in a dialog, then posts a
 * verification-code request and, on a success status, hands the number to the code-entry screen.
 * Clicks on the title-bar back image and the "next step" text both go through onClick. confirm
 * shows the dialog, its OK callback calls getCode, and the network reply returns through
 * onRequestCompleteListener tagged with Api.API_GET_CODE. The number is read from mobileEt at each
 * step rather than stored, so what is sent and what is forwarded is whatever the field holds at
 * that moment.
 */
package com.calberia.cangjiaquan.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.ConfirmDialogUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;

public class BindMobileWriteMobileActivity extends BaseFragmengActivity implements View.OnClickListener,
		RequestCompleteListener<BaseEntity> {

	private ImageView backIv;
	private TextView titleTv;
	private TextView nextStepTv;
	private EditText mobileEt;

	/**
	 * No extras are attached, so this screen always starts with an empty number field.
	 */
	public static void startActivity(Activity activity) {
		Intent intent = new Intent(activity, BindMobileWriteMobileActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_mobile_wirte_mobile);
		initData();
		initViews();
		setListeners();
	}

	private void initData() {

	}

	/**
	 * The shared title-bar views are reused here, with the right-hand text view acting as the
	 * next-step button; these fields must be set before setListeners runs, which is why onCreate
	 * calls initViews first.
	 */
	private void initViews() {
		backIv = (ImageView) findViewById(R.id.left_img);
		titleTv = (TextView) findViewById(R.id.title_tv);
		nextStepTv = (TextView) findViewById(R.id.right_tv);

		backIv.setVisibility(View.VISIBLE);
		nextStepTv.setVisibility(View.VISIBLE);
		nextStepTv.setText(R.string.next_step);
		titleTv.setText(R.string.bind_mobile);

		mobileEt = (EditText) findViewById(R.id.mobile_et);

	}

	private void setListeners() {
		backIv.setOnClickListener(this);
		nextStepTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_img:
			onBackPressed();
			break;
		case R.id.right_tv:
			confirm();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestCompleteListener(BaseEntity result, int whichRequest) {
		// Only Response results are handled; a null or any other entity is dropped without
		// feedback.
		if (null != result && result instanceof Response) {
			Response response = (Response) result;
			switch (whichRequest) {
			case Api.API_GET_CODE:
				handleCodeBack(response);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable exception, int errorNo, String strMsg, int whichRequest) {
		switch (whichRequest) {
		case Api.API_GET_CODE:
			ToastUtils.displayCenterToast(this, strMsg);
			break;

		default:
			break;
		}
	}

	/**
	 * Empty input stops here with a toast; otherwise the dialog message echoes the raw text after
	 * a plus sign, with no format check.
	 */
	private void confirm() {
		String mobile = mobileEt.getText().toString();
		if (CommonUtils.isNull(mobile)) {
			ToastUtils.displayToast(this, R.string.please_input_phone);
			return;
		}
		String message = "我们将发送验证码到这个号码:\n" + "+" + mobile;
		ConfirmDialogUtils.showDialog(this, getString(R.string.confirm_mobile), message,
				new ConfirmDialogUtils.DialogDismissListener() {

					@Override
					public void onDialogEventsOK() {
						getCode();
					}
				});
	}

	private void getCode() {
		// The field is read afresh when OK is tapped, so the emptiness check is repeated on the
		// value actually sent.
		String phone = mobileEt.getText().toString();
		if (CommonUtils.isNull(phone)) {
			ToastUtils.displayToast(this, R.string.please_input_phone);
			return;
		}
		AjaxParams params = ParamsUtils.getCodeParams(this, phone, "2");
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_GET_CODE, params, RequestMethod.POST);
		requestUtils.getData();
	}

	private void handleCodeBack(Response response) {
		String status = response.getStatus();
		String message = response.getMessage();
		if (!CommonUtils.isNull(message)) {
			ToastUtils.displayCenterToast(this, message);
		}
		// The server message is toasted whatever the status, but only status "1" moves on: the
		// current field text goes to the next screen, and finish removes this one so back does not
		// return to it.
		if ("1".equals(status)) {
			BindMobileWriteCodeActivity.startActivity(this, mobileEt.getText().toString());
			finish();
		}

	}
}

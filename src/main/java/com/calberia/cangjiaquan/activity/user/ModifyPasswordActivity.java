/*
 * Lets the user change their password. Three local checks run first: the original, new and confirm
 * fields must be non-empty, and the new and confirm entries must be equal. Only then are all three
 * values posted to the password-modify API. A reply with status "1" shows a success toast and
 * closes the screen. Any other status shows the server message, and a network failure shows the
 * failure text.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.calberia.cangjiaquan.utils.ToastUtils;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseFragmengActivity implements
		View.OnClickListener, RequestCompleteListener<BaseEntity> {
	private TextView titleTv;
	private TextView rightTv;
	private EditText orignalPwdEt;
	private EditText newPwdEt;
	private EditText makeSureNewPwdEt;

	/**
	 * A plain start, since nothing is returned to the caller.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, ModifyPasswordActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		// initViews must precede setListeners, because it assigns rightTv, which setListeners
		// uses.
		initViews();
		initData();
		setListeners();
	}

	private void initViews() {
		findViewById(R.id.left_img).setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.modify_pwd);
		rightTv = (TextView) findViewById(R.id.right_tv);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText(R.string.compete);
		// parseColor throws IllegalArgumentException if the literal is not a valid color string.
		rightTv.setTextColor(Color.parseColor("#E94E56"));
		newPwdEt = (EditText) findViewById(R.id.new_pwd_et);
		makeSureNewPwdEt = (EditText) findViewById(R.id.make_sure_new_pwd_et);
		orignalPwdEt = (EditText) findViewById(R.id.orignal_pwd_et);
	}

	private void initData() {

	}

	private void setListeners() {
		// The back image is looked up again by id rather than kept in a field.
		findViewById(R.id.left_img).setOnClickListener(this);
		rightTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.protected_layout:
			AccountSecurityActivity.startActivity(this);
			break;
		case R.id.new_message_notify_layout:
			NewMessageNotifactionActivity.startActivity(this);
			break;
		case R.id.private__layout:
			PrivateActivity.startActivity(this);
			break;
		case R.id.about_cang_jia_quan_layout:
			AboutActivity.startActivity(this);
			break;
		// The back image behaves like the system back key.
		case R.id.left_img:
			onBackPressed();
			break;
		// The right title text is the submit action for the form.
		case R.id.right_tv:
			userPasswordAdd();
			break;
		default:
			break;
		}
	}

	private void userPasswordAdd() {
		String orignalPwd = orignalPwdEt.getText().toString();
		String pwd = newPwdEt.getText().toString();
		String confirmPwd = makeSureNewPwdEt.getText().toString();

		// Checks run in field order and stop at the first failure, so only one toast shows. For
		// example, an empty original field together with mismatched new entries reports only the
		// missing original.
		if (CommonUtils.isNull(orignalPwd)) {
			ToastUtils.displayToast(this, "请输入原始密码!");
			return;
		} else if (CommonUtils.isNull(pwd)) {
			ToastUtils.displayToast(this, "请输入新密码!");
			return;
		} else if (CommonUtils.isNull(confirmPwd)) {
			ToastUtils.displayToast(this, "请输入确认密码!");
			return;
		} else if(!pwd.equals(confirmPwd)) {
			ToastUtils.displayToast(this, "两次输入的密码不一致!");
			return;
		}
		// The confirm value is sent as well, even though it was already checked equal to the new
		// password.
		AjaxParams params = ParamsUtils.getUserPasswordModifyParams(this,
				orignalPwd, pwd, confirmPwd);
		RequestUtils requestUtils = new RequestUtils(this, this,
				Api.API_USER_PASSWORD_MODIFY, params, RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// Null or non-Response replies are ignored without feedback.
		if (entity != null && entity instanceof Response) {
			Response response = (Response) entity;
			switch (whichRequest) {
			case Api.API_USER_PASSWORD_MODIFY:
				handleUserPwdModify(response);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		// strMsg is passed as is, without the "" prefix used in handleUserPwdModify.
		ToastUtils.displayToast(this, strMsg);
	}

	/**
	 * 更改密码
	 * 
	 * @param response
	 */
	private void handleUserPwdModify(Response response) {
		String status = response.getStatus();
		// The literal is compared first, so a null status falls into the else branch.
		if ("1".equals(status)) {
			ToastUtils.displayToast(this, "密码修改成功");
			// The screen closes only on success, so after a rejection the user can correct the
			// entries in place.
			finish();
		} else {
			// The "" prefix shows a null server message as the text "null".
			ToastUtils.displayToast(this, "" + response.getMessage());
		}
	}
}

/*
 * Verification-code step of phone binding. It shows the number passed by the caller in an editable
 * field, takes the code, posts both to API_USER_PHONE, and closes on status "1". A failure or any
 * other status shows a message and keeps the screen open so the user can retry.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

/***
 * 填写验证码(即绑定手机)界面
 * 
 */
public class BindMobileWriteCodeActivity extends BaseFragmengActivity implements View.OnClickListener, RequestCompleteListener<BaseEntity> {
    /**
     * Private key, so startActivity below is the only way to supply the number.
     */
    private static final String EXTRA_MOBILE = "extra_mobile";
    private TextView titleTv;
    private TextView rightTv;
    private EditText mobileEt;
    private EditText confirmCodeEt;
    private Button submitBtn;
    /***手机号*/
    private String mMobile;

    /***
     * 启动填写验证码(即绑定手机)界面
     * 
     * @param context
     * @param mobile
     *            手机号码
     */
    public static void startActivity(Context context, String mobile) {
	Intent intent = new Intent(context, BindMobileWriteCodeActivity.class);
	intent.putExtra(EXTRA_MOBILE, mobile);
	context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_bind_mobile_write_code);
	initViews();
	initData();
	setListeners();
    }

    private void initViews() {
	findViewById(R.id.left_img).setVisibility(View.VISIBLE);
	titleTv = (TextView) findViewById(R.id.title_tv);
	titleTv.setText(R.string.input_confirm_code);

	mobileEt = (EditText) findViewById(R.id.mobile_et);
	confirmCodeEt = (EditText) findViewById(R.id.confirm_code_et);

	submitBtn = (Button) findViewById(R.id.submit_btn);

    }

    private void initData() {
	mMobile = getIntent().getStringExtra(EXTRA_MOBILE);
	// Concatenating with "" means a missing extra shows the text "null" instead of passing null to
	// setText.
	mobileEt.setText("" + mMobile);
    }

    private void setListeners() {
	findViewById(R.id.left_img).setOnClickListener(this);
	submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.submit_btn:
	    submit();
	    break;
	case R.id.left_img:
	    this.onBackPressed();
	    break;
	}
    }

    /***
     * 提交
     */
    private void submit() {
	// The number comes from the editable field, not from mMobile, so whatever the user has edited
	// is what gets submitted.
	String mobile = mobileEt.getText().toString();
	String confirmCode = confirmCodeEt.getText().toString();
	// Only the code is checked for emptiness; the number is sent as typed.
	if (CommonUtils.isNull(confirmCode)) {
	    ToastUtils.displayToast(this, "请输入验证码!");
	} else {
	    AjaxParams params = ParamsUtils.getUserPhoneParams(this, mobile);
	    // The code is added on top of the params ParamsUtils builds for the number.
	    params.put("code", confirmCode);
	    RequestUtils requestUtils = new RequestUtils(this, this, Api.API_USER_PHONE, params, RequestMethod.POST);
	    requestUtils.getData();
	}

    }

    @Override
    public void onRequestCompleteListener(BaseEntity result, int whichRequest) {
	if (null != result && result instanceof Response) {
	    Response response = (Response) result;
	    switch (whichRequest) {
	    case Api.API_USER_PHONE:
		handleUserPhone(response);
		break;
	    }
	}
    }

    @Override
    public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
	ToastUtils.displayToast(this, strMsg);

    }

    private void handleUserPhone(Response response) {
	// Only status "1" counts as bound and closes this screen. Any other status shows the server's
	// message.
	if ("1".equals(response.getStatus())) {
	    ToastUtils.displayToast(this, "绑定成功");
	    finish();
	} else {
	    ToastUtils.displayToast(this, "" + response.getMessage());
	}
    }

}

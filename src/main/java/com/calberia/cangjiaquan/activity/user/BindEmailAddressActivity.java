/*
 * Lets the user enter an email address, checks it locally, posts it to the server, and on success
 * returns it to the caller, stores it in Preferences and closes. The save text in the title bar
 * calls bindEmail. The response comes back through onRequestCompleteListener to handleBindEmail,
 * while any request failure only shows a toast.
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
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.ToastUtils;

/***
 * 绑定邮箱界面
 * 
 */
public class BindEmailAddressActivity extends BaseFragmengActivity implements View.OnClickListener, RequestCompleteListener<BaseEntity> {
    /**
     * Key of the result extra that carries the bound email when the result is RESULT_OK.
     */
    public static final String EXTRA_USER_EMAIL = "extra_user_email";
    private ImageView backIv;
    private TextView titleTv;
    private TextView saveTv;
    private EditText emailEt;

    /***
     * 启动绑定邮箱界面
     * 
     * @param activity
     * @param requestCode
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
	// The caller receives the email in onActivityResult under EXTRA_USER_EMAIL.
	Intent intent = new Intent(activity, BindEmailAddressActivity.class);
	activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_bind_email_address);
	initData();
	initViews();
	setListeners();
    }

    private void initData() {
    }

    private void initViews() {
	backIv = (ImageView) findViewById(R.id.left_img);
	titleTv = (TextView) findViewById(R.id.title_tv);
	// The right-hand title-bar text is reused as the save button.
	saveTv = (TextView) findViewById(R.id.right_tv);
	backIv.setVisibility(View.VISIBLE);
	saveTv.setVisibility(View.VISIBLE);
	saveTv.setText(R.string.save);
	titleTv.setText(R.string.bind_email);
	emailEt = (EditText) findViewById(R.id.email_et);
    }

    private void setListeners() {
	backIv.setOnClickListener(this);
	saveTv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.left_img:
	    this.onBackPressed();
	    break;
	case R.id.right_tv:// 绑定邮箱
	    bindEmail();
	    break;
	}
    }

    /***
     * 绑定邮箱
     */
    private void bindEmail() {
	String email = emailEt.getText().toString();
	// The empty check runs before the format check, so an empty field gets the "please input"
	// message rather than the "correct email" one.
	if (CommonUtils.isNull(email)) {
	    ToastUtils.displayToast(this, R.string.please_input_your_email);
	} else if (!CommonUtils.isEmail(email)) {
	    ToastUtils.displayToast(this, R.string.please_input_correct_email);
	} else {
	    AjaxParams params = ParamsUtils.getUserEmail(this, email);
	    // The reply arrives in onRequestCompleteListener tagged with API_USER_EMAIL.
	    RequestUtils requestUtils = new RequestUtils(this, this, Api.API_USER_EMAIL, params, RequestMethod.POST);
	    requestUtils.getData();

	}

    }

    @Override
    public void onRequestCompleteListener(BaseEntity result, int whichRequest) {
	// A result that is not a Response is dropped silently, with no toast and no result set.
	if (null != result && result instanceof Response) {
	    Response response = (Response) result;
	    switch (whichRequest) {
	    case Api.API_USER_EMAIL:
		handleBindEmail(response);
		break;
	    }
	}

    }

    @Override
    public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
	// Any failure just shows the message. The "" prefix turns a null message into "null" text.
	ToastUtils.displayToast(this, "" + strMsg);
    }

    private void handleBindEmail(Response response) {

	// Only status "1" binds. Any other status shows the server message and leaves the screen open
	// so the user can retry.
	if ("1".equals(response.getStatus())) {

	    Intent intent = new Intent();
	    // The field is read again at response time, so this value, not a copy taken at submit, is
	    // what gets returned and stored.
	    intent.putExtra(EXTRA_USER_EMAIL, emailEt.getText().toString());
	    this.setResult(Activity.RESULT_OK, intent);
	    ToastUtils.displayToast(this, "绑定成功!");
	    Preferences.storeUserEmail(this, emailEt.getText().toString());
	    finish();
	} else {
	    ToastUtils.displayToast(this, "" + response.getMessage());
	}
    }

}

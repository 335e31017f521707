/*
 * Phone-and-SMS-code login screen. Tapping the code link posts the phone to the code API; a reply
 * status of "1" locks the link and starts a 61-second countdown that relabels it each second and
 * unlocks it at the end. Tapping login posts phone and code; a non-null Login in the reply is
 * stored with the typed phone and the activity finishes with RESULT_OK. Both requests answer
 * through the same two listener callbacks, which dispatch on the request id, and a successful
 * registration, launched for a result with request code 1, closes this screen too.
 */
package com.calberia.cangjiaquan.activity.user;

import android.app.Activity;
import android.content.Intent;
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
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.ToastUtils;

/**
 * 登录页面
 *
 */
public class LoginActivity extends BaseFragmengActivity implements View.OnClickListener, RequestCompleteListener<BaseEntity> {

    private static final String TAG = "LoginActivity";

    private ImageView mBackImg;
    private TextView mTitleTv;
    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private TextView mGetCodeTv;
    private Button mLoginBtn;
    private Button mRegisterBtn;

    /**
     * Countdown for the code link; created once in init and started again by each successful code
     * request.
     */
    private TimeCount mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from writing to the code link after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    private void init() {
        mBackImg = (ImageView) findViewById(R.id.left_img);
        mBackImg.setVisibility(View.VISIBLE);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(R.string.login);
        mPhoneEdit = (EditText) findViewById(R.id.phone_edit);
        mCodeEdit = (EditText) findViewById(R.id.code_edit);
        mGetCodeTv = (TextView) findViewById(R.id.get_code_tv);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mRegisterBtn = (Button) findViewById(R.id.register_btn);
        // 61000 ms total in 1000 ms steps; with onTick subtracting one, 60500 ms left shows 59 and
        // 1500 ms left shows 0 before onFinish restores the label.
        mTimer = new TimeCount(61000, 1000);
        initEvents();
    }

    private void initEvents() {
        mBackImg.setOnClickListener(this);
        mGetCodeTv.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                handleLoginBtn();
                break;
            case R.id.register_btn:
                // Request code 1 is the value onActivityResult matches to route the register
                // result to handleRegisterBack.
                CommonUtils.launchActivityForResult(this, RegisterActivity.class, 1);
                break;
            case R.id.get_code_tv:
                getCode();
                break;
            case R.id.left_img:
                // Tells the caller the login was abandoned.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                handleRegisterBack(resultCode, data);
                break;
        }
    }

    private void handleRegisterBack(int resultCode, Intent data) {
        // 注册成功返回时
        if (resultCode == Activity.RESULT_OK) {
            LogUtils.i(TAG, "注册成功,关闭登录界面...");
            // Passes RESULT_OK on to this screen's caller, so a finished registration looks to the
            // caller the same as a finished login; any other register result leaves this screen
            // open.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        String phone = mPhoneEdit.getText().toString();
        // When CommonUtils.isNull accepts the phone, only a prompt is shown and no request is
        // sent.
        if (CommonUtils.isNull(phone)) {
            ToastUtils.displayToast(this, R.string.please_input_phone);
        } else {
            AjaxParams params = ParamsUtils.getCodeParams(this, phone, "1");
            // The activity is both context and completion listener; the reply comes back in
            // onRequestCompleteListener tagged with API_GET_CODE.
            RequestUtils requestUtils = new RequestUtils(this, this, Api.API_GET_CODE, params, RequestMethod.POST);
            requestUtils.getData();
        }
    }

    /**
     * 登录
     */
    private void handleLoginBtn() {
        String phone = mPhoneEdit.getText().toString();
        String code = mCodeEdit.getText().toString();
        // Phone is checked before code, so with both empty only the phone prompt appears.
        if (CommonUtils.isNull(phone)) {
            ToastUtils.displayToast(this, R.string.please_input_phone);
        } else if (CommonUtils.isNull(code)) {
            ToastUtils.displayToast(this, R.string.please_input_code);
        } else {
            AjaxParams params = ParamsUtils.getLoginParams(this, phone, code);
            RequestUtils requestUtils = new RequestUtils(this, this, Api.API_LOGIN, params, RequestMethod.POST);
            requestUtils.getData();
        }
    }

    @Override
    public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
        // Null replies or replies that are not a Response are dropped silently, leaving the screen
        // unchanged.
        if (entity != null && entity instanceof Response) {
            Response response = (Response) entity;
            switch (whichRequest) {
                case Api.API_GET_CODE:
                    handleCodeBack(response);
                    break;
                case Api.API_LOGIN:
                    handleLoginBack(response);
                    break;
            }
        }
    }

    @Override
    public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
        switch (whichRequest) {
            case Api.API_GET_CODE:
                ToastUtils.displayCenterToast(this, strMsg);
                // Restores the link label and enables it; a failed code request never reached
                // handleCodeBack, so the countdown was not started.
                mGetCodeTv.setText(R.string.get_verification_code);
                mGetCodeTv.setEnabled(true);
                break;
            case Api.API_LOGIN:
                ToastUtils.displayCenterToast(this, strMsg);
                break;
        }
    }

    private void handleCodeBack(Response response) {
        String status = response.getStatus();
        String message = response.getMessage();
        // The server message is shown whatever the status is.
        if (!CommonUtils.isNull(message)) {
            ToastUtils.displayCenterToast(this, message);
        }
        // Only status "1" starts the countdown; any other status leaves the link enabled so the
        // user can ask again at once.
        if ("1".equals(status)) {
            mGetCodeTv.setEnabled(false);
            mTimer.start();
        }
    }

    private void handleLoginBack(Response response) {
        String message = response.getMessage();
        if (!CommonUtils.isNull(message)) {
            ToastUtils.displayCenterToast(this, message);
        }
        // The state-change broadcast goes out before the result is checked, so it is sent even
        // when no Login came back.
        CommonUtils.sendStateChangeBroadcast(this);
        Login login = (Login) response.getResult();
        if (login != null) {// 登录成功
            // The phone is copied from the edit field, not from the reply, before the Login is
            // persisted.
            login.setPhone(mPhoneEdit.getText().toString());
            Preferences.storeLogin(this, login);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * 计时器
     *
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            mGetCodeTv.setText(R.string.get_verification_code);
            mGetCodeTv.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // The cast applies to millisUntilFinished before the division; for example 45800 ms
            // left gives 45 - 1 = 44 seconds in the label.
            mGetCodeTv.setText(new StringBuilder().append((int) millisUntilFinished / 1000 - 1).append("秒后重新获取").toString());
        }
    }

}

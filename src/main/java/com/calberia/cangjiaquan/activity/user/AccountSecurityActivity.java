/*
 * Shows the account's security details and links to the screens that bind or change them: the
 * account number, WeChat binding, phone, email and password. Each onResume requests the
 * user-center info without a dialog, and the reply is routed through onRequestCompleteListener to
 * handleUserCenterInfo. That method merges the non-empty fields into the Login stored in
 * Preferences, saves it and keeps it in mUserInfo. initDisplay then redraws the labels from the
 * stored Login. The email screen is started for a result with request code 1016, and the address
 * it returns is written straight into the email label.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class AccountSecurityActivity extends BaseFragmengActivity implements View.OnClickListener, RequestCompleteListener<BaseEntity> {

    private TextView cangJiaNoTv;
    private TextView weiXinNoTv;
    private TextView mobileNoTv;
    private TextView emailAddressTv;
    private View weiXinNoLayout;
    private View mobileLayout;
    private View emailAddressLayout;
    private View pwdLayout;
    private TextView titleTv;
    private View cjqSecurityCenterLayout;
    /**
     * Set only by refreshLoginValue; until the first user-center reply arrives it is null, and
     * that value is what the WeChat row passes to WeiXinNumActivity.
     */
    private Login mUserInfo;

    public static void startActivity(Context context) {
        Intent mIntent = new Intent(context, AccountSecurityActivity.class);
        context.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        initViews();
        initData();
        setListeners();
    }

    private void initViews() {
        findViewById(R.id.left_img).setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(R.string.account_security);

        cangJiaNoTv = (TextView) findViewById(R.id.cang_jia_no_tv);
        weiXinNoTv = (TextView) findViewById(R.id.wei_xin_no_tv);
        mobileNoTv = (TextView) findViewById(R.id.mobile_no_tv);
        emailAddressTv = (TextView) findViewById(R.id.email_address_tv);

        weiXinNoLayout = findViewById(R.id.wei_xin_no_layout);
        mobileLayout = findViewById(R.id.mobile_layout);
        emailAddressLayout = findViewById(R.id.email_address_layout);
        pwdLayout = findViewById(R.id.pwd_layout);
        cjqSecurityCenterLayout = findViewById(R.id.cjq_security_center_layout);
    }

    private void initData() {

    }

    private void setListeners() {
        findViewById(R.id.left_img).setOnClickListener(this);
        weiXinNoLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        emailAddressLayout.setOnClickListener(this);
        pwdLayout.setOnClickListener(this);
        cjqSecurityCenterLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting in onResume rather than onCreate reloads the labels each time the user comes
        // back from a bind or password screen; no loading dialog is shown.
        getUserInfo(false);
    }

    /**
     * Reads the Login from Preferences rather than from the reply, so it shows whatever
     * refreshLoginValue just stored; with no stored Login the labels are left unchanged.
     */
    private void initDisplay() {
        Login mLogin = Preferences.getLogin(this);
        if (mLogin != null) {
            if (!CommonUtils.isNull(mLogin.getEmail())) {
                emailAddressTv.setText(mLogin.getEmail());
            } else {
                // Values that CommonUtils.isNull treats as empty show the not-bound text instead.
                emailAddressTv.setText("未绑定");
            }
            if (!CommonUtils.isNull(mLogin.getPhone())) {
                mobileNoTv.setText(mLogin.getPhone());
            } else {
                mobileNoTv.setText("未绑定");
            }
            if (!CommonUtils.isNull(mLogin.getNumber())) {
                cangJiaNoTv.setText(mLogin.getNumber());
            } else {
                cangJiaNoTv.setText("");
            }

            // The WeChat flag is compared only with "1"; any other value, including null, shows
            // not bound.
            if ("1".equals(mLogin.getWechat())) {
                weiXinNoTv.setText("已绑定");
            }else{
                weiXinNoTv.setText("未绑定");
            }
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo(boolean isShowDialog) {
        // The parameters come from ParamsUtils, and the request id API_USER_CENTER_INFO is what
        // onRequestCompleteListener matches.
        AjaxParams mParams = ParamsUtils.getUserCenterInfoParams(this);
        RequestUtils mUtils = new RequestUtils(this, this, Api.API_USER_CENTER_INFO, mParams, RequestMethod.POST);
        mUtils.setShowDialog(isShowDialog);
        mUtils.getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wei_xin_no_layout:
                WeiXinNumActivity.startActivity(this, mUserInfo);
                break;
            case R.id.mobile_layout:
                BindMobileActivity.startActivity(this);
                break;
            case R.id.email_address_layout:
                // 1016 is the request code that onActivityResult matches to handle the returned
                // email.
                BindEmailAddressActivity.startActivityForResult(this, 1016);
                break;
            case R.id.pwd_layout:
                password();
                break;
            case R.id.left_img:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled returns are ignored; only a RESULT_OK result with code 1016 reaches
        // handleBindEmailBack.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 1016:// 修改邮箱地址
                    handleBindEmailBack(data);
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 修改邮箱绑定返回后的处理
     *
     * @param data
     */
    private void handleBindEmailBack(Intent data) {
        if (data != null) {
            String mUserEmail = data.getStringExtra("extra_user_email");
            // Only the label changes here and the stored Login is untouched; the request made in
            // onResume redraws the labels from stored data once it answers.
            emailAddressTv.setText(mUserEmail);
        }
    }

    /**
     * 密码
     */
    private void password() {
        Login mLogin = Preferences.getLogin(this);
        // A stored flag of exactly "1" opens ModifyPasswordActivity; an empty flag or any other
        // value opens SetPasswordActivity.
        if (!CommonUtils.isNull(mLogin.getPasswd()) && "1".equals(mLogin.getPasswd())) {
            ModifyPasswordActivity.startActivity(this);
        } else {
            SetPasswordActivity.startActivity(this);
        }
    }

    /**
     * 请求完成的分发
     *
     * @param entity       实体
     * @param whichRequest 哪个请求
     */
    @Override
    public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
        // Null and non-Response results are dropped; only the user-center request id is routed.
        if (entity != null && entity instanceof Response) {
            Response response = (Response) entity;
            switch (whichRequest) {
                case Api.API_USER_CENTER_INFO:// 获取用户信息
                    handleUserCenterInfo(response);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 请求失败
     *
     * @param t            异常
     * @param errorNo      错误标记
     * @param strMsg       字符串
     * @param whichRequest 是哪个请求
     */
    @Override
    public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {

    }

    /**
     * 获取用户信息
     *
     * @param response
     */
    private void handleUserCenterInfo(Response response) {
        if (response != null) {
            // The result must be a Login; any other type is ignored and the labels keep their
            // current text.
            if (response.getResult() instanceof Login) {
                Login mLogin = (Login) response.getResult();
                refreshLoginValue(mLogin);
                // The merge must be stored before initDisplay runs, because initDisplay reads the
                // Login back from Preferences.
                initDisplay();
            }
        }
    }

    /**
     * 刷新个人的信息
     *
     * @param mLogin 个人的信息
     */
    private void refreshLoginValue(Login mLogin) {
        if (mLogin != null) {
            // The reply is merged into the saved Login rather than replacing it, so fields that
            // are empty in the reply keep their saved values; for example, an empty email in the
            // reply leaves the saved email in place.
            Login mSavedLogin = Preferences.getLogin(this);

            String photo = mLogin.getPhoto();
            String nick = mLogin.getNick();
            String code = mLogin.getCode();
            String service = mLogin.getService();
            String phone = mLogin.getPhone();
            String coin = mLogin.getCoin();
            String paddle = mLogin.getPaddle();
            String passwd = mLogin.getPasswd();
            String email = mLogin.getEmail();
            String wechat = mLogin.getWechat();
            String qq = mLogin.getQq();
            String anonym = mLogin.getAnonym();

            if (!CommonUtils.isNull(photo)) {
                mSavedLogin.setPhoto(photo);
            }
            if (!CommonUtils.isNull(nick)) {
                mSavedLogin.setNick(nick);
            }
            if (!CommonUtils.isNull(code)) {
                mSavedLogin.setCode(code);
            }
            if (!CommonUtils.isNull(service)) {
                mSavedLogin.setService(service);
            }
            if (!CommonUtils.isNull(phone)) {
                mSavedLogin.setPhone(phone);
            }
            if (!CommonUtils.isNull(coin)) {
                mSavedLogin.setCoin(coin);
            }
            if (!CommonUtils.isNull(paddle)) {
                mSavedLogin.setPaddle(paddle);
            }
            if (!CommonUtils.isNull(passwd)) {
                mSavedLogin.setPasswd(passwd);
            }
            if (!CommonUtils.isNull(email)) {
                mSavedLogin.setEmail(email);
            }
            if (!CommonUtils.isNull(wechat)) {
                mSavedLogin.setWechat(wechat);
            }
            if (!CommonUtils.isNull(qq)) {
                mSavedLogin.setQq(qq);
            }
            if (!CommonUtils.isNull(anonym)) {
                mSavedLogin.setAnonym(anonym);
            }
            // The merged Login is persisted first, then kept in mUserInfo, so the field and
            // Preferences hold the same data.
            Preferences.storeLogin(this, mSavedLogin);

            mUserInfo = mSavedLogin;
        }
    }

}

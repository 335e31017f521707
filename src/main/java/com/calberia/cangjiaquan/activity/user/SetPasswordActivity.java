/*
 * Lets the user set a new password entered twice. The right header text, labelled with
 * R.string.compete and coloured red, acts as the submit button. It checks both fields locally,
 * posts them, and the reply that reaches onRequestCompleteListener is handled by its status.
 * Status "1" shows a success toast and closes the screen, while any other status or a failed
 * request only shows a message.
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

public class SetPasswordActivity extends BaseFragmengActivity implements View.OnClickListener,
        RequestCompleteListener<BaseEntity> {

    // 头部TextView
    private TextView titleTv;
    // 头部右边按钮
    private TextView rightTv;
    // 新密码输入框
    private EditText newPwdEt;
    // 确认密码
    private EditText makeSureNewPwdEt;

    public static void startActivity(Context mContext) {
        Intent intent = new Intent(mContext, SetPasswordActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        initViews();
        initData();
        setListeners();
    }

    private void initViews() {
        findViewById(R.id.left_img).setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(R.string.set_pwd);
        rightTv = (TextView) findViewById(R.id.right_tv);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(R.string.compete);
        // The hex colour string is parsed at runtime into an int colour.
        rightTv.setTextColor(Color.parseColor("#E94E56"));
        newPwdEt = (EditText) findViewById(R.id.new_pwd_et);
        makeSureNewPwdEt = (EditText) findViewById(R.id.make_sure_new_pwd_et);
    }

    private void initData() {

    }

    private void setListeners() {
        findViewById(R.id.left_img).setOnClickListener(this);
        // setListeners attaches this listener to the back image and the right header text.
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
            case R.id.left_img:
                onBackPressed();
                break;
            case R.id.right_tv:
                // The right header text is the submit action for the two password fields.
                userPasswordAdd();
                break;
            default:
                break;
        }
    }

    /**
     * 设置密码
     */
    private void userPasswordAdd() {
        String pwd = newPwdEt.getText().toString();
        String confirmPwd = makeSureNewPwdEt.getText().toString();
        // Checks run in order: new password empty, then confirmation empty, then mismatch; the
        // first one that fails shows its prompt and stops.
        if (CommonUtils.isNull(pwd)) {
            ToastUtils.displayToast(this, "请输入新密码!");
            return;
        }
        if (CommonUtils.isNull(confirmPwd)) {
            ToastUtils.displayToast(this, "请输入确认密码!");
            return;
        }
        // String.equals is an exact, case-sensitive comparison, so "Abc" and "abc" count as
        // different.
        if (!pwd.equals(confirmPwd)) {
            ToastUtils.displayToast(this, "两次输入的密码不一致!");
            return;
        }
        // Both values are sent, although they are equal by this point.
        AjaxParams params = ParamsUtils.getUserPasswordAddParams(this, pwd, confirmPwd);
        RequestUtils requestUtils = new RequestUtils(this, this, Api.API_USER_PASSWORD_ADD, params, RequestMethod.POST);
        requestUtils.getData();
    }

    @Override
    public void onRequestCompleteListener(BaseEntity t, int whichRequest) {
        // Null or non-Response results are ignored without feedback.
        if (null == t || !(t instanceof Response)) {
            return;
        }
        Response response = (Response) t;
        switch (whichRequest) {
            case Api.API_USER_PASSWORD_ADD:// 设置密码
                handleUserPwdAdd(response);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
        ToastUtils.displayToast(this, strMsg);
    }

    /**
     * 处理设置密码数据
     */
    private void handleUserPwdAdd(Response response) {
        // The status is compared with the literal "1" by calling equals on the literal, so a null
        // status falls to the else branch instead of throwing.
        if ("1".equals(response.getStatus())) {
            ToastUtils.displayToast(this, "设置成功");
            finish();
        } else {
            ToastUtils.displayToast(this, response.getMessage() + "");
        }
    }

}

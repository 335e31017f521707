/*
 * Shows the user's current coin balance and offers rows that open record lists by type, plus a
 * link to the buying screen. Each onResume posts a user-center info request with no progress
 * dialog. When the reply's result is a Login, it is kept in mLogin and the balance text is
 * refreshed. Because the refresh runs on resume, coming back from a screen opened here shows the
 * latest balance. Failed requests are ignored, so the last value stays on screen.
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
import com.calberia.cangjiaquan.utils.LogUtils;

/**
 * 我的藏币页面
 */
public class MyCangBiActivity extends BaseFragmengActivity implements View.OnClickListener, RequestCompleteListener<BaseEntity> {
    /**
     * Each record row layout is paired with a text view for its amount. The layouts take clicks;
     * the text views are looked up in initViews.
     */
    private View buyAmmountLayout;
    private TextView mCurrentCoinTv;
    private TextView buyAmmountTv;
    private View jiangLiAmmountLayout;
    private TextView jiangLiAmmountTv;
    private View presentAmountLayout;
    private TextView presentAmountTv;
    private View qiangBaoAmountLayout;
    private TextView qiangBaoAmountTv;
    private View buyCangBiLayout;
    private TextView buyCangBiTv;
    private View cangBiChangeLayout;
    private TextView titleTv;
    /**
     * Log tag used when the balance display is refreshed.
     */
    private static final String TAG = "MyCangBiActivity";
    /**
     * Login from the most recent user-center reply. It is null until the first such reply arrives,
     * and while null initDisplay changes nothing.
     */
    private Login mLogin;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MyCangBiActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cang_bi);
        // initViews must run before setListeners, which attaches listeners to the layouts it
        // finds.
        initViews();
        initData();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the balance reflects
        // changes made on screens opened from here.
        getUserInfo(false);
    }

    /**
     * Builds the user-center params and posts them. The reply comes back to
     * onRequestCompleteListener tagged Api.API_USER_CENTER_INFO.
     */
    private void getUserInfo(boolean isShowDialog) {
        AjaxParams params = ParamsUtils.getUserCenterInfoParams(this);
        RequestUtils requestUtils = new RequestUtils(this, this, Api.API_USER_CENTER_INFO, params, RequestMethod.POST);
        // No progress dialog is shown for this refresh, whatever value is passed in.
        requestUtils.setShowDialog(false);
        requestUtils.getData();
    }

    private void initViews() {
        findViewById(R.id.left_img).setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(R.string.my_cang_bi);
        buyAmmountLayout = findViewById(R.id.buy_ammount_layout);
        jiangLiAmmountLayout = findViewById(R.id.jiang_li_ammount_layout);
        presentAmountLayout = findViewById(R.id.present_amount_layout);
        mCurrentCoinTv = (TextView) findViewById(R.id.current_coin_tv);
        qiangBaoAmountLayout = findViewById(R.id.qiang_bao_amount_layout);
        buyCangBiLayout = findViewById(R.id.buy_cang_bi_layout);
        buyCangBiTv = (TextView) findViewById(R.id.buy_cang_bi_tv);
        cangBiChangeLayout = findViewById(R.id.cang_bi_change_layout);
        buyAmmountTv = (TextView) findViewById(R.id.buy_ammount_tv);
        jiangLiAmmountTv = (TextView) findViewById(R.id.jiang_li_ammount_tv);
        presentAmountTv = (TextView) findViewById(R.id.present_amount_tv);
        qiangBaoAmountTv = (TextView) findViewById(R.id.qiang_bao_amount_tv);
    }

    private void initData() {

    }

    private void setListeners() {
        findViewById(R.id.left_img).setOnClickListener(this);
        buyAmmountLayout.setOnClickListener(this);
        jiangLiAmmountLayout.setOnClickListener(this);
        presentAmountLayout.setOnClickListener(this);
        qiangBaoAmountLayout.setOnClickListener(this);
        buyCangBiLayout.setOnClickListener(this);
        buyCangBiTv.setOnClickListener(this);
        cangBiChangeLayout.setOnClickListener(this);
    }

    /**
     * 更新页面显示
     */
    private void initDisplay() {
        // While no reply has arrived, the coin text keeps whatever the layout or an earlier update
        // set.
        if (mLogin != null) {
            String coin = mLogin.getCoin();
            // A missing or blank coin value is shown as "0". For example, null gives "0" and "25"
            // gives "25".
            if (!CommonUtils.isNull(coin)) {
                mCurrentCoinTv.setText(coin);
            } else {
                mCurrentCoinTv.setText("0");
            }
            LogUtils.i(TAG, "更新藏币数量...");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Each record row opens CangBiRecordActivity with its own type constant, so one screen
        // serves all four lists.
        case R.id.buy_ammount_layout:
            CangBiRecordActivity.startActivity(this, CangBiRecordActivity.TYPE_BUY);
            break;
        case R.id.jiang_li_ammount_layout:
            CangBiRecordActivity.startActivity(this, CangBiRecordActivity.TYPE_JIANGLI);
            break;
        case R.id.present_amount_layout:
            CangBiRecordActivity.startActivity(this, CangBiRecordActivity.TYPE_PRESENT);
            break;
        case R.id.qiang_bao_amount_layout:
            CangBiRecordActivity.startActivity(this, CangBiRecordActivity.TYPE_QIANG_BAO);
            break;
        // Buying opens BuyCangBiActivity. When the user returns, onResume reloads the balance.
        case R.id.buy_cang_bi_tv:
            BuyCangBiActivity.startActivity(this);
            break;
        case R.id.left_img:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    @Override
    public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
        // Null or non-Response replies are ignored.
        if (entity != null && entity instanceof Response) {
            Response response = (Response) entity;
            switch (whichRequest) {
            case Api.API_USER_CENTER_INFO:
                handleUserCenterInfo(response);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {

    }

    private void handleUserCenterInfo(Response response) {
        // A result of any type other than Login, including null, leaves mLogin and the display
        // unchanged.
        if (response != null && response.getResult() instanceof Login) {
            mLogin = (Login) response.getResult();
            initDisplay();
        }
    }
}

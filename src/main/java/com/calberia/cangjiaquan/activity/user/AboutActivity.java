/*
 * Shows the About screen: the installed version name, rows that open the guide, the system
 * notification list and an about web page, plus an update check. The check runs once silently from
 * onCreate and again on demand from the check row. Both paths go through checkVersion, whose reply
 * comes back through onRequestCompleteListener to checkVersionBack. The mClickUpdate flag is set
 * only by the row click. It decides whether the request shows a dialog, and whether the result
 * opens the update dialog or a "latest version" toast. The silent check only swaps the version
 * labels.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.activity.home.DialogActivity;
import com.calberia.cangjiaquan.activity.home.GuideActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.entity.Version;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.ToastUtils;

/**
 * Acts as its own click listener and request listener, so every view wired in setListeners and the
 * version request here report back to this instance.
 */
public class AboutActivity extends BaseFragmengActivity implements View.OnClickListener, RequestCompleteListener<BaseEntity> {

    private View functionNewLayout;
    private View systemNotifactionLayout;
    private View checkNewVersionLayout;
    private TextView mVersionTv;
    private TextView mNewVersionTv;
    private TextView titleTv;
    private TextView functionNewTv;
    private TextView systemNotificationLabelTv;
    private View mAboutView;
    /**
     * False until the user taps the check row; once set it stays true for the rest of this
     * activity's life, so later results are handled as user-requested.
     */
    private boolean mClickUpdate = false;

    public static void startActivity(Context context) {
        Intent mAboutIntent = new Intent(context, AboutActivity.class);
        context.startActivity(mAboutIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        setListeners();
        // Runs after initViews because checkVersionBack writes to mNewVersionTv and mVersionTv;
        // mClickUpdate is still false here, so this first check shows no dialog and no toast.
        checkVersion();
    }

    private void initViews() {
        findViewById(R.id.left_img).setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(R.string.about);
        functionNewTv = (TextView) findViewById(R.id.function_new_tv);
        systemNotificationLabelTv = (TextView) findViewById(R.id.system_notification_label_tv);
        functionNewLayout = findViewById(R.id.function_new_layout);
        systemNotifactionLayout = findViewById(R.id.system_notification_layout);
        checkNewVersionLayout = findViewById(R.id.check_new_version_layout);
        mVersionTv = (TextView) findViewById(R.id.version_tv);
        mNewVersionTv = (TextView) findViewById(R.id.new_version_tv);
        // The label is the installed version name with a "V" prefix, e.g. "V1.2.0" for a name of
        // 1.2.0.
        mVersionTv.setText("V" + CommonUtils.getVersionName(this));
        mAboutView = findViewById(R.id.about_layout);
    }

    private void setListeners() {
        findViewById(R.id.left_img).setOnClickListener(this);
        functionNewLayout.setOnClickListener(this);
        systemNotifactionLayout.setOnClickListener(this);
        checkNewVersionLayout.setOnClickListener(this);
        mAboutView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.function_new_layout:
                GuideActivity.startActivity(this);
                break;
            case R.id.system_notification_layout:
                SystemNotifactionListActivity.startActivity(this);
                break;
            case R.id.check_new_version_layout:
                // Set before checkVersion so the request shows its loading dialog and
                // checkVersionBack answers with a dialog or a toast.
                mClickUpdate = true;
                checkVersion();
                break;
            case R.id.about_layout:
                CommonWebActivity.startActivity(this, this.getString(R.string.about_cang_jia_quan), "http://app.example/about/index.html");
                break;
            case R.id.left_img:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 检查是否有新版本
     */
    private void checkVersion() {
        // The activity is passed as both the Context and the listener; the request id API_VERSION
        // is what onRequestCompleteListener switches on.
        RequestUtils mUtils = new RequestUtils(this, this, Api.API_VERSION, RequestMethod.POST);
        mUtils.setShowDialog(mClickUpdate);
        mUtils.getData();
    }

    /**
     * 请求完成的分发
     *
     * @param entity       实体
     * @param whichRequest 哪个请求
     */
    @Override
    public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
        // Results that are null or not a Response are dropped; only the version request id is
        // routed, and other ids fall through to default.
        if (entity != null && entity instanceof Response) {
            Response response = (Response) entity;
            switch (whichRequest) {
                case Api.API_VERSION:
                    checkVersionBack(response);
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
     * 检测版本后返回之后
     *
     * @param response
     */
    private void checkVersionBack(Response response) {
        // The result is cast to Version; a null result leaves both labels as they are and shows
        // nothing, even after a click.
        Version mVersion = (Version) response.getResult();
        if (mVersion != null) {
            String mNewVersion = mVersion.getVersion();
            String mOldVersion = CommonUtils.getVersionName(this);
            // The two version names are compared part by part as numbers. Any server version
            // whose parts order after the installed name counts as newer.
            if (mNewVersion != null && mOldVersion != null
                    && CommonUtils.compareVersionNames(mNewVersion, mOldVersion) > 0) {
                // A newer version hides the installed-version label and shows the new-version
                // label in its place, whether or not the user clicked.
                mNewVersionTv.setVisibility(View.VISIBLE);
                mVersionTv.setVisibility(View.GONE);
                if (mClickUpdate) {
                    Bundle mBundle = new Bundle();
                    // The Version is handed to DialogActivity under the "version_extra" key.
                    mBundle.putSerializable("version_extra", mVersion);
                    CommonUtils.launchActivity(this, DialogActivity.class, mBundle);
                }
            } else {
                // Equal or older server versions give feedback only when the user asked for the
                // check.
                if (mClickUpdate) {
                    ToastUtils.displayToast(this, "已经是最新版本");
                }
            }
        }
    }
}

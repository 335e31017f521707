/*
 * Hosts the app's five bottom tabs as fragments in one container and runs the startup checks.
 * onCreate restarts the chat service when the user is logged in, requests a version check, and
 * sends a login verification when a phone number is stored. onResume fetches the user's profile
 * and shows the current tab again. All three responses return through onRequestCompleteListener,
 * which routes by request id to handlers that open the update dialog, replace or clear the stored
 * login, or merge profile fields into it. A static field exposes the running instance to other
 * code, and back must be pressed twice within one second to leave.
 */
package com.calberia.cangjiaquan.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import java.io.IOException;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.activity.user.LoginRegisterActivity;
import com.calberia.cangjiaquan.activity.user.UserCenterActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Login;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.entity.Version;
import com.calberia.cangjiaquan.fragment.AuctionFragment;
import com.calberia.cangjiaquan.fragment.CircleFragment;
import com.calberia.cangjiaquan.fragment.CollectionFragment;
import com.calberia.cangjiaquan.fragment.CollectionFriendsFragment;
import com.calberia.cangjiaquan.fragment.HomeFragment;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.service.ChatService;
import com.calberia.cangjiaquan.utils.ChatUtils;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.view.MyTabWidget;

public class MainActivity extends BaseFragmengActivity
        implements
            MyTabWidget.OnTabSelectedListener,
            RequestCompleteListener<BaseEntity> {
    // 设置底边TAB
    private MyTabWidget mTabWidget;
    // 当前选择的第几个TAB
    private int mIndex = 0;
    /**
     * Each fragment is created on its first selection and then hidden or shown rather than
     * replaced, so it keeps its own state between tab switches.
     */
    private HomeFragment mHomeFragment;
    private FragmentManager mFragmentManager;
    private CollectionFragment mCollectionFragment;
    private CircleFragment mCircleFragment;
    private AuctionFragment mAuctionFragment;
    private CollectionFriendsFragment mFriendsFragment;
    // 点击两次后退的事件
    private long lastBackTime = 0;
    private final static String TAG = "MainActivity";

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Stores this instance in the static field read by getMainActivity; it is cleared when the
        // user leaves with back.
        mActivity = this;
        init();
        boolean hasLogin = Preferences.isLogin(this);
        if (hasLogin) {
            LogUtils.i(TAG, "已登录");
            LogUtils.i(TAG, "user id->" + Preferences.getUserId(this));
            startChatService();
        } else {
            LogUtils.i(TAG, "未登录");
        }
        // The version check runs whether or not the user is logged in.
        checkVersion();
        loginVerify();
    }

    private void init() {
        mFragmentManager = getSupportFragmentManager();
        mTabWidget = (MyTabWidget) findViewById(R.id.tab_widget);
        initEvents();
    }

    private void initEvents() {
        mTabWidget.setOnTabSelectedListener(this);
    }

    private void checkVersion() {
        RequestUtils requestUtils = new RequestUtils(this, this,
                Api.API_VERSION, RequestMethod.POST);
        requestUtils.setShowDialog(false);
        requestUtils.getData();
    }

    private void loginVerify() {
        boolean hasLogin = Preferences.isLogin(this);
        if (hasLogin) {
            String phone = Preferences.getPhone(this);
            // Verification is skipped when no phone is stored, even for a logged-in user.
            if (!CommonUtils.isNull(phone)) {
                AjaxParams params = ParamsUtils.getLoginVerifyParams(this,
                        phone);
                RequestUtils requestUtils = new RequestUtils(this, this,
                        Api.API_LOGIN_VERIFY, params, RequestMethod.POST);
                requestUtils.setShowDialog(false);
                requestUtils.getData();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.i(TAG, "onResume");
        getUserInfo();
        // Selecting the stored index on every resume runs the show/hide transaction again, so the
        // right fragment is visible after returning or after onRestoreInstanceState has set
        // mIndex.
        onTabSelected(mIndex);
        mTabWidget.setTabsDisplay(this, mIndex);
    }

    /**
     * 获取用户个人中心信息
     */
    private void getUserInfo() {
        boolean isLogin = Preferences.isLogin(this);
        if (isLogin) {
            AjaxParams params = ParamsUtils.getUserCenterInfoParams(this);
            RequestUtils requestUtils = new RequestUtils(this, this,
                    Api.API_USER_CENTER_INFO, params, RequestMethod.POST);
            requestUtils.setShowDialog(false);
            requestUtils.getData();
        }
    }

    @Override
    public void onTabSelected(int index) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Every fragment created so far is hidden first, and then only the chosen one is added or
        // shown. An index outside 0 to 4 leaves them all hidden, and mIndex still takes that
        // value.
        hideFragments(transaction);
        switch (index) {
            case 0 :
                if (mHomeFragment == null) {
                    mHomeFragment = new HomeFragment();
                    transaction.add(R.id.center_layout, mHomeFragment);
                } else {
                    transaction.show(mHomeFragment);
                }
                break;
            case 1 :
                if (mCollectionFragment == null) {
                    mCollectionFragment = new CollectionFragment();
                    transaction.add(R.id.center_layout, mCollectionFragment);
                } else {
                    transaction.show(mCollectionFragment);
                }
                break;
            case 2 :
                if (mCircleFragment == null) {
                    mCircleFragment = new CircleFragment();
                    transaction.add(R.id.center_layout, mCircleFragment);
                } else {
                    transaction.show(mCircleFragment);
                }
                break;
            case 3 :
                if (mAuctionFragment == null) {
                    mAuctionFragment = new AuctionFragment();
                    transaction.add(R.id.center_layout, mAuctionFragment);
                } else {
                    transaction.show(mAuctionFragment);
                }
                break;
            case 4 :
                if (mFriendsFragment == null) {
                    mFriendsFragment = new CollectionFriendsFragment();
                    transaction.add(R.id.center_layout, mFriendsFragment);
                } else {
                    transaction.show(mFriendsFragment);
                }
                break;
            default :
                break;
        }
        mIndex = index;
        // commitAllowingStateLoss does not throw when called after the state has been saved; the
        // transaction is simply not part of that saved state.
        transaction.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (mHomeFragment != null) {
            transaction.hide(mHomeFragment);
        }
        if (mCollectionFragment != null) {
            transaction.hide(mCollectionFragment);
        }
        if (mCircleFragment != null) {
            transaction.hide(mCircleFragment);
        }
        if (mAuctionFragment != null) {
            transaction.hide(mAuctionFragment);
        }
        if (mFriendsFragment != null) {
            transaction.hide(mFriendsFragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the tab index is saved; onRestoreInstanceState reads it back under the same "index"
        // key.
        outState.putInt("index", mIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs before onResume, so the restored index is the tab that onResume then selects.
        mIndex = savedInstanceState.getInt("index");
    }

    /**
     * 处理私人头像点击事件
     */
    public void handlePrivateImg() {
        // A logged-in user goes to the user center; anyone else goes to the login/register screen.
        boolean isLogin = Preferences.isLogin(this);
        if (isLogin) {
            UserCenterActivity.startActivity(MainActivity.this);
        } else {
            CommonUtils.launchActivity(MainActivity.this,
                    LoginRegisterActivity.class);
        }

    }

    @Override
    public void onRequestCompleteListener(BaseEntity object, int whichRequest) {
        // Results that are null or not a Response are ignored.
        if (null != object && object instanceof Response) {
            Response response = (Response) object;
            switch (whichRequest) {
                case Api.API_VERSION :
                    checkVersionBack(response);
                    break;
                case Api.API_LOGIN_VERIFY :
                    loginVerifyBack(response);
                    break;
                case Api.API_USER_CENTER_INFO :
                    handleUserCenterInfo(response);
                    break;
                default :
                    break;
            }
        }
    }

    @Override
    public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
            int whichRequest) {
        // The parser hands an answer with status "0" here; a network failure comes as an IOException.
        if (whichRequest == Api.API_LOGIN_VERIFY && !(t instanceof IOException)) {
            // A built response with status "0" makes loginVerifyBack clear the login and open the
            // login screen, while network failures leave the stored login untouched.
            Response response = new Response();
            response.setStatus("0");
            loginVerifyBack(response);
        }
    }

    /**
     * 处理用户个人中心信息
     * 
     * @param response
     */
    private void handleUserCenterInfo(Response response) {
        // instanceof is false for a null result, so a response without a Login is ignored.
        if (null != response && response.getResult() instanceof Login) {
            Login login = (Login) response.getResult();
            refreshLoginValue(login);

        }
    }

    /**
     * 刷新本地保存的登录信息
     * 
     * @param login
     */
    private void refreshLoginValue(Login login) {
        if (null != login) {
            // Merges the server profile into the stored login: each field that CommonUtils.isNull
            // accepts overwrites the stored value, the others keep it, and then the whole object
            // is stored again.
            Login savedLogin = Preferences.getLogin(this);

            String photo = login.getPhoto();
            String nickName = login.getNick();
            String code = login.getCode();
            String service = login.getService();
            String phone = login.getPhone();
            String coin = login.getCoin();
            String paddle = login.getPaddle();
            String passwd = login.getPasswd();
            String email = login.getEmail();

            if (!CommonUtils.isNull(photo)) {
                savedLogin.setPhoto(photo);
            }
            if (!CommonUtils.isNull(nickName)) {
                savedLogin.setNick(nickName);
            }
            if (!CommonUtils.isNull(code)) {
                savedLogin.setCode(code);
            }
            if (!CommonUtils.isNull(service)) {
                savedLogin.setService(service);
            }
            if (!CommonUtils.isNull(phone)) {
                savedLogin.setPhone(phone);
            }
            if (!CommonUtils.isNull(coin)) {
                savedLogin.setCoin(coin);
            }
            if (!CommonUtils.isNull(paddle)) {
                savedLogin.setPaddle(paddle);
            }
            if (!CommonUtils.isNull(passwd)) {
                savedLogin.setPasswd(passwd);
            }
            if (!CommonUtils.isNull(email)) {
                savedLogin.setEmail(email);
            }
            Preferences.storeLogin(this, savedLogin);
        }
    }

    private void checkVersionBack(Response response) {
        Version version = (Version) response.getResult();
        if (null != version) {
            LogUtils.i(TAG, "version->" + version);
            String versionCode = version.getVersion();
            String currentVersion = CommonUtils.getVersionName(this);
            LogUtils.i(TAG, "currentVersion->" + currentVersion);
            // 有版本更新
            if (versionCode != null && CommonUtils.compareVersionNames(versionCode, currentVersion) > 0) {
                LogUtils.i(TAG, "有版本更新 版本号->" + versionCode);
                Bundle bundle = new Bundle();
                bundle.putSerializable("version_extra", version);
                CommonUtils.launchActivity(this, DialogActivity.class, bundle);
            } else {
                LogUtils.i(TAG, "没有版本更新...");
            }
        }
    }

    private void loginVerifyBack(Response response) {
        // 登录验证没有成功 返回登录页面
        String status = response.getStatus();
        // On "0" the stored login is replaced with null before the login screen opens.
        if ("0".equals(status)) {
            // 清除用户信息
            Preferences.storeLogin(this, null);
            CommonUtils.launchActivity(this, LoginRegisterActivity.class);
        } else {
            // On any other status, the returned Login replaces the stored one, and the phone from
            // the previously stored login is copied into it first.
            String phone = Preferences.getPhone(this);
            Login login = (Login) response.getResult();
            if (null != login) {
                login.setPhone(phone);
                Preferences.storeLogin(this, login);
                LogUtils.i(TAG, "重新保存login->" + login.toString());
            }
        }
    }

    /**
     * Window in milliseconds within which a second back press exits.
     */
    private static final int EXIT_SPACE = 1000;

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Example: a press at t=0 shows the toast and records 0, and a press at t=800 is within
        // 1000 and exits. A press at t=1500 would instead show the toast again and restart the
        // window. Because lastBackTime starts at 0, the first press always shows the toast.
        if (currentTime - lastBackTime > EXIT_SPACE) {
            lastBackTime = System.currentTimeMillis();
            Toast.makeText(MainActivity.this, "再按一次退出", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The static reference is dropped before leaving, so getMainActivity returns null
            // after exiting through back.
            mActivity = null;
            super.onBackPressed();
        }
    }

    // 当前的主界面实例
    private static Activity mActivity;

    /**
     * Returns the instance stored by onCreate, or null after exiting through back.
     */
    public static MainActivity getMainActivity() {
        return (MainActivity) mActivity;
    }

    private void startChatService() {
		// The existing chat connection and notifications are torn down and the service is stopped
		// before it starts again, so each start begins with a new service.
		disconnectOpenFire();
        stopChatService();
        Intent intent = new Intent(this, ChatService.class);
        startService(intent);
    }
	private void disconnectOpenFire() {
		try {
			ChatUtils chatUtils = ChatUtils.getInstance(this);
			chatUtils.disconnect();
		} catch (Exception e) {
			LogUtils.i(TAG, "断开连接时抛异常...");
		}
		CommonUtils.clearNotification(this);
	}

    private void stopChatService() {
        Intent intent = new Intent(this, ChatService.class);
        stopService(intent);
    }
}

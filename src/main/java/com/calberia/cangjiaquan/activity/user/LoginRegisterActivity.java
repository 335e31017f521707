/*
 * Container screen that holds the login and register fragments in two containers and flips between
 * them with a 3D rotation, plus a WeChat login path. applyRotation records which side to show and
 * plays the first half of the flip; when it ends, SwapViews toggles the two containers' visibility
 * and plays the second half back to 0 degrees. WeChat login sends an auth request through the
 * WeChat SDK; the result comes back through WXEntryImpl into onCompleteWX, which keeps the profile
 * fields and posts the openid to the WeChat-login API, and wxLoginBack then either stores the
 * login or hands over to RelateUserActivity before finishing.
 */
package com.calberia.cangjiaquan.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.afinal.http.AjaxParams;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Login;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.fragment.LoginFragment;
import com.calberia.cangjiaquan.fragment.RegisterFragment;
import com.calberia.cangjiaquan.listener.IThirdLoginListener;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.service.ChatService;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.Rotate3dAnimation;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.calberia.cangjiaquan.wxapi.WXEntryImpl;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 登录和注册切换页面
 * 
 */
public class LoginRegisterActivity extends BaseFragmengActivity implements IThirdLoginListener, RequestCompleteListener<BaseEntity> {

	private static final String TAG = "LoginRegisterActivity";

	/**
	 * Which side the second half of the flip reveals; written in applyRotation and read by
	 * switchLoginRegisterFragment once the first half ends.
	 */
	private boolean mIsLogin = true;
	private FragmentManager mFragmentManager;
	private LoginFragment mLoginFragment;
	private RegisterFragment mRegisterFragment;
	private View mLoginView;
	private View mRegisterView;
	private View mRootView;
	private IWXAPI mWXApi;
	
	/**
	 * Filled only by onCompleteWX; of these four, only mOpenId is read again, in wxLoginCangJia.
	 */
	private String mOpenId;			// 微信唯一标示
	private String mAvatarUrl;		// 用户头像
	private String mThirdName;		// 微信 登陆的 ID
	private String mThirdNickName;	// 微信 的 显示名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register);
		init();
		addLoginRegisterFragment();
	}

	private void init() {
		mFragmentManager = getSupportFragmentManager();
		mLoginFragment = new LoginFragment();
		mRegisterFragment = new RegisterFragment();
		mRootView = findViewById(R.id.root_layout);
		mLoginView = findViewById(R.id.login_layout);
		mRegisterView = findViewById(R.id.register_layout);
		// Registers this activity so WXEntryImpl can deliver the WeChat auth result to
		// onCompleteWX.
		WXEntryImpl.getInstance().setThridLoginListener(this);
	}

	/**
	 * Both fragments are attached in one transaction, each into its own container, so switching
	 * later needs only visibility changes and no further transaction.
	 */
	private void addLoginRegisterFragment() {
		final FragmentTransaction transation = mFragmentManager.beginTransaction();
		transation.replace(R.id.login_layout, mLoginFragment);
		transation.replace(R.id.register_layout, mRegisterFragment);
		// commitAllowingStateLoss lets the commit proceed even if the activity state was already
		// saved.
		transation.commitAllowingStateLoss();
	}

	public void switchLoginRegisterFragment() {
		mLoginView.setVisibility(mIsLogin ? View.VISIBLE : View.GONE);
		mRegisterView.setVisibility(mIsLogin ? View.GONE : View.VISIBLE);
	}

	/**
	 * start and end are the first half's angles around the root view's centre; the follow-up in
	 * SwapViews always ends at 0, from 90 when going to login and from -90 when going to register.
	 * The keyboard is hidden first so it does not stay over the turning view.
	 */
	public void applyRotation(boolean isLogin, float start, float end) {
		CommonUtils.hideSoftKeybord(this);
		mIsLogin = isLogin;
		// Width and height are read at call time, so the view must already be laid out; before
		// layout both are 0 and the pivot sits at the top-left corner.
		final float centerX = mRootView.getWidth() / 2.0f;
		final float centerY = mRootView.getHeight() / 2.0f;
		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		rotation.setDuration(300);
		// fillAfter holds the view at the end angle until SwapViews starts the next animation.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView());
		mRootView.startAnimation(rotation);
	}
	
	public void onWeiXinLogin() {
		wxLogin();
	}

	
	private final class DisplayNextView implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Posting defers the swap to the view's message queue instead of running it inside the
			// animation callback.
			mRootView.post(new SwapViews());
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	private final class SwapViews implements Runnable {
		public SwapViews() {
		}

		@Override
		public void run() {
			final float centerX = mRootView.getWidth() / 2.0f;
			final float centerY = mRootView.getHeight() / 2.0f;
			Rotate3dAnimation rotation = null;
			// Visibility is switched while the view is turned edge-on, then the new side rotates
			// in.
			switchLoginRegisterFragment();
			if (mIsLogin) {
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			} else {
				rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
			}
			// The second half runs 500 ms with deceleration against 300 ms accelerating for the
			// first, so the flip speeds into the edge and eases out.
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			mRootView.startAnimation(rotation);
		}
	}

	
	private void wxLogin() {
		// When the WeChat package is not installed nothing happens and no message is shown.
		boolean isInstall = CommonUtils.isInstalledApp(this, "com.tencent.mm");
		if (isInstall) {
			mWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
			mWXApi.registerApp("YOUR_WX_APP_ID");
			SendAuth.Req req = new SendAuth.Req();
			// snsapi_userinfo is the WeChat OAuth scope that grants profile access; state is a
			// fixed string that WeChat echoes back with the result.
			req.scope = "snsapi_userinfo";
			req.state = "cangjia";
			mWXApi.sendReq(req);
		}
	}

	@Override
	public void onComplete(String thirdId, String thirdName, String name, String url) {
	}

	@Override
	public void onCompleteWX(String thirdId, String openid, String thirdName, String name, String url) {
		LogUtils.i(TAG, "thirdId,openid,thirdName,name,url->" + thirdId + "," + openid + "," + thirdName + "," + name + "," + url);
		this.mOpenId = openid;
		this.mAvatarUrl = url;
		this.mThirdName = thirdName;
		this.mThirdNickName = name;
		wxLoginCangJia();
	}

	/**
	 * 微信登录藏家圈
	 */
	private void wxLoginCangJia() {
		// Only the openid is posted; the reply arrives in onRequestCompleteListener tagged
		// API_WX_LOGIN.
		AjaxParams params = ParamsUtils.getWXLoginParams(mOpenId);
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_WX_LOGIN, params, RequestMethod.POST);
		requestUtils.getData();
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		if (entity != null && entity instanceof Response) {
			Response response = (Response) entity;
			switch (whichRequest) {
			case Api.API_WX_LOGIN:
				wxLoginBack(response);
				break;
			}
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
		switch (whichRequest) {
		case Api.API_WX_LOGIN:
			// Appending "" turns a null message into the text "null" instead of passing null to
			// the toast.
			ToastUtils.displayToast(this, strMsg + "");
			break;
		}
	}

	private void wxLoginBack(Response response) {
		// The broadcast goes out before the Login is checked, so even an empty result triggers it.
		CommonUtils.sendStateChangeBroadcast(this);
		Login login = (Login) response.getResult();
		if (login != null) {
			// 重新切换到home主页
			MainActivity.getMainActivity().onTabSelected(0);
			String openId = login.getOpenid();
			String photo = login.getPhoto();
			String name = login.getNick();
			// An empty openid in the reply completes the login here: it is stored, the chat
			// service started and the push alias set. A non-empty openid skips storing and passes
			// openid, photo and nick to RelateUserActivity instead.
			if (CommonUtils.isNull(openId)) {
				Preferences.storeLogin(this, login);
				ToastUtils.displayToast(this, "登录成功");
				setResult(Activity.RESULT_OK);
				startChatService();
				setMiPushAlias();
			} else {
				RelateUserActivity.startActivity(this, openId, photo, name);
			}
			// Finishes in both branches; a null Login leaves the screen open with no message.
			finish();
		}
	}
	
	/**
	 * 关闭页面
	 */
	public void onFinish() {
		// Ends with RESULT_OK without checking any login state.
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * 启动聊天service
	 */
	private void startChatService() {
		Intent mUpdateIntent = new Intent(this, ChatService.class);
		startService(mUpdateIntent);
	}
	
	/**
	 * 设置小米推送别名
	 */
	private void setMiPushAlias() {
		// When no login is reported, the alias is set to an empty string.
		boolean isLogin = Preferences.isLogin(this);
		if (isLogin) {
			String alias = Preferences.getUserId(this);
			MiPushClient.setAlias(this, alias, "");
			LogUtils.i(TAG, "设置alias->" + alias);
		} else {
			MiPushClient.setAlias(this, "", "");
		}
	}
	

}

/*
 * Shows whether the signed-in user's WeChat account is bound, and either starts a WeChat
 * authorization to bind it or asks the server to unbind it. The screen starts from the Login
 * passed in the Intent, then replaces it with fresh user-center data from the server. The bind
 * path runs in order: wxLogin sends the WeChat auth request, onCompleteWX receives the openid,
 * wxLoginCangJia posts it, and wxLoginBack handles the reply. All server replies come back through
 * onRequestCompleteListener, which routes them by request id. mUserInfo is the shared state, and
 * setViews redraws the screen from its wechat flag.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Login;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.IThirdLoginListener;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.calberia.cangjiaquan.wxapi.WXEntryImpl;

/**
 * 微信号界面
 * @ClassName WeiXinNumActivity
 */
public class WeiXinNumActivity extends BaseFragmengActivity implements View.OnClickListener, RequestCompleteListener<BaseEntity>, IThirdLoginListener {
	
	/**
	 * Key under which startActivity puts the Login and initData reads it back with
	 * getSerializableExtra.
	 */
	private  final static String EXTRA_USER_INFO = "extra_user_info";
	
	/** 微信号 */
	private TextView weiXinNoTv;
	
	/** 微信绑定信息 */
	private TextView weiXinInfoTv;
	
	/** 按钮文字 */
	private TextView btnTv;
	
	/** 标题栏 */
	private TextView titleTv;
	
	
	/** 更多 */
	private ImageView rightIv;
	
	/** 用户信息 */
	private Login mUserInfo;
	
	/** 是否已经绑定 */
	private boolean mIsBinded;
	/**
	 * Created anew on each wxLogin call that finds WeChat installed.
	 */
	private IWXAPI mWXApi;
	/**
	 * Set by onCompleteWX and sent to the server by wxLoginCangJia; the avatar and name fields
	 * below are only stored, never read in this class.
	 */
	private String mOpenId;
	private String mAvatarUrl;
	private String mThirdName;
	private String mThirdNickName;
	
	/**
	 * The Login goes into the Intent as a Serializable extra, so the new screen holds its own
	 * deserialized copy.
	 */
	public static void startActivity(Context context, Login userInfo){
		Intent intent = new Intent(context, WeiXinNumActivity.class);
		intent.putExtra(EXTRA_USER_INFO,userInfo);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must exist before setViews reads them, and initData must load mUserInfo first, so
		// these calls stay in this order.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wei_xin_num);
		initViews();
		initData();
		setListeners();
		setViews();
		// Draws first from the Intent's Login, then this request redraws from server data when
		// handleUserCenterInfo runs.
		getUserInfo(true);
	}

	

	/** ----------------内部方法---------------- */
	
	/** 初始化View */
	private void initViews(){
		findViewById(R.id.left_img).setVisibility(View.VISIBLE);
		
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(R.string.wei_xin_no);
		
		rightIv = (ImageView) findViewById(R.id.right_img);
		rightIv.setImageResource(R.drawable.wei_xin_more);
		
		weiXinNoTv = (TextView) findViewById(R.id.wei_xin_num_tv);
		weiXinInfoTv= (TextView) findViewById(R.id.wei_xin_info_tv);
		
		btnTv = (TextView) findViewById(R.id.w_x_btn_tv);
	
	}
	
	
	
	
	/** 初始设置 */
	private void initData(){
		// Null when the extra is missing; setViews then shows the unbound state and the bind
		// button does nothing.
		mUserInfo = (Login) getIntent().getSerializableExtra(EXTRA_USER_INFO);
		// Registers this screen to receive the third-party login callbacks, including
		// onCompleteWX.
		WXEntryImpl.getInstance().setThridLoginListener(this);
	}
	
	/** 设置监听器 */
	private void setListeners(){
		
		findViewById(R.id.left_img).setOnClickListener(this);
		rightIv.setOnClickListener(this);
		btnTv.setOnClickListener(this);
	}

	/** 设置控件的数 */
	private void setViews(){
		//判断是否已经绑定
		if(mUserInfo != null && "1".equals(mUserInfo.getWechat())){
			// Counts as bound only when the wechat flag is the string "1"; any other value, or a
			// null mUserInfo, takes the unbound branch.
			weiXinInfoTv.setText(R.string.wx_num_bind_info);
			rightIv.setVisibility(View.VISIBLE);
			//绑定
			btnTv.setText("解除绑定");
			// handleBindBtn checks mUserInfo's flag directly, not this field.
			mIsBinded = true;
		}else{
			weiXinNoTv.setVisibility(View.GONE);
			weiXinInfoTv.setText(R.string.wx_num_not_bind_info);
			rightIv.setVisibility(View.INVISIBLE);
			//设置绑定文字
			btnTv.setText(R.string.start_bind);
			mIsBinded = false;
		}
	}
	

	/** ----------------接口实现---------------- */
	
	@Override
	public void onClick(View v)	{
		switch (v.getId())	{
		case R.id.w_x_btn_tv:
			//处理绑定的按钮
			handleBindBtn();
			break;
		case R.id.left_img:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取用户中心的信息
	 */
	private void getUserInfo(boolean isShowDialog){
		// The reply reaches onRequestCompleteListener under API_USER_CENTER_INFO.
		AjaxParams params = ParamsUtils.getUserCenterInfoParams(this);
		RequestUtils requestUtils = new RequestUtils(this,this,Api.API_USER_CENTER_INFO,params,RequestMethod.POST);
		requestUtils.setShowDialog(isShowDialog);
		requestUtils.getData();
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity,int whichRequest) {
		// Replies that are not a Response are dropped; the others are routed by the request id
		// given to RequestUtils.
		if(entity == null || !(entity instanceof Response)){
			return;
		}
		Response response = (Response) entity;
		switch (whichRequest) {
		//获取用户中心的信息
		case Api.API_USER_CENTER_INFO:
			handleUserCenterInfo(response);
			break;
		//微信登陆
		case Api.API_WX_LOGIN:
			wxLoginBack(response);
			break;
		//解除绑定
		case Api.API_REMOVE_WX:
			handleUnBindWx(response);
			break;
		default:
			break;
		}
	}

	
	

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,int whichRequest) {
		// The "" prefix turns a null message into the text "null" instead of passing null.
		ToastUtils.displayToast(this, "" + strMsg);
	}

	
	/**
	 * 处理获取用户中心信息回调
	 * @param response Response
	 */
	private void handleUserCenterInfo(Response response){
		// Returns when the response is null or its result is not a Login.
		if(response == null || response != null && !(response.getResult() instanceof Login)){
			return;
		}
		Login login = (Login) response.getResult();
		// Merges into the stored login before redrawing, so setViews sees the server's wechat
		// flag.
		refreshLoginValue(login);
		setViews();
	}
	
	private void handleBindBtn(){
		
		// With no user info, the click is ignored.
		if(mUserInfo != null){
			//判断是绑定还是解除绑定
			//如果是已经绑定,解除绑定
			if("1".equals(mUserInfo.getWechat())){
				unBindWx();
				
			}else{
				//如果未绑定,则执行绑定的动作
				wxLogin();
			}
		}
	
	}

	
	/**
	 * 解除绑定
	 */
	private void unBindWx(){
		// Its reply is routed to handleUnBindWx.
		AjaxParams params = ParamsUtils.getRemoveWxMessageParams();
		RequestUtils requestUtils = new RequestUtils(this,this,Api.API_REMOVE_WX,params,RequestMethod.POST);
		requestUtils.getData();
	}
	
	private void handleUnBindWx(Response response){
		// The flag is cleared in memory and in the stored login in Preferences.
		if("1".equals(response.getStatus())){
			// mUserInfo must be non-null here; it is only reached from handleBindBtn, which checks
			// for null first.
			mUserInfo.setWechat("0");
			Login storedLogin = Preferences.getLogin(this);
			storedLogin.setWechat("0");
			Preferences.storeLogin(this, storedLogin);
			//刷新数据
			setViews();
			ToastUtils.displayToast(this, "解除绑定成功!");
		}else{
			ToastUtils.displayToast(this, "解除绑定失败!");
		}
	}
	
	/**
	 * 刷新登录数据
	 */
	private void refreshLoginValue(Login login){
		// Copies each non-empty field of the server Login onto the stored login; empty fields keep
		// their old values.
		if(login != null){
			Login oldLogin = Preferences.getLogin(this);
			String photo = login.getPhoto();
			String nick = login.getNick();
			String code = login.getCode();
			String service = login.getService();
			String phone = login.getPhone();
			String coin = login.getCoin();
			String paddle = login.getPaddle();
			String passwd = login.getPasswd();
			String email  = login.getEmail();
			String wx = login.getWechat();
			String qq = login.getQq();
			String anony = login.getAnonym();
			// For example, a reply with nick "A" and an empty photo changes only the nick and
			// keeps the stored photo.
			if(!CommonUtils.isNull(photo)){
				oldLogin.setPhoto(photo);
			}
			if(!CommonUtils.isNull(nick)){
				oldLogin.setNick(nick);
			}
			if(!CommonUtils.isNull(code)){
				oldLogin.setCode(code);
			}
			if(!CommonUtils.isNull(service)){
				oldLogin.setService(service);
			}
			if(!CommonUtils.isNull(phone)){
				oldLogin.setPhone(phone);
			}
			if(!CommonUtils.isNull(coin)){
				oldLogin.setCoin(coin);
			}
			if(!CommonUtils.isNull(paddle)){
				oldLogin.setPaddle(paddle);
			}
			if(!CommonUtils.isNull(passwd)){
				oldLogin.setPasswd(passwd);
			}
			if(!CommonUtils.isNull(email)){
				oldLogin.setEmail(email);
			}
			if(!CommonUtils.isNull(wx)){
				oldLogin.setWechat(wx);
			}
			if(!CommonUtils.isNull(qq)){
				oldLogin.setQq(qq);
			}
			if(!CommonUtils.isNull(anony)){
				oldLogin.setAnonym(anony);
			}
			Preferences.storeLogin(this, oldLogin);
			// Points mUserInfo at the merged object so later flag checks use server values.
			mUserInfo = oldLogin;
		}
	}
	
	/**
	 * 微信登陆
	 */
	private void wxLogin(){
		// Without the WeChat package installed, the click has no effect.
		boolean flag = CommonUtils.isInstalledApp(this, "com.tencent.mm");
		if(flag){
			//通过WXAPIFactory工厂，获取IWXAPI的实例  
			mWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);  
			/*  
			* 将应用注册到微信  
			*/  
			mWXApi.registerApp("YOUR_WECHAT_APP_ID");  
			
			// The scope asks for user-info access, and the state string comes back with the
			// authorization result.
			final SendAuth.Req req = new SendAuth.Req();  
			req.scope = "snsapi_userinfo";  
			req.state = "cangjia";  
			mWXApi.sendReq(req); 
			}
	}

	@Override
	public void onComplete(String thirdId, String thirdName, String name,
			String url) {
		
	}

	@Override
	public void onCompleteWX(String thirdId, String openid, String thirdName,
			String name, String url) {
		LogUtils.i(WeiXinNumActivity.class.getSimpleName(), "thirdId,openid,thirdName,name,url->" + thirdId + "," + openid + "," + thirdName + "," + name + "," + url);
		// Arrives after WeChat authorization; only the openid is needed for the server call that
		// follows.
		mOpenId = openid;
		mAvatarUrl = url;
		mThirdName = thirdName;
		mThirdNickName = name;
		wxLoginCangJia();
	}
	
	/**
	 * 用微信openid登录服务端
	 */
	private void wxLoginCangJia(){
		AjaxParams params = ParamsUtils.getWXLoginParams(mOpenId);
		RequestUtils requestUtils = new RequestUtils(this,this,Api.API_WX_LOGIN,params,RequestMethod.POST);
		requestUtils.getData();
	}
	

	/**
	 * 微信登陆回调
	 * @param response Response
	 */
	private void wxLoginBack(Response response){
		// A status of "1" marks the account bound locally before any server Login is merged.
		String status = response.getStatus();
		String msg = response.getMessage();
		if("1".equals(status)){
			ToastUtils.displayToast(this, "" + msg);
			mUserInfo.setWechat("1");
			setViews();
		}
		// Sent whatever the status is.
		CommonUtils.sendStateChangeBroadcast(this);
		Login login = (Login) response.getResult();
		// A returned Login is merged and the screen closes; without one, the screen stays open.
		if(login != null){
			refreshLoginValue(login);
			finish();
		}
	}

}

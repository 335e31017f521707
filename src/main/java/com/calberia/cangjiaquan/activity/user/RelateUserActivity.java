/*
 * Links an open-platform account, whose id, avatar URL and name arrive as intent extras, to a
 * phone number verified by an SMS code. The user first asks for a code, which posts the phone
 * number and starts a 61-second countdown on the code button once the server replies with status
 * 1. The relate button then posts the code and phone together with the three extras. Both requests
 * use this activity as their listener, and replies are routed by the Api constant each request was
 * built with. On a successful relate the returned Login is stored, the main screen switches to its
 * first tab, this screen closes and the chat service starts.
 */
package com.calberia.cangjiaquan.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.http.AjaxParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Login;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.service.ChatService;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 关联手机号码页面
 */
public class RelateUserActivity extends BaseFragmengActivity implements View.OnClickListener,
		RequestCompleteListener<BaseEntity>{
	/**
	 * Tag for the log line that prints the received extras.
	 */
	private static final String TAG = "RelateUserActivity";
	
	 //头部TextView
    private TextView mTitleTv;
	//退回按钮
	private ImageView mBackImg;
    //获取验证码按钮
    private TextView mGetCodeTv;
    //验证码输入框
    private EditText mCodeEdit;
    //手机号码输入框
    private EditText mPhoneEdit;
	//关联用户按钮
	private Button mRelateBtn;
	//计时器
	private TimeCount mTimer;
	//名称
	private TextView mNameTv;
	//开放平台ID
	private String mOpenId;
	//头像链接
	private String mAvatarUrl;
	//名称
	private String mName;
	//头像
	private RoundedImageView mAvatarImg;
	//ImageLoader对象
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	//DisplayImageOptions参数
	private DisplayImageOptions mOptions;
	
	/**
	 * 启动RelateUserActivity的方法
	 * @param context
	 * @param openId
	 * @param avatarUrl
	 * @param name
	 */
	public static void startActivity(Context context, String openId, String avatarUrl, String name){
		// The extra keys here must match the ones initData reads back; a mismatch leaves mOpenId,
		// mAvatarUrl and mName null.
		Intent intent = new Intent(context, RelateUserActivity.class);
		intent.putExtra("id_extra", openId);
		intent.putExtra("avatar_extra", avatarUrl);
		intent.putExtra("name_extra", name);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//始终隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_relate_user);
		// init must run before initDisplay, because initData inside it fills mName and mAvatarUrl,
		// which initDisplay then shows.
		init();
		initDisplay();
	}

	 /**
     * 初始化函数
     */
    private void init(){
    	mBackImg = (ImageView) findViewById(R.id.left_img);
    	mBackImg.setVisibility(View.VISIBLE);
    	
    	mTitleTv = (TextView) findViewById(R.id.title_tv);
    	mTitleTv.setText("关联手机号");
    	
    	mPhoneEdit = (EditText) findViewById(R.id.phone_edit);
    	mPhoneEdit.setHint("请您输入手机号码");
    	
    	mCodeEdit = (EditText) findViewById(R.id.code_edit);
    	mCodeEdit.setHint("请您输入短信验证码");

    	mGetCodeTv = (TextView) findViewById(R.id.get_code_tv);
    	
    	mRelateBtn = (Button) findViewById(R.id.relate_btn);
    	
    	mNameTv = (TextView) findViewById(R.id.name_tv);
    	
    	mAvatarImg = (RoundedImageView) findViewById(R.id.avatar_img);
    	
    	// 61000 ms total with ticks every 1000 ms; onTick shows whole seconds left minus one, so
    	// 60500 ms left shows 59秒.
    	mTimer = new TimeCount(61000, 1000);
    	
    	// The same default profile picture is used while loading, for an empty URI and on failure,
    	// and loaded avatars are cached in memory and on disk.
    	mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ig_profile_photo_default).showImageForEmptyUri(R.drawable.ig_profile_photo_default)
		.showImageOnFail(R.drawable.ig_profile_photo_default).cacheInMemory(true).cacheOnDisk(true).build();
    	
    	initData();
    	initEvents();
    }
    
    /**
     * 获取传递参数
     */
    private void initData(){
    	//获取传递过来的参数
    	Intent intent = getIntent();
    	// Guards the extra reads; without an intent the three fields stay null.
    	if (null != intent) {
    		mOpenId = intent.getStringExtra("id_extra");
    		mAvatarUrl = intent.getStringExtra("avatar_extra");
    		mName = intent.getStringExtra("name_extra");
    		
    		LogUtils.i(TAG, "mOpenId,mAvatarUrl,mName->" + mOpenId + ","
    				+ mAvatarUrl + "," + mName);
    	}
    }
   
    /**
     * 添加监听事件
     */
    private void initEvents(){
    	// All three clickable views share onClick, which dispatches on the view id.
    	mBackImg.setOnClickListener(this);
    	mGetCodeTv.setOnClickListener(this);
    	mRelateBtn.setOnClickListener(this);
    }
    
    /**
     * 显示信息到具体控件上
     */
    private void initDisplay(){
    	//设置名称
    	mNameTv.setText("亲爱的：" + mName);
    	//显示ICON
    	mImageLoader.displayImage(mAvatarUrl, mAvatarImg, mOptions);
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relate_btn:
			relateNow();
			break;
		case R.id.get_code_tv:
			getCode();
			break;
		case R.id.left_img:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void getCode(){
		// Only emptiness is checked here through CommonUtils.isNull; no phone format check is done
		// before sending.
		String phoneNum = mPhoneEdit.getText().toString();
		if (CommonUtils.isNull(phoneNum)) {
			ToastUtils.displayToast(this, R.string.please_input_phone);
			return;
		}
		//请求网络获取验证码
		AjaxParams params = ParamsUtils.getCodeParams(this, phoneNum, "2");
		// The button is not disabled here; it is disabled only once a status-1 reply arrives, and
		// the reply comes back tagged API_GET_CODE.
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_GET_CODE, params, RequestMethod.POST);
		requestUtils.getData();
	}
	
	/**
	 * 关联用户
	 */
	private void relateNow(){
		String phoneNum = mPhoneEdit.getText().toString();
		String code = mCodeEdit.getText().toString();
		// The phone is checked before the code, so when both are empty only the phone prompt
		// shows.
		if (CommonUtils.isNull(phoneNum)) {
			ToastUtils.displayToast(this, R.string.please_input_phone);
			return;
		}else if (CommonUtils.isNull(code)) {
			ToastUtils.displayToast(this, R.string.please_input_code);
			return;
		}
		//关联用户
		AjaxParams params = ParamsUtils.getWXRegisterParams(code, phoneNum, mOpenId, mName, mAvatarUrl);
		// Sends the code and phone with the open id, name and avatar URL from the extras; the
		// reply is routed as API_WX_REGISTER.
		RequestUtils requestUtils = new RequestUtils(this, this, Api.API_WX_REGISTER, params, RequestMethod.POST);
		requestUtils.getData();
	}
	
	@Override
	public void onRequestCompleteListener(BaseEntity t, int whichRequest) {
		// Anything that is not a Response, including null, is dropped with no feedback to the
		// user.
		if (null == t || !(t instanceof Response)) {
			return;
		}
		Response response = (Response) t;	
		switch (whichRequest) {
		case Api.API_GET_CODE://获取验证码
			handleCodeBack(response);
			break;
		case Api.API_WX_REGISTER://关联用户
			handleRegisterBack(response);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg,
			int whichRequest) {
		switch (whichRequest) {
		case Api.API_GET_CODE://获取验证码
			// After a failed code request the button gets its label back and is re-enabled so the
			// user can ask again.
			ToastUtils.displayCenterToast(this, strMsg);
			mGetCodeTv.setText(R.string.get_verification_code);
			mGetCodeTv.setEnabled(true);
			break;
		case Api.API_WX_REGISTER://关联用户
			ToastUtils.displayCenterToast(this, strMsg);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 处理返回验证码数据
	 * @param response
	 */
	private void handleCodeBack(Response response){
		String status = response.getStatus();//返回状态
		String message = response.getMessage();//返回message
		// The server message is shown whatever the status, so a failure reason also reaches the
		// user.
		if (!CommonUtils.isNull(message)) {
			ToastUtils.displayCenterToast(this, message);
		}
		//当返回状态为1，说明获取成功
		if ("1".equals(status)) {
			// Stays disabled until TimeCount.onFinish re-enables it, which blocks repeated code
			// requests during the countdown.
			mGetCodeTv.setEnabled(false);
			mTimer.start();
		}
	}
	
	/**
	 * 处理返回数据
	 * @param response
	 */
	private void handleRegisterBack(Response response){
		String message = response.getMessage();//返回message
		if (!CommonUtils.isNull(message)) {
			ToastUtils.displayCenterToast(this, message);
		}
		Object obj = response.getResult();
		// A null result ends handling after the message; otherwise the result is cast to Login.
		if (null == obj) {
			return;
		}
		Login login = (Login) obj;
		if (null != login){
			// The phone is read from the input field when the reply arrives and is stored together
			// with the login.
			login.setPhone(mPhoneEdit.getText().toString());
			Preferences.storeLogin(this, login);
			//切换到首页标签
			MainActivity.getMainActivity().onTabSelected(0);
			// finish only schedules the close, so startChatService below still runs with this
			// activity as its context.
			finish();
			//启动聊天服务
			startChatService();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops later onTick and onFinish calls that would otherwise update the code
		// button after the screen is gone.
		if (null != mTimer) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 启动ChatService服务
	 */
	private void startChatService() {
		Intent intent = new Intent(this, ChatService.class);
		startService(intent);
	}

	/**
	 * 内部类，获取验证码倒计时
	 */
	private class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
		   super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		
		@Override
		public void onFinish() {// 计时完毕时触发
			mGetCodeTv.setText(R.string.get_verification_code);
			mGetCodeTv.setEnabled(true);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The value uses integer division and then subtracts one, so 30999 ms left gives 30 -
			// 1 = 29秒.
			mGetCodeTv.setText(millisUntilFinished / 1000 - 1 + "秒");
		}
	}
}

/*
 * Background service that keeps chat connected while the user is logged in. onCreate fetches
 * ChatUtils and, when logged in and getInitResult is false, calls initChat with this service as
 * the ChatInitListener, whose callbacks only log. onStartCommand re-checks login on every start,
 * and onDestroy disconnects ChatUtils.
 */
package com.calberia.cangjiaquan.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calberia.cangjiaquan.utils.ChatUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;

public class ChatService extends Service implements ChatUtils.ChatInitListener {

	private static final String TAG = "ChatService";
	private ChatUtils mChatUtils;
	
	@Override  
    public void onCreate() {  
        super.onCreate();  
        LogUtils.i(TAG, "onCreate...");
        mChatUtils = ChatUtils.getInstance(this);
        initChat();
    }
	
	
	/**
	 * START_STICKY asks the system to recreate the service after it is killed; a logged-out user
	 * instead gets stopSelf and START_NOT_STICKY, so the service is not brought back.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.i(TAG, "OnStartCommand...");
		// 设置Service被kill掉后的行为
		boolean isLogin = Preferences.isLogin(this);
		if(isLogin){
			return Service.START_STICKY;
		}
		else{
			stopSelf();
			return Service.START_NOT_STICKY;
		}
		
	}

	/**
	 * Runs only from onCreate, so later startService calls on a live instance do not re-check
	 * initialisation.
	 */
	private void initChat(){
		boolean isLogin = Preferences.isLogin(this);
		if(isLogin){
			boolean initResult = mChatUtils.getInitResult();
			if(initResult){
				LogUtils.i(TAG, "已经初始化过。。。");
			}else{
				LogUtils.i(TAG,"未初始化过，重新初始化。。。");
				mChatUtils.initChat(this);
			}	
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	

	private static final int SERVICE_STATUS = 1002;
	
	
	
	@Override  
    public void onDestroy() {  
        super.onDestroy();  
        LogUtils.i(TAG, "onDestroy...");
        ChatUtils mChatUtils = ChatUtils.getInstance(this);
        mChatUtils.disconnect();
    } 

	@Override
	public void initChatFail() {
		LogUtils.i(TAG, "初始化失败。。。");
		
	}

	@Override
	public void initChatSuccess() {
		LogUtils.i(TAG, "初始化成功。。。");
		
	}
	
	private void startChatService(){
		Intent intent = new Intent(this,ChatService.class);
		startService(intent);
	}

	
}

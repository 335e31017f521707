/*
 * Restarts the chat connection when a broadcast with a non-empty action arrives and the user is
 * logged in. onReceive stores the context in mContext, and startChatService then disconnects the
 * ChatUtils instance, stops ChatService and starts it again. The private helpers all read
 * mContext, so they depend on onReceive having set it first.
 */
package com.calberia.cangjiaquan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calberia.cangjiaquan.service.ChatService;
import com.calberia.cangjiaquan.utils.ChatUtils;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;

public class NetworkStatusReceiver extends BroadcastReceiver {
	
	private static final String TAG = "NetworkStatusReceiver";
	/**
	 * Assigned at the top of onReceive and read by the helpers below; it holds whichever context
	 * the latest broadcast delivered.
	 */
	private Context mContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.i(TAG,"receive broadcast 网络状态改变...");
		mContext = context;
		String action = intent.getAction();
		if(!CommonUtils.isNull(action)){
			LogUtils.i(TAG, "action->"+action);
			if(Preferences.isLogin(context)){
				startChatService();
				LogUtils.i(TAG, "网络状态改变，重新开启服务...");
			}
		}
	}
	
	/**
	 * Order matters: the ChatUtils connection is dropped before the service is stopped and
	 * started, so the started ChatService begins from a disconnected ChatUtils.
	 */
	private void startChatService(){
		disconnectOpenFire();
		stopChatService();
		
		Intent intent = new Intent(mContext,ChatService.class);
		mContext.startService(intent);
	}
	
	private void disconnectOpenFire(){
		ChatUtils chatUtils = ChatUtils.getInstance(mContext);
		chatUtils.disconnect();
	}
	
	private void stopChatService(){
		Intent intent = new Intent(mContext,ChatService.class);
		mContext.stopService(intent);
	}
	
	
}

/*
 * Starts ChatService whenever a broadcast with a non-null action arrives while Preferences reports
 * a logged-in user; broadcasts without an action, or arriving while logged out, are only logged.
 */
package com.calberia.cangjiaquan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calberia.cangjiaquan.service.ChatService;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;

public class ChatReceiver extends BroadcastReceiver {
	
	private static final String TAG = "ChatReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.i(TAG," receive broadcast...");
		String action = intent.getAction();
		if(action != null){
			LogUtils.i(TAG, "action->"+action);
			// Login is checked on every broadcast, so this receiver never starts ChatService for a
			// logged-out user.
			if(Preferences.isLogin(context)){
				LogUtils.i(TAG," receive broadcast...");
				Intent serviceIntent = new Intent(context,ChatService.class);
				context.startService(serviceIntent);
				LogUtils.i(TAG, "start ChatService...");
			}
		}
	}
	
}

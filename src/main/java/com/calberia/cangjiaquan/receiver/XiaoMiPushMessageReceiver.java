/*
 * Handles Xiaomi push SDK callbacks. Arrived, pass-through and clicked messages record their
 * content and their topic or alias in fields. A clicked notification is routed by its "extra"
 * JSON: a PushMessage of type "1" opens SingleChatActivity (after MainActivity when the app is not
 * running), and every other case opens MainActivity. A successful registration sets the push alias
 * to the logged-in user's id, or clears it when logged out.
 */
package com.calberia.cangjiaquan.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calberia.cangjiaquan.activity.circle.SingleChatActivity;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.entity.PushMessage;
import com.calberia.cangjiaquan.utils.AppState;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.GsonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.Preferences;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

public class XiaoMiPushMessageReceiver extends PushMessageReceiver {
	private static final String TAG = "XiaoMiPushMessageReceiver";
    
    /**
     * Values cached from the latest SDK callbacks on this receiver instance; apart from logging,
     * only mExtra is read again, when it is passed on to handlePush.
     */
    private String mRegId;
    private String mAlias;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;
    private String mReason;
    private long mResultCode = -1;
    private String mCommand;
    private String mMessage;
    
    private String mExtra;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        Map<String,String> extraMap = message.getExtra();
        // Only a payload under the key "extra" is routed further; a null extra map or a missing
        // key falls back to MainActivity.
        if(extraMap != null){
        	if(extraMap.containsKey("extra")){
        		mExtra = extraMap.get("extra");
        		LogUtils.i(TAG, "mExtra->"+mExtra);
        		handlePush(context, mExtra);
        	}else{
        		startMainActivity(context);
        	}
        }else {
        	startMainActivity(context);
        }
        
        // Same topic-over-alias rule as the other message callbacks, applied after navigation has
        // been started.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments are read by position with bounds checks, so a null or short list yields null
        // instead of throwing; a one-element list, for example, gives cmdArg1 set and cmdArg2
        // null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Each branch updates its field only when the result code is 0; failed results and
        // unrecognised command strings leave every field unchanged.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
                LogUtils.i("XiaoMiPushMessageReceiver", "设置alias成功 alias->"+mAlias);
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            // accept-time is the one command that uses both arguments, taking them as the start
            // and end times.
            if (message.getResultCode() == 0) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        } 
    }
    
    @Override
	public void onReceiveRegisterResult(Context context,MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		if ("register".equals(command)) {
			if (message.getResultCode() == 0) {
				mRegId = cmdArg1;
				LogUtils.i(TAG, "小米推送mRegId->"+mRegId);
				boolean isLogin = Preferences.isLogin(context);
				if(isLogin){
					String alias = Preferences.getUserId(context);
					MiPushClient.setAlias(context, alias, "");
					LogUtils.i(TAG, "设置alias->"+alias);
				}else{//清除别名
					MiPushClient.setAlias(context, "", "");
				}
			}
		}
	}
    
    /**
     * Two fallbacks lead to MainActivity: extra failing CommonUtils.isJsonFormat, or Gson
     * returning null for it.
     */
    private void handlePush(Context context,String extra){
    	if(!CommonUtils.isJsonFormat(extra)){
    		startMainActivity(context);
    		LogUtils.i(TAG, "不是json，打开首页");
    		return;
    	}
    	PushMessage message = GsonUtils.getInstance().fromJson(extra, PushMessage.class);
    	if(null == message ){
    		startMainActivity(context);
    		LogUtils.i(TAG, "null == message，打开首页");
    		return;
    	}
    	jumpByType(context,message);
    }
    
    /**
     * Only type "1" gets special handling; a type that CommonUtils.isNull accepts, and every other
     * value, opens MainActivity.
     */
    private void jumpByType(Context context,PushMessage message){
    	String type = message.getType();
    	int appState = AppState.getAppState(context);
    	// state 0: app is not running
    	boolean isRunning = (AppState.NOTRUNNING == appState) ? false : true;
    	if(CommonUtils.isNull(type)){
    		startMainActivity(context);
    		LogUtils.i(TAG, "isNull(type)，打开首页");
    		return;
    	}
    	if("1".equals(type)){//单聊
    		doSingleChatPush(context, message, isRunning);
    	}
    	else{
    		startMainActivity(context);
    	}
    }
    
    /**
     * When the app is running, only the chat screen is opened; otherwise MainActivity is started
     * first and SingleChatActivity immediately after it.
     */
    public void doSingleChatPush(Context context,PushMessage message,boolean isRunning){
    	if(isRunning){
    		startSingleChatActivity(context,message);
    		LogUtils.i(TAG, "isRunning doSingleChatPush,startSingleChat...");
    	}else{
    		LogUtils.i(TAG, "is not Running "+"打开首页、打开单聊...");
    		startMainActivity(context);
    		startSingleChatActivity(context,message);
    	}
    }
    
    
    /**
     * The chat screen receives the message's nick as "title_extra" and its from value as
     * "phone_extra". FLAG_ACTIVITY_NEW_TASK is needed because the context here is not an Activity,
     * and CLEAR_TOP removes activities stacked above an existing instance.
     */
    private void startSingleChatActivity(Context context,PushMessage message){
    	Intent intent = new Intent(context,SingleChatActivity.class);
		intent.putExtra("title_extra", message.getNick());
		intent.putExtra("phone_extra", message.getFrom());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	context.startActivity(intent);
    }
    
    
    /**
     * Uses the same NEW_TASK requirement; CLEAR_TOP returns to an existing MainActivity, and
     * NO_ANIMATION suppresses the transition.
     */
    public void startMainActivity(Context context){
    	Intent intents = new Intent();
		intents.setClass(context, MainActivity.class);
		intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intents);
    }
	
	
	
}

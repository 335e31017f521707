/*
 * Turns incoming one-to-one chat messages, which arrive through the ShowMessage callback
 * singleMessage, into permission-protected broadcasts. When the user is not already viewing that
 * conversation, it also posts a status-bar notification. The class is a lazily created singleton
 * whose static mContext is replaced on every getInstance call, so getInstance must run with a live
 * context before messages arrive. A static list pairs each friend phone with a notification id, so
 * repeated messages from one friend replace a single notification while different friends get
 * separate ones.
 */
package com.calberia.cangjiaquan.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.circle.SingleChatActivity;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.entity.NotificationItem;
import com.calberia.cangjiaquan.entity.SingleSendMessage;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import calberia.cms.view.ShowMessage;

public class SingleChatUtils implements ShowMessage {

	private static final String TAG = "SingleChatUtils";
	private static SingleChatUtils mSingleChatUtils;
	/**
	 * Overwritten by every getInstance call; the last context passed is used for broadcasts,
	 * app-state checks and notifications.
	 */
	private static Context mContext;

	public static final String SINGLE_CHAT_ACTION = "single_chat_action";
	public static final String MESSAGE_NUM_ACTION = "message_num_action";
	/** Only this app holds it: the chat broadcasts are sent and received under it. */
	public static final String CHAT_PERMISSION = "com.calberia.cangjiaquan.permission.CHAT_MESSAGE";
	
	/**
	 * 用于标记通知栏的id
	 */
	private static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	
	/**
	 * Static so the phone-to-id pairs last across calls; entries are appended with rising ids and
	 * this class never removes them.
	 */
	private static ArrayList<NotificationItem> mNotificationItems = new ArrayList<NotificationItem>();
	
	public static SingleChatUtils getInstance(Context context) {
		if (mSingleChatUtils == null) {
			mSingleChatUtils = new SingleChatUtils();
		}
		// Set even when the instance already exists, so each caller refreshes the context.
		mContext = context;
		return mSingleChatUtils;
	}

	@Override
	public void messageDeal(JSONObject json, int type) {
		
	}
	
	/**
	 * 处理单聊消息通知
	 */
	@Override
	public void singleMessage(String friendPhone, String message) {
		LogUtils.i(TAG, "friendPhone,message->" + friendPhone + "," + message);
		sendSingleChatBroadcast(friendPhone, message);
	}

	private void sendSingleChatBroadcast(String friendPhone, String message) {
		// A message with no context or no sender phone is dropped, with no broadcast and no
		// notification.
		if (mContext != null && !CommonUtils.isNull(friendPhone)) {
			friendPhone = formatPhone(friendPhone);
			Intent intent = new Intent(SINGLE_CHAT_ACTION);
			intent.putExtra("phone_extra", friendPhone);
			intent.putExtra("message_extra", message);
			// This broadcast goes out for every accepted message, JSON or not, before any
			// notification decision.
			mContext.sendBroadcast(intent, CHAT_PERMISSION);
			// 是json格式
			if (CommonUtils.isJsonFormat(message)) {
				SingleSendMessage ssm = GsonUtils.getInstance().fromJson(message, SingleSendMessage.class);
				int appState = AppState.getAppState(mContext);
				// Cases: if the app is in the foreground on SingleChatActivity showing this same
				// friend, nothing more happens. On that screen with an empty or different current
				// phone, on any other screen, or in the background or not running, it notifies and
				// sends the count broadcast. Any other app state gets neither.
				if (appState == AppState.FOREGROUND) {
					Activity activity = ActivitiesManager.getInstance().getCurrentActivity();
					// Compares simple class names to decide whether the top activity is the chat
					// screen before casting it.
					if (activity.getClass().getSimpleName().equals(SingleChatActivity.class.getSimpleName())) {
						String currentPhone = ((SingleChatActivity) activity).getCurrentFriendPhone();
						LogUtils.i(TAG, "currentPhone,friendPhone->" + currentPhone + "," + friendPhone);
						if (CommonUtils.isNull(currentPhone)) {
							LogUtils.i(TAG, "在单聊界面，但是不是当前用户，需要弹提示...");
							showNotification(friendPhone, ssm);	
							//发送广播，用于显示未读消息个数
							sendMessageNumReceiver(friendPhone, message);
						} else {
							if (currentPhone.equals(friendPhone)) {
								LogUtils.i(TAG, "在单聊界面，并且是当前用户，无需弹提示...");
							} else {
								LogUtils.i(TAG, "在单聊界面，但是不是当前用户，需要弹提示...");
								showNotification(friendPhone, ssm);	
								//发送广播，用于显示未读消息个数
								sendMessageNumReceiver(friendPhone, message);
							}	
						}
					} else {
						LogUtils.i(TAG, "不在单聊界面，需要弹提示...");
						showNotification(friendPhone, ssm);	
						//发送广播，用于显示未读消息个数
						sendMessageNumReceiver(friendPhone, message);
					}
				} else if (appState == AppState.BACKGROUND || appState == AppState.NOTRUNNING) {
					LogUtils.i(TAG, "在后台或者没运行，需要弹提示...");
					showNotification(friendPhone, ssm);	
					//发送广播，用于显示未读消息个数
					sendMessageNumReceiver(friendPhone, message);
				}
			}
		}
	}
	
	/**
	 * 发送未读消息数目广播
	 */
	private void sendMessageNumReceiver(String friendPhone, String message) {
		// Carries the same phone and message extras as the chat broadcast, under the same
		// permission, but with MESSAGE_NUM_ACTION.
		Intent intent = new Intent(MESSAGE_NUM_ACTION);
		intent.putExtra("phone_extra", friendPhone);
		intent.putExtra("message_extra", message);
		mContext.sendBroadcast(intent, CHAT_PERMISSION);
	}
	
	/**
	 * 取出号码中@之前的部分
	 * 
	 * @param friendPhone
	 * @return
	 */
	private String formatPhone(String friendPhone) {
		String phone = "";
		// Examples: "138@srv" splits into two parts and gives "138"; "138" has no @ and is
		// returned whole; "a@b@c" and "138@" do not split into exactly two parts and give "".
		if (friendPhone.contains("@")) {
			String[] phoneArray = friendPhone.split("@");
			if (phoneArray != null && phoneArray.length == 2) {
				phone = phoneArray[0];
			}
		} else {
			phone = friendPhone;
		}
		
		return phone;
	}

	private void showNotification(String friendPhone, SingleSendMessage ssm) {
		RemoteViews contentView;
		PendingIntent contentIntent;
		Intent[] intents;
		Intent intent;
		if (mContext == null) {
			LogUtils.i(TAG, "null == mContext");
		} else {
			mNotificationManager = 
					(NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// The nick passed here is the initial ticker text, which is replaced below by the nick
			// joined with the message.
			Notification notification = new Notification(R.drawable.ic_launcher_notify, 
					ssm.getNick(), System.currentTimeMillis());
			//点击后自动取消通知
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        //使用默认的声音、震动和灯光
	        notification.defaults |= Notification.DEFAULT_ALL;
	      //指定在光跟指示灯开启时显示什么颜色的灯
            notification.ledARGB = 0xff00ff00;
            // 指示灯显示持续时间
            notification.ledOnMS = 300;
            //指示灯开启的闪烁状态
            notification.ledOffMS = 1000;
	        //显示指示灯
	        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            //显示在状态栏的消息
            notification.tickerText = ssm.getNick() + "：" + ssm.getMessage();
            //设置Notification更新视图
            contentView = createView(ssm);
            notification.contentView = contentView;
 
			int notificationId = NOTIFICATION_ID;
			
			// A known phone reuses its id, so the new notification replaces the old one; a new
			// phone gets the last list entry's id plus one. Starting from an empty list, the first
			// friend gets 1+1 = 2, the next gets 3, and a later message from the first gets 2
			// again.
			boolean phoneExist = isPhoneExist(friendPhone);
			if (phoneExist) {
				notificationId = getNotificationIdByPhone(friendPhone);
			} else {
				notificationId = getLastNotificationId();
				NotificationItem item = new NotificationItem();
				item.setPhone(friendPhone);
				item.setId(++notificationId);
				if (mNotificationItems != null && !mNotificationItems.contains(item)) {
					mNotificationItems.add(item);
				}
			}
			
			int appState = AppState.getAppState(mContext);
			// When the app is not running, the pending intent starts MainActivity with
			// SingleChatActivity on top, so leaving the chat lands on the main screen; otherwise
			// only the chat activity opens.
			if (appState == AppState.NOTRUNNING) {
				intents = getChatIntents(friendPhone, ssm);
				// The notification id is also the request code, which keeps each friend's pending
				// intent distinct; FLAG_UPDATE_CURRENT refreshes the extras when that friend's
				// intent already exists.
				contentIntent = PendingIntent.getActivities(mContext, notificationId, 
						intents, PendingIntent.FLAG_UPDATE_CURRENT);
				LogUtils.i(TAG, "app未运行，开启intents");
			} else {
				intent = getChatIntent(friendPhone, ssm);
				contentIntent = PendingIntent.getActivity(mContext, notificationId, 
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
				LogUtils.i(TAG, "app已运行，开启intent");
			}
			notification.contentIntent = contentIntent;
			// Notifying with an id already in use replaces that notification instead of adding
			// another.
			mNotificationManager.notify(notificationId, notification);
		}
	}
	
	private RemoteViews createView(SingleSendMessage ssm) {
		RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.single_chat_notify_remoteview);
		rv.setTextViewText(R.id.content_tv, ssm.getNick() + "：" + ssm.getMessage());
		// The time shown is when the notification was built, formatted by
		// CommonUtils.parseCurrentTime, not a time carried in the message.
		rv.setTextViewText(R.id.time_tv, CommonUtils.parseCurrentTime(System.currentTimeMillis()));
		return rv;
	}
	
	/**
	 * 获取单聊的intent
	 */
	private Intent getChatIntent(String friendPhone, SingleSendMessage ssm) {
		Intent intent = new Intent(mContext, SingleChatActivity.class);
		intent.putExtra("title_extra", ssm.getNick());
		intent.putExtra("phone_extra", friendPhone);
		// NEW_TASK is needed because mContext may not be an activity; CLEAR_TOP removes activities
		// above an existing SingleChatActivity in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	private Intent[] getChatIntents(String friendPhone, SingleSendMessage ssm) {
		// Only the second intent carries extras and flags; MainActivity is started plain beneath
		// it.
		Intent[] intents = {new Intent(mContext, MainActivity.class), new Intent(mContext, SingleChatActivity.class)};
		intents[1].putExtra("title_extra", ssm.getNick());
		intents[1].putExtra("phone_extra", friendPhone);
		intents[1].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intents;
	}
	
	private boolean isPhoneExist(String phone) {
		boolean result = false;
		if (mNotificationItems != null && !mNotificationItems.isEmpty()) {
			Iterator<NotificationItem> iterator = mNotificationItems.iterator();
			while (iterator.hasNext()) {
				NotificationItem item = iterator.next();
				String tempPhone = item.getPhone();
				if (phone.equals(tempPhone)){
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	private int getLastNotificationId() {
		int tempId;
		if (mNotificationItems != null && !mNotificationItems.isEmpty()) {
			int size = mNotificationItems.size();
			// The last entry holds the highest id because new entries are always appended with the
			// last id plus one.
			NotificationItem item = mNotificationItems.get(size - 1);
			tempId = item.getId();
		} else {
			tempId = NOTIFICATION_ID;
		}
		return tempId;
	}
	
	private int getNotificationIdByPhone(String phone) {
		// Falls back to NOTIFICATION_ID when the phone is not listed; showNotification calls this
		// only after isPhoneExist has found the phone.
		int notificationId = NOTIFICATION_ID;
		if (mNotificationItems != null && !mNotificationItems.isEmpty()) {
			Iterator<NotificationItem> iterator = mNotificationItems.iterator();
			while (iterator.hasNext()) {
				NotificationItem item = iterator.next();
				String tempPhone = item.getPhone();
				if (phone.equals(tempPhone)){
					notificationId = item.getId();
					break;
				}
			}
		}
		
		return notificationId;
	}
}

/*
 * Stand-in for the Xiaomi push SDK's PushMessageReceiver: a BroadcastReceiver for the action
 * com.xiaomi.mipush.RECEIVE_MESSAGE that hands the message it carries to the callback its type
 * names. The app's subclass overrides the callbacks.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	/** Extra: one of the TYPE_ values. */
	public static final String EXTRA_TYPE = "mipush_type";
	/** Extra: a MiPushCommandMessage for TYPE_COMMAND, a MiPushMessage otherwise. */
	public static final String EXTRA_MESSAGE = "mipush_message";

	public static final int TYPE_COMMAND = 1;
	public static final int TYPE_PASS_THROUGH = 2;
	public static final int TYPE_NOTIFICATION_ARRIVED = 3;
	public static final int TYPE_NOTIFICATION_CLICKED = 4;

	@Override
	public void onReceive(Context context, Intent intent) {
		int type = intent.getIntExtra(EXTRA_TYPE, 0);
		Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
		switch (type) {
		case TYPE_COMMAND:
			MiPushCommandMessage command = (MiPushCommandMessage) message;
			if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
				onReceiveRegisterResult(context, command);
			}
			onCommandResult(context, command);
			break;
		case TYPE_PASS_THROUGH:
			onReceivePassThroughMessage(context, (MiPushMessage) message);
			break;
		case TYPE_NOTIFICATION_ARRIVED:
			onNotificationMessageArrived(context, (MiPushMessage) message);
			break;
		case TYPE_NOTIFICATION_CLICKED:
			onNotificationMessageClicked(context, (MiPushMessage) message);
			break;
		default:
			break;
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}

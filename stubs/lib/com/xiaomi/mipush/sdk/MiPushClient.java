/*
 * Stand-in for the Xiaomi push SDK's MiPushClient (the push service can't be had here): nothing
 * reaches a server. registerPush answers at once with a successful "register" command carrying a
 * fresh registration id; setAlias records the alias (an empty one clears it) and answers with a
 * successful "set-alias" command. Answers go as a broadcast with the action
 * com.xiaomi.mipush.RECEIVE_MESSAGE to the app's own package, where its PushMessageReceiver
 * subclass is declared for that action.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public abstract class MiPushClient {

	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SET_ALIAS = "set-alias";

	private static String sAlias;

	public static void registerPush(Context context, String appId, String appKey) {
		String regId = UUID.randomUUID().toString().replace("-", "");
		deliverCommand(context, COMMAND_REGISTER, regId);
	}

	public static void setAlias(Context context, String alias, String category) {
		sAlias = TextUtils.isEmpty(alias) ? null : alias;
		deliverCommand(context, COMMAND_SET_ALIAS, alias);
	}

	/** The alias last set (none after an empty one). */
	public static List<String> getAllAlias(Context context) {
		List<String> all = new ArrayList<String>();
		if (sAlias != null) {
			all.add(sAlias);
		}
		return all;
	}

	private static void deliverCommand(Context context, String command, String argument) {
		MiPushCommandMessage message = new MiPushCommandMessage(command,
				Arrays.asList(argument), 0);
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_COMMAND);
		intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}

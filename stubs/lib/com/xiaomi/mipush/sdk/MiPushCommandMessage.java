/*
 * Stand-in for the Xiaomi push SDK's MiPushCommandMessage: the result of one command
 * ("register", "set-alias" ...), result code 0 for success.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String mCommand;
	private final ArrayList<String> mCommandArguments;
	private final long mResultCode;

	MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
		mCommand = command;
		mCommandArguments = new ArrayList<String>(commandArguments);
		mResultCode = resultCode;
	}

	public String getCommand() {
		return mCommand;
	}

	public List<String> getCommandArguments() {
		return mCommandArguments;
	}

	public long getResultCode() {
		return mResultCode;
	}
}

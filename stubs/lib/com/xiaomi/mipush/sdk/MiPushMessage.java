/*
 * Stand-in for the Xiaomi push SDK's MiPushMessage: one pushed message (content, topic or alias
 * it was sent to, extra key/values). Nothing in the stand-in sends one; a test may build one and
 * broadcast it to the app's receiver (see PushMessageReceiver).
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mContent;
	private String mTopic;
	private String mAlias;
	private HashMap<String, String> mExtra;

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getTopic() {
		return mTopic;
	}

	public void setTopic(String topic) {
		mTopic = topic;
	}

	public String getAlias() {
		return mAlias;
	}

	public void setAlias(String alias) {
		mAlias = alias;
	}

	public Map<String, String> getExtra() {
		return mExtra;
	}

	public void setExtra(Map<String, String> extra) {
		mExtra = extra == null ? null : new HashMap<String, String>(extra);
	}
}

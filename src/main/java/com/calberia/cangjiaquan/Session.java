/*
 * Holds app settings and the pending payment's order id and product type in memory, backed by a
 * preferences store named by PREFERENCES_NAME. A single shared instance is created on the first
 * getInstance call; its constructor calls read(), which fills the fields from storage or from
 * defaults. Each setter updates its field first and then persists the value through write(). Both
 * write() and get() map a PREF_KEY to its stored key string through the keys table, and choose the
 * typed PreferencesUtils call from the suffix of the enum constant's name.
 */
package com.calberia.cangjiaquan;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.calberia.cangjiaquan.utils.PreferencesUtils;

import java.util.HashMap;

public class Session {
	private static Session mInstance;
	private PreferencesUtils mPreferencesUtils;
	private Context mContext;
	/**
	 * Name of the preferences store that every value here is saved to and loaded from.
	 */
	private static String PREFERENCES_NAME = "get_her";
	private int osVersion;
	private String buildVersion;

	// 最后一次的安装包版本号
	private int mLastVersionCode = -1;

	// 是否仅在wifi状态下显示图片
	private boolean mIsOnlyShowPhotoInWifi;

	// 新消息通知声音提醒
	private boolean mIsNewMsgNotifyVoice;
	// 新消息通知震动提醒
	private boolean mIsNewMsgNotifyVibrate;
	// 是否接受推送
	private boolean mIsReceiveNotifaction;
	// 是否是第一次启动
	private boolean isFirstIn;
	// 当前支付的订单号
	private String mCurrentPayOrderId;
	/**
	 * 品台类型
	 */
	private String mCurrentPayProductType;
	/**
	 * Maps each PREF_KEY to the key string used in storage; a constant without an entry here would
	 * be saved and loaded under a null key.
	 */
	private static HashMap<PREF_KEY, String> keys = new HashMap<PREF_KEY, String>();
	static {
		keys.put(PREF_KEY.P_LAST_VERSION_CODE_INT, "p_last_version_code");
		keys.put(PREF_KEY.P_ONLY_SHOW_PHOTO_IN_WIFI_BOOL,
				"p_only_show_photo_in_wifi");
		keys.put(PREF_KEY.P_RECEIVE_NOTIFACTION_BOOL, "p_receive_notifaction");
		keys.put(PREF_KEY.P_IS_FIRST_IN_BOOL, "p_is_first_in");
		keys.put(PREF_KEY.P_NEW_MSG_NOTIFY_VOICE_BOOL,
				"p_new_msg_notify_voice_bool");
		keys.put(PREF_KEY.P_NEW_MSG_NOTIFY_VIBRATE_BOOL,
				"p_new_msg_notify_vibrate_bool");
		keys.put(PREF_KEY.P_CURRENT_PAY_ORDER_ID_STRING,
				"p_current_pay_order_id_string");
		keys.put(PREF_KEY.P_CURRENT_PAY_PRODUCT_TYPE_STRING,
				"p_current_pay_product_type_string");
	}

	/**
	 * Only the first call creates the instance, so the context passed on that call is the one
	 * kept; contexts passed on later calls are ignored.
	 */
	public static Session getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Session(context);
		}
		return mInstance;
	}

	/**
	 * read() runs here, so the getters return stored values, or the defaults from read(), from the
	 * start.
	 */
	private Session(Context context) {
		mContext = context;
		mPreferencesUtils = new PreferencesUtils(context, PREFERENCES_NAME);
		read();
	}

	public void setLastVersionCode(int lastVersionCode) {
		mLastVersionCode = lastVersionCode;
		write(new Pair<PREF_KEY, Object>(PREF_KEY.P_LAST_VERSION_CODE_INT,
				lastVersionCode));
	}

	public int getLastVersionCode() {
		return mLastVersionCode;
	}

	public void setOnlyShowPhotoInWifi(boolean isOnlyShowPhotoInWifi) {
		mIsOnlyShowPhotoInWifi = isOnlyShowPhotoInWifi;
		write(new Pair<PREF_KEY, Object>(
				PREF_KEY.P_ONLY_SHOW_PHOTO_IN_WIFI_BOOL, isOnlyShowPhotoInWifi));
	}

	public boolean isOnlyShowPhotoInWifi() {
		return mIsOnlyShowPhotoInWifi;
	}

	public void setNewMsgNotifyVoice(boolean isNewMsgNotifyVoice) {
		mIsNewMsgNotifyVoice = isNewMsgNotifyVoice;
		write(new Pair<PREF_KEY, Object>(
				PREF_KEY.P_NEW_MSG_NOTIFY_VOICE_BOOL, isNewMsgNotifyVoice));
	}

	public boolean isNewMsgNotifyVoice() {
		return mIsNewMsgNotifyVoice;
	}

	public void setNewMsgNotifyVibrate(boolean isNewMsgNotifyVibrate) {
		mIsNewMsgNotifyVibrate = isNewMsgNotifyVibrate;
		write(new Pair<PREF_KEY, Object>(
				PREF_KEY.P_NEW_MSG_NOTIFY_VIBRATE_BOOL, isNewMsgNotifyVibrate));
	}

	public boolean isNewMsgNotifyVibrate() {
		return mIsNewMsgNotifyVibrate;
	}

	public void setReceiveNotifaction(boolean isReceiveNotifaction) {
		mIsReceiveNotifaction = isReceiveNotifaction;
		write(new Pair<PREF_KEY, Object>(
				PREF_KEY.P_RECEIVE_NOTIFACTION_BOOL, isReceiveNotifaction));
	}

	public boolean isReceiveNotifaction() {
		return mIsReceiveNotifaction;
	}

	public void setFirstIn(boolean isFirst) {
		isFirstIn = isFirst;
		write(new Pair<PREF_KEY, Object>(PREF_KEY.P_IS_FIRST_IN_BOOL, isFirst));
	}

	public String getCurrentPayOrderId() {
		return mCurrentPayOrderId;
	}

	public void setCurrentPayOrderId(String currentPayOrderId) {
		this.mCurrentPayOrderId = currentPayOrderId;
		write(new Pair<PREF_KEY, Object>(
				PREF_KEY.P_CURRENT_PAY_ORDER_ID_STRING, currentPayOrderId));
	}
	
	public String getCurrentPayProductType() {
		return mCurrentPayProductType;
	}

	public void setCurrentPayProductType(String payProductType) {
		this.mCurrentPayProductType = payProductType;
		write(new Pair<PREF_KEY, Object>(
				PREF_KEY.P_CURRENT_PAY_PRODUCT_TYPE_STRING, payProductType));
	}


	public boolean isFirstIn() {
		return isFirstIn;
	}

	public int getOsVersion() {
		return osVersion;
	}

	public String getBuildVersion() {
		return buildVersion;
	}

	/**
	 * Each name ends in _INT, _BOOL or _STRING, and write() and get() rely on that suffix to pick
	 * the value type; renaming a constant without keeping its suffix means its value is no longer
	 * saved or loaded.
	 */
	private enum PREF_KEY {
		P_LAST_VERSION_CODE_INT, // 最后一次的安装包版本号
		P_ONLY_SHOW_PHOTO_IN_WIFI_BOOL,// 是否仅在wifi状态下显示图片
		P_RECEIVE_NOTIFACTION_BOOL,// 是否接受推送
		P_IS_FIRST_IN_BOOL,// 是否是第一次启动
		P_NEW_MSG_NOTIFY_VOICE_BOOL,
		P_NEW_MSG_NOTIFY_VIBRATE_BOOL,
		P_CURRENT_PAY_ORDER_ID_STRING,
		P_CURRENT_PAY_PRODUCT_TYPE_STRING,
	};

	// 值类型由枚举名的后缀决定
	private void write(Pair<PREF_KEY, Object> pair) {
		// Example: P_LAST_VERSION_CODE_INT ends in "_INT", so its value goes to saveIntKey under
		// "p_last_version_code".
		PREF_KEY type = pair.first;
		String typeName = type.toString();
		String key = keys.get(type);
		Object value = pair.second;
		if (typeName.endsWith("_STRING")) {
			// String.valueOf turns a null value into the text "null", so
			// setCurrentPayOrderId(null) stores that four-letter text rather than clearing the
			// key.
			mPreferencesUtils.saveStringKey(key, String.valueOf(value));
		} else if (typeName.endsWith("_INT")) {
			// The value must be boxed as the type its suffix names; for example, a Boolean passed
			// with an _INT key throws ClassCastException.
			mPreferencesUtils.saveIntKey(key, (Integer) value);
		} else if (typeName.endsWith("_LONG")) {
			mPreferencesUtils.saveLongKey(key, (Long) value);
		} else if (typeName.endsWith("_BOOL")) {
			mPreferencesUtils.saveBooleanKey(key, (Boolean) value);
		} else if (typeName.endsWith("_OBJECT")) {
		}
	}

	/**
	 * OS level and release come from the running device each time and are never stored. The other
	 * fields take the stored value, or the default given here when the key is absent.
	 */
	private void read() {
		osVersion = android.os.Build.VERSION.SDK_INT;
		buildVersion = android.os.Build.VERSION.RELEASE;
		mLastVersionCode = (Integer) get(PREF_KEY.P_LAST_VERSION_CODE_INT, -1);
		mIsOnlyShowPhotoInWifi = (Boolean) get(
				PREF_KEY.P_ONLY_SHOW_PHOTO_IN_WIFI_BOOL, false);
		// Defaults to true, so a device with nothing stored yet counts as a first launch until
		// setFirstIn(false) is called.
		isFirstIn = (Boolean) get(PREF_KEY.P_IS_FIRST_IN_BOOL, true);
		mIsNewMsgNotifyVoice = (Boolean) get(
				PREF_KEY.P_NEW_MSG_NOTIFY_VOICE_BOOL, true);
		mIsNewMsgNotifyVibrate = (Boolean) get(
				PREF_KEY.P_NEW_MSG_NOTIFY_VIBRATE_BOOL, true);
		// The null default is passed on as the text "null" by get(), so with no stored order the
		// field may hold that text rather than null.
		mCurrentPayOrderId = (String) get(PREF_KEY.P_CURRENT_PAY_ORDER_ID_STRING,null);
		mCurrentPayProductType = (String) get(PREF_KEY.P_CURRENT_PAY_PRODUCT_TYPE_STRING, null);

	}

	/**
	 * Returns a boxed value that the caller casts. If no suffix matches, the default comes back
	 * unchanged.
	 */
	private Object get(final PREF_KEY type, Object defaultValue) {
		String typeName = type.toString();
		Object value = defaultValue;
		String key = keys.get(type);
		if (typeName.endsWith("_STRING")) {
			// The default is converted with String.valueOf, so a null default becomes "null".
			value = mPreferencesUtils.loadStringKey(key,
					String.valueOf(defaultValue));
		} else if (typeName.endsWith("_INT")) {
			value = mPreferencesUtils
					.loadIntKey(key, (Integer) defaultValue);
		} else if (typeName.endsWith("_LONG")) {
			value = mPreferencesUtils.loadLongKey(key,
					(Long) defaultValue);
		} else if (typeName.endsWith("_BOOL")) {
			value = mPreferencesUtils.loadBooleanKey(key,
					(Boolean) defaultValue);
		} else if (typeName.endsWith("_OBJECT")) {
		}
		return value;
	}

}

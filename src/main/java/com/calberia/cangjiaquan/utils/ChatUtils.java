/*
 * Holds one shared chat session. getInstance keeps a single object and stores the latest context,
 * initChat logs in on a background thread with saved credentials, and disconnect closes the
 * manager's connection. The login result stays in a field that getInitResult reads.
 */
package com.calberia.cangjiaquan.utils;

import android.content.Context;

import calberia.cms.chat.TideChatManager;

public class ChatUtils {

	private static ChatUtils mChatUtils;
	private static TideChatManager mChatManager = null;
	private boolean mInitResult = false;
	public ChatInitListener mInitListener;
	private static Context mContext;
	private static String mAccount;
	private static String mPassword;
	private static final String TAG = "ChatUtils";

	public interface ChatInitListener {
		public void initChatSuccess();

		public void initChatFail();
	}

	public void setOnChatInitListener(ChatInitListener listenr) {
		mInitListener = listenr;
	}

	private ChatUtils() {
	}

	public static ChatUtils getInstance(Context context) {
		if (mChatUtils == null) {
			mChatUtils = new ChatUtils();
		}
		// The context is replaced on every call, so initChat and SingleChatUtils use whichever
		// context was passed last.
		mContext = context;
		return mChatUtils;
	}

	public void initChat(ChatInitListener listenr) {
		// Nothing happens, and no callback runs, when the stored login flag is false.
		if (Preferences.isLogin(mContext)) {
			mInitListener = listenr;
			mAccount = Preferences.getPhone(mContext);
			mPassword = Preferences.getCode(mContext);
			new Thread() {
				@Override
				public void run() {
					try {
						mChatManager = TideChatManager.getInstance();

						// 初始化，其中包括连接openfire服务器，用户登录
						mInitResult = mChatManager.init(mAccount, mPassword);

						if (mInitResult) {
							// 添加聊天界面的listener，以监听聊天消息
							SingleChatUtils
									.getInstance(mContext);
							// The listener is passed as a class name string and a method name
							// string, not as an object.
							mChatManager.addChatListenter(
									"com.calberia.cangjiaquan.utils.SingleChatUtils", "singleMessage");
							// This runs on the background thread, not the UI thread; on failure
							// only a log line is written.
							mInitListener.initChatSuccess();
							LogUtils.i(TAG, "聊天初始化成功");
						} else {
							LogUtils.i(TAG, "聊天初始化失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	public void disconnect() {
		LogUtils.i(TAG, "断开与openfire连接");
		mInitResult = false;
		try {
			mChatManager = TideChatManager.getInstance();
			mChatManager.closeConnection();
		} catch (Exception e) {
			LogUtils.i(TAG, "断开连接抛异常");
		}
	}

	public boolean getInitResult() {
		return mInitResult;
	}

}

/*
 * Abstract fragment base that, while attached, listens on its activity for two broadcast actions
 * and hands them to subclass hooks. A login-state broadcast is answered with the current login
 * flag, and a refresh broadcast with the "page_extra" string. The receiver is registered in
 * onAttach and unregistered in onDetach, so it lives exactly as long as the attachment.
 */
package com.calberia.cangjiaquan.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

import com.calberia.cangjiaquan.utils.Preferences;

public abstract class BaseFragment extends Fragment{

	public static final String REFRESH_DATA_ACTION = "refresh_data";
	public static final String LOGIN_STATE_CHANGE_ACTION = "login_state_change";
	private Activity mActivity;
	private StateChangeReceiver mStateChangeReceiver;
	private IntentFilter mStateChangeFilter;

	/**
	 * A new receiver and filter are built on each attach, so every attach is paired with the
	 * unregister in onDetach.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mStateChangeFilter = new IntentFilter();
		mStateChangeFilter.addAction(LOGIN_STATE_CHANGE_ACTION);
		mStateChangeFilter.addAction(REFRESH_DATA_ACTION);
		mStateChangeReceiver = new StateChangeReceiver();
		registerStateChangeReceiver();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		unregisterStateChangeReceiver();
	}
	
	private void registerStateChangeReceiver() {
		mActivity.registerReceiver(mStateChangeReceiver,
				mStateChangeFilter);
	}
	
	private void unregisterStateChangeReceiver() {
		// The null check covers onDetach being reached before onAttach has created the receiver.
		if (mStateChangeReceiver != null)
			mActivity.unregisterReceiver(mStateChangeReceiver);
	}
	
	public abstract void loginStateChangeImpl(boolean state);
	
	public abstract void refreshDataImpl(String page);

	/**
	 * 登录状态改变及刷新数据的广播，所有的fragment都需要注册
	 */
	private class StateChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Read for every action, but used only for refresh; it is null when the sender adds no
			// such extra.
			String page = intent.getStringExtra("page_extra");
			if (LOGIN_STATE_CHANGE_ACTION.equals(action)) {
				// The login state is read from stored preferences, not from the intent, so
				// broadcasts need carry no extra.
				boolean state = Preferences.isLogin(mActivity);
				loginStateChangeImpl(state);
			} else if (REFRESH_DATA_ACTION.equals(action)) {
				refreshDataImpl(page);
			}
		}
	}
}

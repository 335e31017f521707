/*
 * Subclasses that call super.onCreate get the shared Session and are registered in
 * ActivitiesManager, and onDestroy undoes both after closing the loading dialog. The dialog is
 * built on first use and then reused, so showProgressDialog and dismiss can be called any number
 * of times in any order.
 */
package com.calberia.cangjiaquan.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.Session;
import com.calberia.cangjiaquan.utils.ActivitiesManager;
import com.calberia.cangjiaquan.utils.ProgressDialogUtils;

/**
 * Base of the app's activities: the session, a loading dialog, and the activity stack kept in
 * ActivitiesManager.
 */
public class BaseFragmengActivity extends FragmentActivity {

	protected Session mSession;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSession = Session.getInstance(getApplicationContext());
		ActivitiesManager.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed before the activity goes away, because a dialog still showing on a
		// destroyed activity leaks its window.
		dismiss();
		ActivitiesManager.getInstance().popActivity(this);
		super.onDestroy();
	}

	protected void showProgressDialog() {
		// The dialog is created on the first call only, and later calls reuse the same instance.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialogUtils.creatProgressDialog(this, R.string.loading, true);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	protected void dismiss() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}

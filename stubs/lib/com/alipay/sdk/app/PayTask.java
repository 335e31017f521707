/*
 * Stand-in for the Alipay SDK's PayTask (Alipay can't be had here): pay answers at once as a
 * user who cancelled, resultStatus 6001, unless a test called setNextResult. The real call
 * blocks, so callers run it off the main thread.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

	private static String sNextResult;

	public PayTask(Activity activity) {
	}

	/** Test-only: the whole result string the next pay answers with (once). */
	static synchronized void setNextResult(String result) {
		sNextResult = result;
	}

	public String pay(String orderInfo, boolean showLoading) {
		synchronized (PayTask.class) {
			String result = sNextResult != null ? sNextResult : CANCELLED;
			sNextResult = null;
			return result;
		}
	}
}

/*
 * Stand-in for the afinal HTTP client's AjaxCallBack: the answer of one FinalHttp request,
 * delivered on the main looper. Callers override what they need and call super.
 */
package com.afinal.http;

public abstract class AjaxCallBack<T> {

	/** The body of a 2xx answer, read as a UTF-8 String. */
	public void onSuccess(T t) {
	}

	/**
	 * A non-2xx status (errorNo is the status code) or an I/O failure (errorNo 0).
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}

package com.calberia.cangjiaquan.utils;

import android.util.Log;

import com.calberia.cangjiaquan.BuildConfig;

/**
 * Logging that is silent in release builds.
 */
public class LogUtils {

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}

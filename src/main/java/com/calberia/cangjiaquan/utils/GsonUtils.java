/*
 * Creates one default Gson on first use; synchronized keeps threads from making two.
 */
package com.calberia.cangjiaquan.utils;

import com.google.gson.Gson;

/**
 * One shared Gson.
 */
public class GsonUtils {

	private static Gson mGson;

	public static synchronized Gson getInstance() {
		if (mGson == null) {
			mGson = new Gson();
		}
		return mGson;
	}
}

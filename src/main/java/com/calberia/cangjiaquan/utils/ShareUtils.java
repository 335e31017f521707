/*
 * Routes a share request to WXShare, choosing the call by a ShareType constant. shareText sends
 * text only, and shareWebPage sends a link with a bitmap, title and text.
 */
package com.calberia.cangjiaquan.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 分享工具类
 */
public class ShareUtils {

	/**
	 * 支持文字的方式分享
	 * @param shareType
	 * @param context
	 * @param text
	 */
	public static void shareText(int shareType, Context context, String text) {
		// SHARE_TYPE_WX passes false and SHARE_TYPE_WX_FRIENDS passes true as the first WXShare
		// argument; any other value does nothing.
		switch (shareType) {
		case ShareType.SHARE_TYPE_WX:
			WXShare.getInstance(context).shareText(false, text);
			break;
		case ShareType.SHARE_TYPE_WX_FRIENDS:
			WXShare.getInstance(context).shareText(true, text);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 支持链接的方式分享
	 * @param shareType
	 * @param context
	 * @param bitmap
	 * @param url
	 * @param title
	 * @param text
	 */
	public static void shareWebPage(int shareType, Context context, Bitmap bitmap, String url, 
			String title, String text) {
		// Same mapping as shareText, with the bitmap, url, title and text passed through
		// unchanged.
		switch (shareType) {
		case ShareType.SHARE_TYPE_WX:
			WXShare.getInstance(context).shareWebPage(false, bitmap, url, title, text);
			break;
		case ShareType.SHARE_TYPE_WX_FRIENDS:
			WXShare.getInstance(context).shareWebPage(true, bitmap, url, title, text);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 分享渠道
	 */
	public static class ShareType {
		public static final int SHARE_TYPE_WX = 0;
		public static final int SHARE_TYPE_WX_FRIENDS= 1;
	}
}

/*
 * Keeps one IWXAPI, registered under APP_ID, in a shared instance that getInstance rebuilds
 * whenever the application context differs. shareText and shareWebPage each build a
 * WXMediaMessage, and send wraps it in a request aimed at a chat or at the timeline. PayTask also
 * reads APP_ID.
 */
package com.calberia.cangjiaquan.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares text or a web page to a WeChat chat or to the friends' circle (timeline).
 */
public class WXShare {

	public static final String APP_ID = "YOUR_WX_APP_ID";
	private static final int THUMB_SIZE = 100;
	private static WXShare mInstance;
	private Context mAppContext;
	private IWXAPI mApi;

	private WXShare(Context context) {
		// Keeping the application context rather than the caller's means the shared instance never
		// holds on to an Activity.
		mAppContext = context.getApplicationContext();
		mApi = WXAPIFactory.createWXAPI(mAppContext, APP_ID, true);
		mApi.registerApp(APP_ID);
	}

	public static synchronized WXShare getInstance(Context context) {
		// A new application (process) gets a new instance.
		if (mInstance == null || mInstance.mAppContext != context.getApplicationContext()) {
			mInstance = new WXShare(context);
		}
		return mInstance;
	}

	public void shareText(boolean timeline, String text) {
		WXTextObject textObject = new WXTextObject();
		textObject.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObject;
		msg.description = text;
		send(timeline, msg, "text");
	}

	public void shareWebPage(boolean timeline, Bitmap bitmap, String url, String title, String text) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = text;
		if (bitmap != null) {
			// The thumbnail is always scaled to 100 by 100 pixels, whatever the bitmap's aspect
			// ratio. A null bitmap sends no thumbnail.
			msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
		}
		send(timeline, msg, "webpage");
	}

	private void send(boolean timeline, WXMediaMessage msg, String type) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is the message type followed by the millisecond clock, for example
		// "text" plus the current millis.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		// true targets the timeline and false a single chat session.
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		mApi.sendReq(req);
	}
}

/*
 * Receives the intent WeChat sends back and lets the SDK's handleIntent dispatch it to onReq or
 * onResp. It then finishes in both onCreate and onNewIntent, so it never stays on screen. Only
 * sign-in responses are passed on, to the WXEntryImpl singleton.
 */
package com.calberia.cangjiaquan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calberia.cangjiaquan.utils.WXShare;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The activity WeChat calls back after a sign-in (or share) request; hands a sign-in answer to
 * WXEntryImpl and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI mApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApi = WXAPIFactory.createWXAPI(this, WXShare.APP_ID, false);
		mApi.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent rather than the one the activity was
		// created with.
		setIntent(intent);
		mApi.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses of any other type are ignored here. Subclasses replace this method to handle
		// their own kind.
		if (resp instanceof SendAuth.Resp) {
			WXEntryImpl.getInstance().onAuthResp((SendAuth.Resp) resp);
		}
	}
}

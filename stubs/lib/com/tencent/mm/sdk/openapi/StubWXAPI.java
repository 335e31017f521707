/*
 * The WeChat SDK stand-in's IWXAPI (see WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

final class StubWXAPI implements IWXAPI {

	private static int sNextPayResult = BaseResp.ErrCode.ERR_USER_CANCEL;
	private static SendMessageToWX.Req sLastShare;

	private final Context mContext;

	StubWXAPI(Context context, String appId) {
		mContext = context;
	}

	static synchronized void setNextPayResult(int errCode) {
		sNextPayResult = errCode;
	}

	private static synchronized int takePayResult() {
		int result = sNextPayResult;
		sNextPayResult = BaseResp.ErrCode.ERR_USER_CANCEL;
		return result;
	}

	/** The WeChat user signed in on this device: made once, then the same on every sign-in. */
	private String wechatUser() {
		SharedPreferences prefs = mContext.getSharedPreferences("stub_wechat", Context.MODE_PRIVATE);
		String user = prefs.getString("user", null);
		if (user == null) {
			user = "wx" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			prefs.edit().putString("user", user).commit();
		}
		return user;
	}

	static synchronized void setLastShare(SendMessageToWX.Req req) {
		sLastShare = req;
	}

	static synchronized SendMessageToWX.Req lastShare() {
		return sLastShare;
	}

	@Override
	public boolean registerApp(String appId) {
		// Always true, registering nothing; the SDK registers the app id with an installed WeChat
		// and can answer false.
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		BaseResp resp;
		String entry;
		if (req instanceof SendAuth.Req) {
			// Sign-in is approved at once with no WeChat screen, whereas with the SDK the answer
			// comes only after the user acts in WeChat.
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.errCode = BaseResp.ErrCode.ERR_OK;
			auth.code = wechatUser() + "." + UUID.randomUUID().toString().replace("-", "");
			auth.state = ((SendAuth.Req) req).state;
			resp = auth;
			entry = ".wxapi.WXEntryActivity";
		} else if (req instanceof SendMessageToWX.Req) {
			// WeChat is not installed here: as the SDK then does, nothing is sent and no answer comes.
			setLastShare((SendMessageToWX.Req) req);
			return false;
		} else if (req instanceof PayReq) {
			PayResp pay = new PayResp();
			// No payment screen is shown; the result is whatever a test set, else user cancelled.
			pay.errCode = takePayResult();
			pay.prepayId = ((PayReq) req).prepayId;
			resp = pay;
			entry = ".wxapi.WXPayEntryActivity";
		} else {
			return false;
		}
		resp.transaction = req.transaction;

		Bundle extras = new Bundle();
		resp.toBundle(extras);
		String pkg = mContext.getPackageName();
		Intent intent = new Intent();
		intent.setClassName(pkg, pkg + entry);
		intent.putExtras(extras);
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null || !extras.containsKey("_wxapi_command_type")) {
			return false;
		}
		BaseResp resp;
		switch (extras.getInt("_wxapi_command_type")) {
		case ConstantsAPI.COMMAND_SENDAUTH:
			resp = new SendAuth.Resp(extras);
			break;
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
			resp = new SendMessageToWX.Resp(extras);
			break;
		case ConstantsAPI.COMMAND_PAY_BY_WX:
			resp = new PayResp(extras);
			break;
		default:
			return false;
		}
		handler.onResp(resp);
		return true;
	}
}

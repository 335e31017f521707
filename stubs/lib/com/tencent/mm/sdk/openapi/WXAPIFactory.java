/*
 * Stand-in for the WeChat SDK's WXAPIFactory (WeChat itself can't be had here). The IWXAPI it
 * makes answers each request at once, as WeChat would after the user acted, by starting the
 * app's <package>.wxapi.WXEntryActivity (sign-in, share) or <package>.wxapi.WXPayEntryActivity
 * (pay) with the answer in the Intent's extras, for IWXAPI.handleIntent to hand to onResp:
 * - SendAuth.Req: the user approves; errCode 0, a fresh code, the state echoed. The code is
 *   "<WeChat user>.<random>": one WeChat user per device (kept in its preferences "stub_wechat"),
 *   so a second sign-in on the device is the same WeChat user; the backend stand-in reads it.
 * - SendMessageToWX.Req: as without WeChat installed: sendReq answers false and nothing is started.
 * - PayReq: not paid (errCode -2, user cancelled), unless a test called setNextPayResult.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public final class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StubWXAPI(context, appId);
	}

	/** Test-only: the errCode the next PayReq answers with (once). */
	static void setNextPayResult(int errCode) {
		StubWXAPI.setNextPayResult(errCode);
	}

	/** Test-only: the last share request sendReq was given, or null. */
	public static SendMessageToWX.Req lastShare() {
		return StubWXAPI.lastShare();
	}
}

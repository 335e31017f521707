/*
 * Stand-in for the WeChat SDK's IWXAPIEventHandler: what the app's wxapi activities implement
 * to receive requests from WeChat (onReq) and answers to their own requests (onResp).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}

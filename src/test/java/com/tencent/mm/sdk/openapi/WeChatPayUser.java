package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Test side of the WeChat stand-in: the user approves the next WeChat Pay request. Only tests reach
 * the stand-in's package-private setting, through this class.
 */
public final class WeChatPayUser {

	private WeChatPayUser() {
	}

	public static void paysNext() {
		WXAPIFactory.setNextPayResult(BaseResp.ErrCode.ERR_OK);
	}
}

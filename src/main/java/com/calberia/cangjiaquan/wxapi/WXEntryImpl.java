package com.calberia.cangjiaquan.wxapi;

import com.calberia.cangjiaquan.listener.IThirdLoginListener;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Carries the WeChat sign-in answer from WXEntryActivity to the screen that asked for it
 * (LoginRegisterActivity or WeiXinNumActivity, whichever registered last).
 */
public class WXEntryImpl {

	private static WXEntryImpl mInstance;
	private IThirdLoginListener mThirdLoginListener;

	private WXEntryImpl() {
	}

	public static synchronized WXEntryImpl getInstance() {
		if (mInstance == null) {
			mInstance = new WXEntryImpl();
		}
		return mInstance;
	}

	public void setThridLoginListener(IThirdLoginListener listener) {
		mThirdLoginListener = listener;
	}

	/**
	 * An approved sign-in goes to onCompleteWX with the code as the 2nd argument (the screens send
	 * it to wx_login as code); a refused or cancelled one is dropped.
	 */
	public void onAuthResp(SendAuth.Resp resp) {
		if (mThirdLoginListener != null && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			mThirdLoginListener.onCompleteWX("", resp.code, "", "", "");
		}
	}
}

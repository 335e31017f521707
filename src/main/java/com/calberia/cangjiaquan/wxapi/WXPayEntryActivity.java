package com.calberia.cangjiaquan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calberia.cangjiaquan.Session;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.calberia.cangjiaquan.utils.WXShare;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The activity WeChat Pay calls back; toasts whether the order PayActivity stored in Session was
 * paid, and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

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
		setIntent(intent);
		mApi.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Session session = Session.getInstance(getApplicationContext());
		String what = productName(session.getCurrentPayProductType());
		String orderId = session.getCurrentPayOrderId();
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			ToastUtils.displayToast(this, what + "支付成功（订单号 " + orderId + "）");
		} else {
			ToastUtils.displayToast(this, what + "未支付（订单号 " + orderId + "）");
		}
	}

	/** Product type as PayActivity stores it: "1" order, "2" coins, "3" paddle. */
	private String productName(String productType) {
		if ("2".equals(productType)) {
			return "藏币";
		} else if ("3".equals(productType)) {
			return "竞购牌";
		}
		return "订单";
	}
}

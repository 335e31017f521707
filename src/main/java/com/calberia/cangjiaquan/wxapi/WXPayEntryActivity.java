package com.calberia.cangjiaquan.wxapi;

import com.calberia.cangjiaquan.Session;
import com.calberia.cangjiaquan.utils.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The activity WeChat Pay calls back; toasts whether the order PayActivity stored in Session was
 * paid, and closes. Handling the intent is the same as for sign-in.
 */
public class WXPayEntryActivity extends WXEntryActivity {

	@Override
	public void onResp(BaseResp resp) {
		Session session = Session.getInstance(getApplicationContext());
		String what = productName(session.getCurrentPayProductType());
		String orderId = session.getCurrentPayOrderId();
		// Coins and paddles are bought without an order id; only an order names its number.
		String number = orderId == null || orderId.isEmpty() ? "" : "（订单号 " + orderId + "）";
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			ToastUtils.displayToast(this, what + "支付成功" + number);
		} else {
			ToastUtils.displayToast(this, what + "未支付" + number);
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

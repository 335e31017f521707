/*
 * Starts the payment of one order through WeChat or Alipay, as chosen by the pay type given at
 * construction. pay() posts a request to the server through RequestUtils, with this object as its
 * listener. The answer comes back in onRequestCompleteListener, which checks the status and,
 * depending on which request finished, passes the result to wxPay or aliPay. Request failures and
 * error statuses are shown as a centred toast.
 */
package com.calberia.cangjiaquan.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.entity.AliPayOrder;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Payment;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.entity.WXPrePay;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.ParamsUtils;
import com.calberia.cangjiaquan.net.RequestUtils;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Pays one order with the chosen payment. WeChat: request 78 (wx_pre_pay) gives the prepay
 * data, which goes to WeChat as a PayReq; the result arrives in wxapi.WXPayEntryActivity.
 * Alipay: request 111 (ali_pay_order) gives the signed order string, which the Alipay SDK pays on
 * a worker thread; its result is shown as a toast.
 */
public class PayTask implements RequestCompleteListener<BaseEntity> {

	private static final String TAG = "PayTask";
	private static final String ALI_PAY_SUCCESS = "9000";
	private static final String ALI_PAY_CONFIRMING = "8000";

	private Context mContext;
	private int mPayType;
	private String mProductType;
	private String mOrderId;
	private String mActualPay;

	/**
	 * payType is a Payment.Type; productType "1" order, "2" coins, "3" paddle.
	 */
	public PayTask(Context context, int payType, String productType, String orderId, String actualPay) {
		mContext = context;
		mPayType = payType;
		mProductType = productType;
		mOrderId = orderId;
		mActualPay = actualPay;
	}

	public void pay() {
		// Any other pay type sends no request, so nothing happens and no toast is shown.
		switch (mPayType) {
		case Payment.Type.WX_PAY: {
			// The WeChat parameters carry the amount to pay, while the Alipay parameters below
			// carry only the order id and product type.
			AjaxParams params = ParamsUtils.getPrePayParams(mOrderId, mProductType, mActualPay);
			RequestUtils requestUtils = new RequestUtils(mContext, this,
					Api.API_WX_PRE_PAY, params, RequestMethod.POST);
			requestUtils.getData();
			break;
		}
		case Payment.Type.ALI_PAY: {
			AjaxParams params = ParamsUtils.getAliPayOrderParams(mOrderId, mProductType);
			RequestUtils requestUtils = new RequestUtils(mContext, this,
					Api.API_ALI_PAY_ORDER, params, RequestMethod.POST);
			requestUtils.getData();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
		// An entity that is not a Response is dropped without any feedback.
		if (!(entity instanceof Response)) {
			return;
		}
		Response response = (Response) entity;
		// Only status "1" counts as success, and a null status falls into the error branch. Adding
		// "" turns a null message into the text "null" instead of passing null to the toast.
		if (!"1".equals(response.getStatus())) {
			ToastUtils.displayCenterToast(mContext, response.getMessage() + "");
			return;
		}
		switch (whichRequest) {
		// A result of an unexpected type is ignored here with no toast.
		case Api.API_WX_PRE_PAY:
			if (response.getResult() instanceof WXPrePay) {
				wxPay((WXPrePay) response.getResult());
			}
			break;
		case Api.API_ALI_PAY_ORDER:
			if (response.getResult() instanceof AliPayOrder) {
				aliPay((AliPayOrder) response.getResult());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
		// The error text is shown as it is; a null strMsg becomes the text "null".
		ToastUtils.displayCenterToast(mContext, strMsg + "");
	}

	private void wxPay(WXPrePay prePay) {
		// Each payment creates its own IWXAPI and registers it under the same app id that WXShare
		// uses.
		IWXAPI api = WXAPIFactory.createWXAPI(mContext, WXShare.APP_ID, true);
		api.registerApp(WXShare.APP_ID);
		PayReq req = new PayReq();
		req.appId = WXShare.APP_ID;
		req.partnerId = prePay.getPartnerid();
		req.prepayId = prePay.getPrepayid();
		// The package value is a constant and is not taken from the prepay answer.
		req.packageValue = "Sign=WXPay";
		req.nonceStr = prePay.getNoncestr();
		req.timeStamp = prePay.getTimestamp();
		req.sign = prePay.getSign();
		LogUtils.i(TAG, "wx pay prepayId->" + req.prepayId);
		api.sendReq(req);
	}

	private void aliPay(AliPayOrder order) {
		final String orderInfo = order.getOrder_info();
		// Alipay's PayTask is built from an Activity, so this path needs the context to be one;
		// any other Context throws ClassCastException here.
		final Activity activity = (Activity) mContext;
		final Handler handler = new Handler(Looper.getMainLooper());
		// alipay.pay waits until the Alipay flow ends, so it runs on a new thread. The toast is
		// then posted to the main looper, because views may only be touched there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				com.alipay.sdk.app.PayTask alipay = new com.alipay.sdk.app.PayTask(activity);
				final String result = alipay.pay(orderInfo, true);
				LogUtils.i(TAG, "ali pay result->" + result);
				handler.post(new Runnable() {
					@Override
					public void run() {
						showAliPayResult(getResultStatus(result));
					}
				});
			}
		}).start();
	}

	private void showAliPayResult(String status) {
		// "9000" is success and "8000" is still being confirmed. Any other status, including the
		// "" returned for a null or unparsable answer, shows the failure toast.
		if (ALI_PAY_SUCCESS.equals(status)) {
			ToastUtils.displayCenterToast(mContext, R.string.util_pay_success);
		} else if (ALI_PAY_CONFIRMING.equals(status)) {
			ToastUtils.displayCenterToast(mContext, R.string.util_pay_confirming);
		} else {
			ToastUtils.displayCenterToast(mContext, R.string.util_pay_failed);
		}
	}

	/**
	 * The resultStatus of an Alipay answer "resultStatus={9000};memo={...};result={...}".
	 */
	private static String getResultStatus(String result) {
		if (result == null) {
			return "";
		}
		// Only the first part that starts with resultStatus= is used. For example,
		// "resultStatus={9000};memo={};result={x}" gives "{9000}", and removing the braces leaves
		// "9000".
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus=")) {
				String value = part.substring("resultStatus=".length());
				return value.replace("{", "").replace("}", "");
			}
		}
		return "";
	}
}

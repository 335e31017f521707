package com.calberia.cangjiaquan.net;

import android.app.ProgressDialog;
import android.content.Context;

import com.afinal.FinalHttp;
import com.afinal.http.AjaxCallBack;
import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.exception.BaseException;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.parser.CommonParser;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.ProgressDialogUtils;

import org.json.JSONException;

public class RequestUtils {
	private static final String TAG = "RequestUtils";
	private Context mContext;
	private RequestCompleteListener<BaseEntity> mListener;
	private AjaxParams mParams;
	private ProgressDialog mDialog;

	private int mWhichRequest;
	// 1 = GET, 2 = POST
	private int mRequestMethod = 1;
	private boolean mShowDialog = true;
	private boolean mCancelable = true;
	private String mDialogMessage = "";

	private AjaxCallBack<Object> mAjaxCallBack = new AjaxCallBack<Object>() {

		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			
			LogUtils.i(TAG, "getData->" + t.toString());

			CommonParser parser = new CommonParser();
			try {
				parser.parseJson(mContext, mListener, t.toString(), mWhichRequest);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (BaseException e) {
				e.printStackTrace();
			}finally{
				dismissDialog();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			mListener.onRequestFailListener(t, errorNo, strMsg, mWhichRequest);
			dismissDialog();
		}

	};

	public RequestUtils(Context context,
			RequestCompleteListener<BaseEntity> listener, int whichRequest,
			int requestMethod) {
		mListener = listener;
		mContext = context;
		mWhichRequest = whichRequest;
		mRequestMethod = requestMethod;
	}

	public RequestUtils(Context context,
			RequestCompleteListener<BaseEntity> listener, int whichRequest,
			AjaxParams params, int requestMethod) {
		mListener = listener;
		mContext = context;
		mWhichRequest = whichRequest;
		mParams = params;
		mRequestMethod = requestMethod;
	}

	public void setShowDialog(boolean showDialog) {
		mShowDialog = showDialog;
	}

	public void setCancelable(boolean cancelable) {
		mCancelable = cancelable;
	}

	public void setDialogMessage(String dialogMessage) {
		mDialogMessage = dialogMessage;
	}

	public void setDialogMessage(int messageId) {
		mDialogMessage = mContext.getString(messageId);
	}

	public void getData() {
		if (mParams == null) {
			mParams = ParamsUtils.getCommonParams(mContext);
		} else {
			mParams = ParamsUtils.getCommonParams(mContext, mParams);
		}

		switch (mRequestMethod) {
		case 1:
			doGetRequest();
			break;
		case 2:
			doPostRequest();
			break;
		default:
			break;
		}

	}

	private void doGetRequest() {
		if (CommonUtils.isNull(mDialogMessage)) {
			mDialogMessage = mContext.getResources().getString(R.string.loading);
		}
		if (mShowDialog) {
			mDialog = ProgressDialogUtils.creatProgressDialog(mContext,
					mDialogMessage, mCancelable);
			showDialog();
		}

		FinalHttp finalHttp = new FinalHttp();
		String url = getUrl();
		finalHttp.get(url, mParams, mAjaxCallBack);
		LogUtils.i(TAG, "request url by get -->" + url);
	}

	private void doPostRequest() {
		if (CommonUtils.isNull(mDialogMessage)) {
			mDialogMessage = mContext.getResources().getString(R.string.loading);
		}
		if (mShowDialog) {
			mDialog = ProgressDialogUtils.creatProgressDialog(mContext,
					mDialogMessage, mCancelable);
			showDialog();
		}

		FinalHttp finalHttp = new FinalHttp();
		String url = getUrl();
		finalHttp.post(url, mParams, mAjaxCallBack);
		LogUtils.i(TAG, "request url by post-->" + url);
	}

	public void uploadPhoto() {
		if (mParams == null) {
			mParams = ParamsUtils.getCommonParams(mContext);
		} else {
			mParams = ParamsUtils.getCommonParams(mContext, mParams);
		}

		FinalHttp finalHttp = new FinalHttp();
		String url = getUrl();
		finalHttp.post(url, mParams, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				LogUtils.i(TAG, "uploadPhoto->" + t.toString());
				
				CommonParser parser = new CommonParser();
				try {
					parser.parseJson(mContext, mListener, t.toString(),
							mWhichRequest);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (BaseException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				mListener.onRequestFailListener(t, errorNo, strMsg, mWhichRequest);
				super.onFailure(t, errorNo, strMsg);
			}
		});
		LogUtils.i(TAG, "request url by post-->" + url);
	}

	/**
	 * 根据请求标识得到请求地址
	 */
	private String getUrl() {
		String url = "";
		switch (mWhichRequest) {
		case 1:
			url = "http://server.example/api/v1.0/code.php";
			break;
		case 2:
			url = "http://server.example/api/v1.0/register.php";
			break;
		case 3:
			url = "http://server.example/api/v1.0/login.php";
			break;
		case 4:
			url = "http://server.example/api/v1.0/photo_upload.php";
			break;
		case 5:
			url = "http://server.example/api/v1.0/userinfo.php";
			break;
		case 6:
			url = "http://server.example/api/v1.0/my_collection.php";
			break;
		case 7:
			url = "http://server.example/api/v1.0/my_focus_collection.php";
			break;
		case 8:
			url = "http://server.example/api/v1.0/collection_add.php";
			break;
		case 9:
			url = "http://server.example/api/v1.0/collection_photo_upload.php";
			break;
		case 10:
			url = "http://server.example/api/v1.0/collection_info.php";
			break;
		case 11:
			url = "http://server.example/api/v1.0/collection_category.php";
			break;
		case 12:
			url = "http://server.example/api/v1.0/collection_category_fields.php";
			break;
		case 13:
			url = "http://server.example/api/v1.0/collect_add.php";
			break;
		case 14:
			url = "http://server.example/api/v1.0/collection_info_preview.php";
			break;
		case 15:
			url = "http://server.example/api/v1.0/collection_info_modify.php";
			break;
		case 16:
			url = "http://server.example/api/v1.0/collect_mine.php";
			break;
		case 17:
			url = "http://server.example/api/v1.0/collect_my_participate.php";
			break;
		case 18:
			url = "http://server.example/api/v1.0/collect_list.php";
			break;
		case 19:
			url = "http://server.example/api/v1.0/collect_info.php";
			break;
		case 20:
			url = "http://server.example/api/v1.0/collect_edit.php";
			break;
		case 21:
			url = "http://server.example/api/v1.0/auction_add.php";
			break;
		case 22:
			url = "http://server.example/api/v1.0/collect_collection.php";
			break;
		case 23:
			url = "http://server.example/api/v1.0/auction_info.php";
			break;
		case 24:
			url = "http://server.example/api/v1.0/auction_collection_choose.php";
			break;
		case 25:
			url = "http://server.example/api/v1.0/collect_collection_exist.php";
			break;
		case 26:
			url = "http://server.example/api/v1.0/auction_collection_exist.php";
			break;
		case 27:
			url = "http://server.example/api/v1.0/auction_preview_list.php";
			break;
		case 28:
			url = "http://server.example/api/v1.0/auction_auction_list.php";
			break;
		case 29:
			url = "http://server.example/api/v1.0/auction_delegation.php";
			break;
		case 30:
			url = "http://server.example/api/v1.0/auction_collection_info.php";
			break;
		case 31:
			url = "http://server.example/api/v1.0/auction_mine.php";
			break;
		case 32:
			url = "http://server.example/api/v1.0/auction_my_participate.php";
			break;
		case 33:
			url = "http://server.example/api/v1.0/auction_all.php";
			break;
		case 34:
			url = "http://server.example/api/v1.0/auction_collection_add.php";
			break;
		case 35:
			url = "http://server.example/version/version_android.json";
			break;
		case 36:
			url = "http://server.example/api/v1.0/collect_collection_list.php";
			break;
		case 37:
			url = "http://server.example/api/v1.0/auction_collection_sort.php";
			break;
		case 38:
			url = "http://server.example/api/v1.0/login_verify.php";
			break;
		case 39:
			url = "http://server.example/api/v1.0/auction_end.php";
			break;
		case 40:
			url = "http://server.example/api/v1.0/auction_end_info.php";
			break;
		case 41:
			url = "http://server.example/api/v1.0/user_info.php";
			break;
		case 42:
			url = "http://server.example/api/v1.0/auction_preview_mine.php";
			break;
		case 43:
			url = "http://server.example/api/v1.0/auction_preview_participate.php";
			break;
		case 44:
			url = "http://server.example/api/v1.0/user_email.php";
			break;
		case 45:
			url = "http://server.example/api/v1.0/auction_brand_get.php";
			break;
		case 46:
			url = "http://server.example/api/v1.0/user_address_list.php";
			break;
		case 47:
			url = "http://server.example/api/v1.0/user_address_add.php";
			break;
		case 48:
			url = "http://server.example/api/v1.0/user_password_add.php";
			break;
		case 49:
			url = "http://server.example/api/v1.0/user_password_modify.php";
			break;
		case 50:
			url = "http://server.example/api/v1.0/user_phone.php";
			break;
		case 51:
			url = "http://server.example/api/v1.0/user_address_default.php";
			break;
		case 52:
			url = "http://server.example/api/v1.0/user_address_delete.php";
			break;
		case 53:
			url = "http://server.example/api/v1.0/user_address_edit.php";
			break;
		case 54:
			url = "http://server.example/api/v1.0/auction_brand_buy.php";
			break;
		case 55:
			url = "http://server.example/api/v1.0/user_brand.php";
			break;
		case 56:
			url = "http://server.example/api/v1.0/user_brand_return.php";
			break;
		case 57:
			url = "http://server.example/api/v1.0/auction_collection_photo.php";
			break;
		case 58:
			url = "http://server.example/api/v1.0/collection_delete.php";
			break;
		case 59:
			url = "http://server.example/api/v1.0/all_order_buyer.php";
			break;
		case 60:
			url = "http://server.example/api/v1.0/order_pay_info.php";
			break;
		case 61:
			url = "http://server.example/api/v1.0/order_deliver_info.php";
			break;
		case 62:
			url = "http://server.example/api/v1.0/order_confirm_info.php";
			break;
		case 63:
			url = "http://server.example/api/v1.0/order_payment.php";
			break;
		case 64:
			url = "http://server.example/api/v1.0/all_order_seller.php";
			break;
		case 65:
			url = "http://server.example/api/v1.0/friend_list_all.php";
			break;
		case 66:
			url = "http://server.example/api/v1.0/friend_mine.php";
			break;
		case 67:
			url = "http://server.example/api/v1.0/buyer_confirm_order.php";
			break;
		case 68:
			url = "http://server.example/api/v1.0/collection_focus.php";
			break;
		case 69:
			url = "http://server.example/api/v1.0/friend_add.php";
			break;
		case 70:
			url = "http://server.example/api/v1.0/friend_info.php";
			break;
		case 71:
			url = "http://server.example/api/v1.0/friend_delete.php";
			break;
		case 72:
			url = "http://server.example/api/v1.0/friend_comment_modify.php";
			break;
		case 73:
			url = "http://server.example/api/v1.0/circle_mine.php";
			break;
		case 74:
			url = "http://server.example/api/v1.0/circle_participate.php";
			break;
		case 75:
			url = "http://server.example/api/v1.0/circle_add.php";
			break;
		case 76:
			url = "http://server.example/api/v1.0/circle_info.php";
			break;
		case 77:
			url = "http://server.example/api/v1.0/circle_friend_quit.php";
			break;
		case 78:
			url = "http://server.example/api/v1.0/wx_pre_pay.php";
			break;
		case 79:
			url = "http://server.example/api/v1.0/circle_invite_friend.php";
			break;
		case 80:
			url = "http://server.example/api/v1.0/circle_edit.php";
			break;
		case 81:
			url = "http://server.example/api/v1.0/circle_delete.php";
			break;
		case 82:
			url = "http://server.example/api/v1.0/circle_avatar.php";
			break;
		case 83:
			url = "http://server.example/api/v1.0/user_feedback.php";
			break;
		case 84:
			url = "http://server.example/api/v1.0/home.php";
			break;
		case 85:
			url = "http://server.example/api/v1.0/seller_deliver_collection.php";
			break;
		case 86:
			url = "http://server.example/api/v1.0/create_node.php";
			break;
		case 87:
			url = "http://server.example/api/v1.0/focus_user_list.php";
			break;
		case 88:
			url = "http://server.example/api/v1.0/wx_login.php";
			break;
		case 89:
			url = "http://server.example/api/v1.0/wx_register.php";
			break;
		case 90:
			url = "http://server.example/api/v1.0/search_collection.php";
			break;
		case 91:
			url = "http://server.example/api/v1.0/search_circle.php";
			break;
		case 92:
			url = "http://server.example/api/v1.0/search_preview.php";
			break;
		case 93:
			url = "http://server.example/api/v1.0/search_collect.php";
			break;
		case 94:
			url = "http://server.example/api/v1.0/friend_new.php";
			break;
		case 95:
			url = "http://server.example/api/v1.0/friend_add_agree.php";
			break;
		case 96:
			url = "http://server.example/api/v1.0/find_passwd.php";
			break;
		case 97:
			url = "http://server.example/api/v1.0/find_friend.php";
			break;
		case 98:
			url = "http://server.example/api/v1.0/circle_history_message.php";
			break;
		case 99:
			url = "http://server.example/api/v1.0/remove_wx.php";
			break;
		case 100:
			url = "http://server.example/api/v1.0/single_history_message.php";
			break;
		case 101:
			url = "http://server.example/api/v1.0/message_list.php";
			break;
		case 102:
			url = "http://server.example/api/v1.0/auction_history_message.php";
			break;
		case 103:
			url = "http://server.example/api/v1.0/auction_collection_process.php";
			break;
		case 104:
			url = "http://server.example/api/v1.0/remind_deliver.php";
			break;
		case 105:
			url = "http://server.example/api/v1.0/user_coin_pay.php";
			break;
		case 106:
			url = "http://server.example/api/v1.0/discount.php";
			break;
		case 107:
			url = "http://server.example/api/v1.0/user_my_coin.php";
			break;
		case 108:
			url = "http://server.example/api/v1.0/user_coin_history.php";
			break;
		case 109:
			url = "http://server.example/api/v1.0/message_set.php";
			break;
		case 110:
			url = "http://server.example/api/v1.0/get_message_set.php";
			break;
		case 111:
			url = "http://server.example/api/v1.0/ali_pay_order.php";
			break;
		case 112:
			url = "http://server.example/api/v1.0/get_current_status.php";
			break;
		case 113:
			url = "http://server.example/api/v1.0/my_order_count.php";
			break;
		case 114:
			url = "http://server.example/api/v1.0/anonymity.php";
			break;
		case 115:
			url = "http://server.example/api/v1.0/fixed_price_info.php";
			break;
		case 116:
			url = "http://server.example/api/v1.0/fixed_price_order.php";
			break;
		default:
			break;
		}
		if (!CommonUtils.isNull(url) && url.contains("api/v1.0")) {// 替换掉指定版本
			url = url.replace("api/v1.0", "api/v1.2.1");
		}

		return url;
	}

	/**
	 * 显示进度条
	 * */
	private void showDialog() {
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
	}

	/**
	 * 取消进度条
	 * */
	private void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}

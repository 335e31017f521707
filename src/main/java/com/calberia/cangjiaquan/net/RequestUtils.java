/*
 * Sends one request to the app's server and hands the reply to a listener, with an optional
 * progress dialog while it runs. A caller builds an instance with a context, a listener, a request
 * id and a method, and may set the dialog options. It then calls getData or uploadPhoto. Both
 * replace the params with what ParamsUtils.getCommonParams returns, look up the endpoint with
 * getUrl and send through a new FinalHttp. Replies go to CommonParser along with the request id,
 * and HTTP failures go straight to the listener. The dialog setters only take effect if called
 * before getData, because the dialog is built when the request starts.
 */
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
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.calberia.cangjiaquan.parser.CommonParser;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;
import com.calberia.cangjiaquan.utils.ProgressDialogUtils;

import org.json.JSONException;

public class RequestUtils {
	/**
	 * Log tag for every LogUtils call in this class, including the raw response bodies.
	 */
	private static final String TAG = "RequestUtils";
	private Context mContext;
	/**
	 * Gets successful results through CommonParser.parseJson and failures directly through
	 * onRequestFailListener, always tagged with mWhichRequest.
	 */
	private RequestCompleteListener<BaseEntity> mListener;
	/**
	 * Null until the caller passes params or getData/uploadPhoto sets it; each of those calls
	 * overwrites it with the result of ParamsUtils.getCommonParams.
	 */
	private AjaxParams mParams;
	/**
	 * Created only when mShowDialog is true, so it can stay null; showDialog and dismissDialog
	 * both check for that.
	 */
	private ProgressDialog mDialog;

	/**
	 * One Api constant that selects the endpoint in getUrl. It is also passed to the parser and
	 * the listener so one listener can tell several requests apart.
	 */
	private int mWhichRequest;
	// 1 = GET, 2 = POST
	private int mRequestMethod = RequestMethod.GET;
	/**
	 * Read only by doGetRequest and doPostRequest; uploadPhoto never shows a dialog whatever this
	 * says.
	 */
	private boolean mShowDialog = true;
	/**
	 * Passed to ProgressDialogUtils.creatProgressDialog when the dialog is built.
	 */
	private boolean mCancelable = true;
	/**
	 * Left empty means the R.string.loading text is used, filled in just before the dialog is
	 * built.
	 */
	private String mDialogMessage = "";

	/**
	 * Shared by the GET and POST paths so both parse replies and close the dialog the same way.
	 * uploadPhoto uses its own callback instead.
	 */
	private AjaxCallBack<Object> mAjaxCallBack = new AjaxCallBack<Object>() {

		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			
			// The whole reply text is logged before parsing.
			LogUtils.i(TAG, "getData->" + t.toString());

			// A new parser is made for each reply; the parser, not this class, decides which
			// listener method gets the parsed result.
			CommonParser parser = new CommonParser();
			try {
				// If parsing throws JSONException or BaseException, the stack trace is printed and
				// the listener gets no call for this request.
				parser.parseJson(mContext, mListener, t.toString(), mWhichRequest);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (BaseException e) {
				e.printStackTrace();
			}finally{
				// In finally so the dialog closes whether parsing succeeded or threw.
				dismissDialog();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// Passes the library's error, code and message on unchanged, with the request id,
			// before the dialog is closed.
			mListener.onRequestFailListener(t, errorNo, strMsg, mWhichRequest);
			dismissDialog();
		}

	};

	/**
	 * For requests without caller params; getData then sends only what
	 * ParamsUtils.getCommonParams(mContext) builds.
	 */
	public RequestUtils(Context context,
			RequestCompleteListener<BaseEntity> listener, int whichRequest,
			int requestMethod) {
		mListener = listener;
		mContext = context;
		mWhichRequest = whichRequest;
		mRequestMethod = requestMethod;
	}

	/**
	 * For requests with caller params; getData passes them to ParamsUtils.getCommonParams together
	 * with the context and sends the result.
	 */
	public RequestUtils(Context context,
			RequestCompleteListener<BaseEntity> listener, int whichRequest,
			AjaxParams params, int requestMethod) {
		mListener = listener;
		mContext = context;
		mWhichRequest = whichRequest;
		mParams = params;
		mRequestMethod = requestMethod;
	}

	/**
	 * Must be called before getData, since doGetRequest and doPostRequest read it only when they
	 * start.
	 */
	public void setShowDialog(boolean showDialog) {
		mShowDialog = showDialog;
	}

	/**
	 * Like the other setters, this only matters before getData builds the dialog.
	 */
	public void setCancelable(boolean cancelable) {
		mCancelable = cancelable;
	}

	/**
	 * Passing null or an empty string falls back to the loading text if CommonUtils.isNull treats
	 * it as empty.
	 */
	public void setDialogMessage(String dialogMessage) {
		mDialogMessage = dialogMessage;
	}

	/**
	 * Looks up the text at once through mContext, so the context must already be set, as both
	 * constructors do.
	 */
	public void setDialogMessage(int messageId) {
		mDialogMessage = mContext.getString(messageId);
	}

	/**
	 * Entry point for normal requests. It prepares params, then dispatches on mRequestMethod, and
	 * the chosen path shows the dialog and sends.
	 */
	public void getData() {
		// Example: with no caller params the common set alone is used; with caller params both go
		// to the overload, and its result replaces mParams.
		if (mParams == null) {
			mParams = ParamsUtils.getCommonParams(mContext);
		} else {
			mParams = ParamsUtils.getCommonParams(mContext, mParams);
		}

		// A method value that is neither GET nor POST sends nothing, shows no dialog and never
		// calls the listener.
		switch (mRequestMethod) {
		case RequestMethod.GET:
			doGetRequest();
			break;
		case RequestMethod.POST:
			doPostRequest();
			break;
		default:
			break;
		}

	}

	/**
	 * Sets the dialog text, shows the dialog if enabled, then sends a GET with mParams to the URL
	 * for mWhichRequest. The reply comes back through mAjaxCallBack.
	 */
	private void doGetRequest() {
		// Writes the default into mDialogMessage, so later requests on this instance reuse it.
		if (CommonUtils.isNull(mDialogMessage)) {
			mDialogMessage = mContext.getResources().getString(R.string.loading);
		}
		if (mShowDialog) {
			// A new dialog replaces any earlier one in mDialog each time this runs.
			mDialog = ProgressDialogUtils.creatProgressDialog(mContext,
					mDialogMessage, mCancelable);
			showDialog();
		}

		// A fresh FinalHttp per request; no client state is shared between requests.
		FinalHttp finalHttp = new FinalHttp();
		String url = getUrl();
		finalHttp.get(url, mParams, mAjaxCallBack);
		LogUtils.i(TAG, "request url by get -->" + url);
	}

	/**
	 * Same steps as doGetRequest, except that it calls finalHttp.post; a change to one path
	 * usually belongs in both.
	 */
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

	/**
	 * Prepares params like getData but always sends a POST, whatever mRequestMethod holds, and
	 * shows no dialog.
	 */
	public void uploadPhoto() {
		if (mParams == null) {
			mParams = ParamsUtils.getCommonParams(mContext);
		} else {
			mParams = ParamsUtils.getCommonParams(mContext, mParams);
		}

		FinalHttp finalHttp = new FinalHttp();
		String url = getUrl();
		// Inline callback, so the upload path never touches mDialog. Otherwise it parses and
		// reports like mAjaxCallBack.
		finalHttp.post(url, mParams, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				LogUtils.i(TAG, "uploadPhoto->" + t.toString());
				
				CommonParser parser = new CommonParser();
				// Parse errors are printed only, as in the shared callback, so the listener is not
				// told.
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
				// Here the listener is called before super.onFailure, the reverse of the order in
				// the shared callback.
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
		// Stays empty when mWhichRequest matches no case, and getUrl then returns the empty
		// string.
		String url = "";
		// Each Api constant maps to exactly one endpoint; adding a request means adding a constant
		// in UrlAddress.Api and a case here.
		switch (mWhichRequest) {
		// Most endpoints sit under the api/v1.0 path, which the check after the switch rewrites to
		// another version.
		case Api.API_GET_CODE:
			url = "http://server.example/api/v1.0/code.php";
			break;
		case Api.API_REGISTER:
			url = "http://server.example/api/v1.0/register.php";
			break;
		case Api.API_LOGIN:
			url = "http://server.example/api/v1.0/login.php";
			break;
		case Api.API_UPLOAD_PHOTO:
			url = "http://server.example/api/v1.0/photo_upload.php";
			break;
		case Api.API_USER_INFO:
			url = "http://server.example/api/v1.0/userinfo.php";
			break;
		case Api.API_MY_COLLECTION:
			url = "http://server.example/api/v1.0/my_collection.php";
			break;
		case Api.API_MY_FOCUSED_COLLECTION:
			url = "http://server.example/api/v1.0/my_focus_collection.php";
			break;
		case Api.API_UPLOAD_COLLECTION:
			url = "http://server.example/api/v1.0/collection_add.php";
			break;
		case Api.API_UPLOAD_COLLECTION_PHOTO:
			url = "http://server.example/api/v1.0/collection_photo_upload.php";
			break;
		case Api.API_COLLECTION_INFO:
			url = "http://server.example/api/v1.0/collection_info.php";
			break;
		case Api.API_CATEGORY_INFO:
			url = "http://server.example/api/v1.0/collection_category.php";
			break;
		case Api.API_CATEGORY_FIELDS:
			url = "http://server.example/api/v1.0/collection_category_fields.php";
			break;
		case Api.API_ADD_COLLECT:
			url = "http://server.example/api/v1.0/collect_add.php";
			break;
		case Api.API_COLLECTION_INFO_PREVIEW:
			url = "http://server.example/api/v1.0/collection_info_preview.php";
			break;
		case Api.API_EDIT_COLLECTION:
			url = "http://server.example/api/v1.0/collection_info_modify.php";
			break;
		case Api.API_COLLECT_MINE:
			url = "http://server.example/api/v1.0/collect_mine.php";
			break;
		case Api.API_COLLECT_MY_PARTICIPATE:
			url = "http://server.example/api/v1.0/collect_my_participate.php";
			break;
		case Api.API_COLLECT_LIST:
			url = "http://server.example/api/v1.0/collect_list.php";
			break;
		case Api.API_COLLECT_INFO:
			url = "http://server.example/api/v1.0/collect_info.php";
			break;
		case Api.API_EDIT_COLLECT:
			url = "http://server.example/api/v1.0/collect_edit.php";
			break;
		case Api.API_AUCTION_ADD:
			url = "http://server.example/api/v1.0/auction_add.php";
			break;
		case Api.API_COLLECT_COLLECTION:
			url = "http://server.example/api/v1.0/collect_collection.php";
			break;
		case Api.API_AUCTION_INFO:
			url = "http://server.example/api/v1.0/auction_info.php";
			break;
		case Api.API_AUCTION_COLLECTION_CHOOSE:
			url = "http://server.example/api/v1.0/auction_collection_choose.php";
			break;
		case Api.API_COLLECT_COLLECTION_EXIST:
			url = "http://server.example/api/v1.0/collect_collection_exist.php";
			break;
		case Api.API_AUCTION_COLLECTION_EXIST:
			url = "http://server.example/api/v1.0/auction_collection_exist.php";
			break;
		case Api.API_AUCTION_PREVIEW_LIST:
			url = "http://server.example/api/v1.0/auction_preview_list.php";
			break;
		case Api.API_AUCTION_AUCTION_LIST:
			url = "http://server.example/api/v1.0/auction_auction_list.php";
			break;
		case Api.API_AUCTION_DELEGATION:
			url = "http://server.example/api/v1.0/auction_delegation.php";
			break;
		case Api.API_AUCTION_COLLECTION_INFO:
			url = "http://server.example/api/v1.0/auction_collection_info.php";
			break;
		case Api.API_AUCTION_MINE:
			url = "http://server.example/api/v1.0/auction_mine.php";
			break;
		case Api.API_AUCTION_MY_PARTICIPATE:
			url = "http://server.example/api/v1.0/auction_my_participate.php";
			break;
		case Api.API_AUCTION_ALL:
			url = "http://server.example/api/v1.0/auction_all.php";
			break;
		case Api.API_AUCTION_COLLECTION_ADD:
			url = "http://server.example/api/v1.0/auction_collection_add.php";
			break;
		// This path has no api/v1.0 segment, so the version rewrite below leaves it as it is.
		case Api.API_VERSION:
			url = "http://server.example/version/version_android.json";
			break;
		case Api.API_COLLECT_COLLECTION_LIST:
			url = "http://server.example/api/v1.0/collect_collection_list.php";
			break;
		case Api.API_AUCTION_COLLECTION_SORT:
			url = "http://server.example/api/v1.0/auction_collection_sort.php";
			break;
		case Api.API_LOGIN_VERIFY:
			url = "http://server.example/api/v1.0/login_verify.php";
			break;
		case Api.API_AUCTION_END:
			url = "http://server.example/api/v1.0/auction_end.php";
			break;
		case Api.API_AUCTION_END_INFO:
			url = "http://server.example/api/v1.0/auction_end_info.php";
			break;
		case Api.API_USER_CENTER_INFO:
			url = "http://server.example/api/v1.0/user_info.php";
			break;
		case Api.API_AUCTION_PREVIEW_MINE:
			url = "http://server.example/api/v1.0/auction_preview_mine.php";
			break;
		case Api.API_AUCTION_PREVIEW_PARTICIPATE:
			url = "http://server.example/api/v1.0/auction_preview_participate.php";
			break;
		case Api.API_USER_EMAIL:
			url = "http://server.example/api/v1.0/user_email.php";
			break;
		case Api.API_AUCTION_BRAND_GET:
			url = "http://server.example/api/v1.0/auction_brand_get.php";
			break;
		case Api.API_USER_ADDRESS_LIST:
			url = "http://server.example/api/v1.0/user_address_list.php";
			break;
		case Api.API_USER_ADDRESS_ADD:
			url = "http://server.example/api/v1.0/user_address_add.php";
			break;
		case Api.API_USER_PASSWORD_ADD:
			url = "http://server.example/api/v1.0/user_password_add.php";
			break;
		case Api.API_USER_PASSWORD_MODIFY:
			url = "http://server.example/api/v1.0/user_password_modify.php";
			break;
		case Api.API_USER_PHONE:
			url = "http://server.example/api/v1.0/user_phone.php";
			break;
		case Api.API_USER_ADDRESS_DEFAULT:
			url = "http://server.example/api/v1.0/user_address_default.php";
			break;
		case Api.API_USER_ADDRESS_DELETE:
			url = "http://server.example/api/v1.0/user_address_delete.php";
			break;
		case Api.API_USER_ADDRESS_EDIT:
			url = "http://server.example/api/v1.0/user_address_edit.php";
			break;
		case Api.API_AUCTION_BRAND_BUY:
			url = "http://server.example/api/v1.0/auction_brand_buy.php";
			break;
		case Api.API_USER_BRAND:
			url = "http://server.example/api/v1.0/user_brand.php";
			break;
		case Api.API_USER_BRAND_RETURN:
			url = "http://server.example/api/v1.0/user_brand_return.php";
			break;
		case Api.API_AUCTION_COLLECTION_PHOTO:
			url = "http://server.example/api/v1.0/auction_collection_photo.php";
			break;
		case Api.API_COLLECTION_DEL:
			url = "http://server.example/api/v1.0/collection_delete.php";
			break;
		case Api.API_USER_ALL_ORDER:
			url = "http://server.example/api/v1.0/all_order_buyer.php";
			break;
		case Api.API_ORDER_PAY_INFO:
			url = "http://server.example/api/v1.0/order_pay_info.php";
			break;
		case Api.API_ORDER_DELIVER_INFO:
			url = "http://server.example/api/v1.0/order_deliver_info.php";
			break;
		case Api.API_ORDER_CONFIRM_INFO:
			url = "http://server.example/api/v1.0/order_confirm_info.php";
			break;
		case Api.API_ORDER_PAYMENT:
			url = "http://server.example/api/v1.0/order_payment.php";
			break;
		case Api.API_SELLER_ALL_ORDER:
			url = "http://server.example/api/v1.0/all_order_seller.php";
			break;
		case Api.API_FRIEND_LIST_ALL:
			url = "http://server.example/api/v1.0/friend_list_all.php";
			break;
		case Api.API_FRIEND_MINE:
			url = "http://server.example/api/v1.0/friend_mine.php";
			break;
		case Api.API_BUYER_CONFIRM_ORDER:
			url = "http://server.example/api/v1.0/buyer_confirm_order.php";
			break;
		case Api.API_COLLECTION_FOCUS:
			url = "http://server.example/api/v1.0/collection_focus.php";
			break;
		case Api.API_FRIEND_ADD:
			url = "http://server.example/api/v1.0/friend_add.php";
			break;
		case Api.API_FRIEND_INFO:
			url = "http://server.example/api/v1.0/friend_info.php";
			break;
		case Api.API_FRIEND_DELETE:
			url = "http://server.example/api/v1.0/friend_delete.php";
			break;
		case Api.API_FRIEND_COMMENT_MODIFY:
			url = "http://server.example/api/v1.0/friend_comment_modify.php";
			break;
		case Api.API_CIRCLE_MINE:
			url = "http://server.example/api/v1.0/circle_mine.php";
			break;
		case Api.API_CIRCLE_PARTICIPATE:
			url = "http://server.example/api/v1.0/circle_participate.php";
			break;
		case Api.API_CIRCLE_ADD:
			url = "http://server.example/api/v1.0/circle_add.php";
			break;
		case Api.API_CIRCLE_INFO:
			url = "http://server.example/api/v1.0/circle_info.php";
			break;
		case Api.API_CIRCLE_FRIEND_QUIT:
			url = "http://server.example/api/v1.0/circle_friend_quit.php";
			break;
		// Like every case, this only picks the URL; the request method still comes from the
		// constructor.
		case Api.API_WX_PRE_PAY:
			url = "http://server.example/api/v1.0/wx_pre_pay.php";
			break;
		case Api.API_CIRCLE_INVITE_FRIEND:
			url = "http://server.example/api/v1.0/circle_invite_friend.php";
			break;
		case Api.API_CIRCLE_EDIT:
			url = "http://server.example/api/v1.0/circle_edit.php";
			break;
		case Api.API_CIRCLE_DELETE:
			url = "http://server.example/api/v1.0/circle_delete.php";
			break;
		case Api.API_CIRCLE_AVATAR:
			url = "http://server.example/api/v1.0/circle_avatar.php";
			break;
		case Api.API_USER_FEEDBACK:
			url = "http://server.example/api/v1.0/user_feedback.php";
			break;
		case Api.API_HOME:
			url = "http://server.example/api/v1.0/home.php";
			break;
		case Api.API_SELLER_DELIVER_COLLECTION:
			url = "http://server.example/api/v1.0/seller_deliver_collection.php";
			break;
		case Api.API_CREATE_NODE:
			url = "http://server.example/api/v1.0/create_node.php";
			break;
		case Api.API_FOCUS_USER_LIST:
			url = "http://server.example/api/v1.0/focus_user_list.php";
			break;
		case Api.API_WX_LOGIN:
			url = "http://server.example/api/v1.0/wx_login.php";
			break;
		case Api.API_WX_REGISTER:
			url = "http://server.example/api/v1.0/wx_register.php";
			break;
		case Api.API_SEARCH_COLLECTION:
			url = "http://server.example/api/v1.0/search_collection.php";
			break;
		case Api.API_SEARCH_CIRCLE:
			url = "http://server.example/api/v1.0/search_circle.php";
			break;
		case Api.API_SEARCH_PREVIEW:
			url = "http://server.example/api/v1.0/search_preview.php";
			break;
		case Api.API_SEARCH_COLLECT:
			url = "http://server.example/api/v1.0/search_collect.php";
			break;
		case Api.API_FRIEND_NEW:
			url = "http://server.example/api/v1.0/friend_new.php";
			break;
		case Api.API_FRIEND_ADD_AGREE:
			url = "http://server.example/api/v1.0/friend_add_agree.php";
			break;
		case Api.API_FIND_PASSWD:
			url = "http://server.example/api/v1.0/find_passwd.php";
			break;
		case Api.API_FIND_FRIEND:
			url = "http://server.example/api/v1.0/find_friend.php";
			break;
		case Api.API_CIRCLE_HISTORY_MESSAGE:
			url = "http://server.example/api/v1.0/circle_history_message.php";
			break;
		case Api.API_REMOVE_WX:
			url = "http://server.example/api/v1.0/remove_wx.php";
			break;
		case Api.API_SINGLE_HISTORY_MESSAGE:
			url = "http://server.example/api/v1.0/single_history_message.php";
			break;
		case Api.API_MESSAGE_LIST:
			url = "http://server.example/api/v1.0/message_list.php";
			break;
		case Api.API_AUCTION_HISTORY_MESSAGE:
			url = "http://server.example/api/v1.0/auction_history_message.php";
			break;
		case Api.API_AUCTION_COLLECTION_PROCESS:
			url = "http://server.example/api/v1.0/auction_collection_process.php";
			break;
		case Api.API_REMIND_DELIVER:
			url = "http://server.example/api/v1.0/remind_deliver.php";
			break;
		case Api.API_USER_COIN_PAY:
			url = "http://server.example/api/v1.0/user_coin_pay.php";
			break;
		case Api.API_DISCOUNT:
			url = "http://server.example/api/v1.0/discount.php";
			break;
		case Api.API_USER_MY_COIN:
			url = "http://server.example/api/v1.0/user_my_coin.php";
			break;
		case Api.API_USER_COIN_HISTORY:
			url = "http://server.example/api/v1.0/user_coin_history.php";
			break;
		case Api.API_MESSAGE_SET:
			url = "http://server.example/api/v1.0/message_set.php";
			break;
		case Api.API_GET_MESSAGE_SET:
			url = "http://server.example/api/v1.0/get_message_set.php";
			break;
		case Api.API_ALI_PAY_ORDER:
			url = "http://server.example/api/v1.0/ali_pay_order.php";
			break;
		case Api.API_GET_CURRENT_STATUS:
			url = "http://server.example/api/v1.0/get_current_status.php";
			break;
		case Api.API_MY_ORDER_COUNT:
			url = "http://server.example/api/v1.0/my_order_count.php";
			break;
		case Api.API_ANONYMITY:
			url = "http://server.example/api/v1.0/anonymity.php";
			break;
		case Api.API_FIXED_PRICE_INFO:
			url = "http://server.example/api/v1.0/fixed_price_info.php";
			break;
		case Api.API_FIXED_PRICE_ORDER:
			url = "http://server.example/api/v1.0/fixed_price_order.php";
			break;
		// Unknown ids fall through with url still empty.
		default:
			break;
		}
		if (!CommonUtils.isNull(url) && url.contains("api/v1.0")) {// 替换掉指定版本
			url = url.replace("api/v1.0", "api/v1.2.1");
		}

		// Called once for each send in doGetRequest, doPostRequest and uploadPhoto.
		return url;
	}

	/**
	 * 显示进度条
	 * */
	private void showDialog() {
		// The null check covers requests with the dialog turned off, and the isShowing check
		// avoids showing it twice.
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
	}

	/**
	 * 取消进度条
	 * */
	private void dismissDialog() {
		// Called from both outcomes of the shared callback; does nothing when no dialog was built
		// or it is already closed.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}

/*
 * Static builders that fill an AjaxParams form for each server request the app makes: sign-up and
 * login, collections and their photos, special sessions, auctions, orders and payment, friends and
 * circles, search, messages and settings. Each builder puts its arguments under fixed form keys,
 * sometimes adding constants such as a page size of "10" or "20" or a type of "0". Apart from the
 * two-argument getCommonParams, each method creates a new AjaxParams and returns it. The class
 * keeps no state of its own. Only getCommonParams reads anything outside its arguments: the
 * session string stored in Preferences.
 */
package com.calberia.cangjiaquan.net;

import android.content.Context;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.Preferences;

import java.io.File;
import java.io.FileNotFoundException;

public class ParamsUtils {

	private static final String TAG = "ParamsUtils";

	/**
	 * Fills the given params with the stored session, or a new AjaxParams when none is passed, and
	 * returns that same object. A caller can therefore pass a builder's result through here to add
	 * "session" to it. For example, with a stored session "abc" the result carries session=abc
	 * next to the fields already put.
	 */
	public final static AjaxParams getCommonParams(Context context,
			AjaxParams params) {
		// A null argument is allowed: the method then allocates the params itself instead of
		// failing on put.
		if (null == params) {
			params = new AjaxParams();
		}
		String session = Preferences.getSession(context);
		// When CommonUtils.isNull reports the stored session as absent, no "session" key is
		// written, and the returned params hold only what they held before.
		if (!CommonUtils.isNull(session)) {
			params.put("session", session);
		}
		return params;
	}

	/**
	 * Always hands a fresh AjaxParams to the two-argument overload, so the null branch there is
	 * never taken from here and the result holds at most the "session" key.
	 */
	public final static AjaxParams getCommonParams(Context context) {
		AjaxParams params = new AjaxParams();
		return getCommonParams(context, params);
	}

	/**
	 * 获取验证码信息
	 */
	public final static AjaxParams getCodeParams(Context context,
			String phone, String type) {
		// Both values pass through unchanged. Unlike the login and register builders, the caller
		// chooses "type" here instead of it being fixed to "0".
		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		params.put("type", type);
		return params;
	}

	/**
	 * 注册
	 */
	public final static AjaxParams getRegisterLoginParams(Context context,
			String phone, String smsVerify) {
		// The SMS code goes under "code" and "type" is fixed to "0". No password is sent, unlike
		// getRegisterParams below.
		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		params.put("code", smsVerify);
		params.put("type", "0");
		return params;
	}

	public final static AjaxParams getRegisterParams(Context context,
			String phone, String smsVerify, String password) {
		// Same phone, code and type fields as getRegisterLoginParams, plus the password under the
		// key "passwd".
		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		params.put("code", smsVerify);
		params.put("passwd", password);
		params.put("type", "0");
		return params;
	}

	/**
	 * 登录
	 * 
	 * @param passwordOrSmsVerify
	 *            密码或短信验证码
	 */
	public final static AjaxParams getLoginParams(Context context,
			String account, String passwordOrSmsVerify) {
		// A password and an SMS code both travel under the one key "code", so the request itself
		// carries no field that tells the server which of the two it holds.
		AjaxParams params = new AjaxParams();
		params.put("account", account);
		params.put("code", passwordOrSmsVerify);
		params.put("type", "0");
		return params;
	}

	/**
	 * 找回密码验证
	 */
	public final static AjaxParams get(Context context, String phone,
			String smsVerify) {
		// Sends phone and code only, with no "type" field, unlike the register and login builders
		// above.
		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		params.put("code", smsVerify);
		return params;
	}

	/**
	 * 获取用户拍藏列表
	 */
	public final static AjaxParams getMyCollectionParams(Context context,
			String page) {
		// The page is passed as a string, and the page size is fixed at "10" under the key
		// "pageSize". Most other list builders use the key "pernumber" instead.
		AjaxParams params = new AjaxParams();
		params.put("page", page);
		params.put("pageSize", "10");
		return params;
	}

	/**
	 * 获取用户关注的拍藏列表
	 */
	public final static AjaxParams getMyFocusedCollectionParams(Context context,
			String page) {
		// Only the page is sent here. No page-size field is added, so the request carries no count
		// per page.
		AjaxParams params = new AjaxParams();
		params.put("page", page);
		return params;
	}

	/**
	 * 上传照片
	 */
	public final static AjaxParams getUploadPhotoParams(Context context,
			String filePath) {
		// The File is created from the given path, and putting it can throw FileNotFoundException.
		// In that case the stack trace is printed and the params are still returned, but without a
		// "file" entry. A path to a missing file therefore yields an empty params object, not an
		// error.
		AjaxParams params = new AjaxParams();
		try {
			params.put("file", new File(filePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * 设置个人信息
	 */
	public final static AjaxParams getUserInfoParams(Context context,
			String nickName, String photo) {
		AjaxParams params = new AjaxParams();
		params.put("nickname", nickName);
		params.put("photo", photo);
		return params;
	}

	/**
	 * 上传拍藏
	 */
	public final static AjaxParams getUploadCollectionParams(Context context,
			String name, String formId, String category, String price,
			String desc, String info, String photos, String fixedPrice) {
		// Builds the form for a new collection. Every field except fixed_price is always put, even
		// when its value is empty.
		AjaxParams params = new AjaxParams();
		params.put("name", name);
		params.put("form_id", formId);
		params.put("category", category);// 拍藏所属分类ID
		params.put("price", price);
		params.put("desc", desc);
		params.put("photos", photos);
		params.put("info", info);
		// A fixed price is optional. With fixedPrice null or judged empty by CommonUtils.isNull,
		// no "fixed_price" key appears at all. With "500" the form carries fixed_price=500.
		if (!CommonUtils.isNull(fixedPrice)) {
			params.put("fixed_price", fixedPrice);
		}

		return params;
	}

	/**
	 * 上传拍藏照片
	 */
	public final static AjaxParams getUploadCollectionPhoto(Context context,
			String collectionId, String file) {
		// collection_id is put before the file, so if the file is missing (FileNotFoundException)
		// the returned params still hold collection_id but no "file" entry.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("collection_id", collectionId);
		try {
			ajaxParams.put("file", new File(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return ajaxParams;
	}

	/**
	 * 拍藏信息
	 */
	public final static AjaxParams getCollectionInfoParams(Context context,
			String id) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		return params;
	}

	/**
	 * 获取拍藏分类列表
	 */
	public final static AjaxParams getCategoryParams(Context context,
			String lastUpdateTime) {
		AjaxParams params = new AjaxParams();
		// The argument named lastUpdateTime is sent under the key "keyword".
		params.put("keyword", lastUpdateTime);
		return params;
	}

	public final static AjaxParams getCategoryFieldsParams(Context context,
			String categoryId) {
		AjaxParams params = new AjaxParams();
		// The category ID goes under "form_id", the same key that getUploadCollectionParams uses
		// for its formId argument.
		params.put("form_id", categoryId);
		return params;
	}

	/**
	 * 上传专场信息
	 */
	public final static AjaxParams getAddCollectParams(Context context,
			String name, String desc, String start, String end, String photos) {
		// start and end are sent exactly as the caller formats them. This class does no date
		// conversion.
		AjaxParams params = new AjaxParams();
		params.put("name", name);
		params.put("desc", desc);
		params.put("start", start);
		params.put("end", end);
		params.put("photos", photos);
		return params;
	}

	/**
	 * 拍藏预览信息
	 */
	public final static AjaxParams getCollectionInfoPreviewParams(
			Context context, String id) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		return params;
	}

	/**
	 * 编辑拍藏信息
	 */
	public final static AjaxParams getEditCollectionParams(Context context,
			String collectionId, String name, String formId, String category,
			String price, String desc, String info, String photos,
			String fixedPrice) {
		// Carries the same keys as getUploadCollectionParams plus collection_id to name the
		// collection being edited. The same optional rule applies: fixed_price is left out when
		// empty.
		AjaxParams params = new AjaxParams();
		params.put("collection_id", collectionId);
		params.put("name", name);
		params.put("form_id", formId);
		params.put("category", category);
		params.put("price", price);
		params.put("desc", desc);
		params.put("photos", photos);
		params.put("info", info);
		if (!CommonUtils.isNull(fixedPrice)) {
			params.put("fixed_price", fixedPrice);
		}
		return params;
	}

	/**
	 * 获取我的专场列表
	 */
	public final static AjaxParams getCollectMineParams(Context context,
			String page) {
		// The three special-session list builders below share one shape: the page the caller asks
		// for and a fixed "pernumber" of "10".
		AjaxParams params = new AjaxParams();
		params.put("page", page);
		params.put("pernumber", "10");
		return params;
	}

	/**
	 * 获取我参与专场列表
	 */
	public final static AjaxParams getCollectMyParticipateParams(
			Context context, String page) {
		AjaxParams params = new AjaxParams();
		params.put("page", page);
		params.put("pernumber", "10");
		return params;
	}

	/**
	 * 获取专场列表
	 */
	public final static AjaxParams getCollectListParams(Context context,
			String page) {
		AjaxParams params = new AjaxParams();
		params.put("page", page);
		params.put("pernumber", "10");
		return params;
	}

	/**
	 * 获取专场详情
	 */
	public final static AjaxParams getCollectInfoParams(Context context,
			String collectId) {
		AjaxParams params = new AjaxParams();
		params.put("collect_id", collectId);
		return params;
	}

	/**
	 * 编辑专场
	 */
	public final static AjaxParams getEditCollectParams(Context context,
			String collectId, String name, String desc, String start,
			String end, String photos) {
		// Puts collect_id to name the session being edited, followed by name, desc, start and end.
		AjaxParams params = new AjaxParams();
		params.put("collect_id", collectId);
		params.put("name", name);
		params.put("desc", desc);
		params.put("start", start);
		params.put("end", end);
		params.put("photos ", photos);

		return params;
	}

	/**
	 * 名称,描述,开始时间
	 */
	public final static AjaxParams getAddAuctionParams(Context context,
			String name, String desc, String start) {
		// Name, description and start time only. Unlike getAddCollectParams, no end time or photos
		// are sent.
		AjaxParams params = new AjaxParams();
		params.put("name", name);
		params.put("desc", desc);
		params.put("start", start);
		return params;
	}

	/**
	 * 加入专场
	 */
	public final static AjaxParams getCollectCollectionParams(Context context,
			String collectId, String collectionId, String startPrice) {
		// The starting price is sent under the plain key "price".
		AjaxParams params = new AjaxParams();
		params.put("collect_id", collectId);
		params.put("collection_id", collectionId);
		params.put("price", startPrice);

		return params;
	}

	/**
	 * 专场拍藏列表
	 */
	public final static AjaxParams getCollectCollectionListParams(
			Context context, String collectId) {
		AjaxParams params = new AjaxParams();
		params.put("collect_id", collectId);
		return params;
	}

	/**
	 * 获取预览列表
	 */
	public final static AjaxParams getAuctionPreviewListParams(Context context,
			String page) {
		AjaxParams params = new AjaxParams();
		params.put("page", page);
		return params;
	}

	/**
	 * 获取拍卖详情
	 */
	public final static AjaxParams getAuctionInfoParams(Context context,
			String auctionId) {
		AjaxParams params = new AjaxParams();
		params.put("auction_id", auctionId);
		return params;
	}

	public final static AjaxParams getAuctionCollectionChooseParams(
			Context context) {
		// Returns an empty form. Passing it to getCommonParams would add only the session, if one
		// is stored.
		AjaxParams params = new AjaxParams();
		return params;
	}

	/**
	 * 判断专场里是否存在拍藏
	 */
	public final static AjaxParams getCollectCollectionExistParams(
			Context context,
			String collectId,
			String collectionId) {
		// The same two keys as the auction check below, but scoped by collect_id instead of
		// auction_id.
		AjaxParams params = new AjaxParams();
		params.put("collect_id", collectId);
		params.put("collection_id", collectionId);
		return params;
	}

	/**
	 * 判断拍卖中是否存在拍藏
	 */
	public final static AjaxParams getAuctionCollectionExistParams(
			Context context,
			String auctionId,
			String collectionId) {
		AjaxParams params = new AjaxParams();
		params.put("auction_id", auctionId);
		params.put("collection_id", collectionId);
		return params;
	}

	/**
	 * 获取拍卖列表
	 */
	public final static AjaxParams getAuctionAuctionListParams(
			Context context, String auctionId) {
		AjaxParams params = new AjaxParams();
		params.put("auction_id", auctionId);
		return params;
	}

	/**
	 * 全场委托
	 */
	public final static AjaxParams getAuctionDelegationParams(Context context,
			String auctionId, String collectionId, String price) {
		// Pairs a collection inside an auction with the price given for it, all as caller-supplied
		// strings.
		AjaxParams params = new AjaxParams();
		params.put("auction_id", auctionId);
		params.put("collection_id", collectionId);
		params.put("price", price);

		return params;
	}

	/**
	 * 获取参展拍藏详情
	 */
	public final static AjaxParams getAuctionCollectionInfoParams(
			Context context,
			String auctionId,
			String collectionId) {
		AjaxParams params = new AjaxParams();
		params.put("auction_id", auctionId);
		params.put("collection_id", collectionId);

		return params;
	}

	/**
	 * 获取个人创建的所有拍卖列表
	 */
	public final static AjaxParams getAuctionMineParams(Context context,
			String page) {
		// The auction list builders here share one shape: the page the caller asks for and a fixed
		// "pernumber" of "10".
		AjaxParams params = new AjaxParams();
		params.put("page", page);
		params.put("pernumber", "10");

		return params;
	}

	/**
	 * 我报名的、创建过的拍卖列表（竞拍者列表）
	 */
	public final static AjaxParams getAuctionMyParticipateParams(
			Context context, String page) {
		AjaxParams params = new AjaxParams();
		params.put("page", page);
		params.put("pernumber", "10");
		return params;
	}

	/**
	 * 获取所有上架拍卖列表
	 */
	public final static AjaxParams getAuctionAllParams(Context context,
			String page) {
		AjaxParams params = new AjaxParams();
		params.put("page", page);
		params.put("pernumber", "10");
		return params;
	}

	/**
	 * 参展/退展（加入拍卖）
	 * 
	 * @param collect
	 *            是，否
	 */
	public final static AjaxParams getAuctionCollectionAddParams(
			Context context,
			String auctionId,
			String collect,
			String collectionId) {
		// The collect flag passes through unchanged, so its yes/no spelling is whatever the caller
		// supplies.
		AjaxParams params = new AjaxParams();
		params.put("auction_id", auctionId);
		params.put("collect", collect);
		params.put("collection_id", collectionId);
		return params;
	}

	/**
	 * 拍卖拍藏排序
	 */
	public final static AjaxParams getAuctionCollectionSortParams(
			Context context,
			String auctionId,
			String collectionId,
			String order) {
		AjaxParams params = new AjaxParams();
		params.put("auction_id", auctionId);
		params.put("collection_id", collectionId);
		// The order value is passed through as a string, with no range check here.
		params.put("order", order);
		return params;
	}

	public final static AjaxParams getLoginVerifyParams(Context context,
			String phone) {
		// Sends the phone with "type" fixed to "0", matching the other login builders.
		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		params.put("type", "0");
		return params;

	}

	/**
	 * 获取参展拍卖编号列表
	 */
	public final static AjaxParams getAuctionEndParams(Context context,
			String page) {
		AjaxParams params = new AjaxParams();
		params.put("page", page);
		// Uses the "pageSize" key with "10", like getMyCollectionParams, not "pernumber".
		params.put("pageSize", "10");
		return params;
	}

	public final static AjaxParams getAuctionEndInfoParams(Context context,
			String auctionId) {
		AjaxParams params = new AjaxParams();
		params.put("auction_id", auctionId);

		return params;
	}

	/**
	 * 获取当前参加的拍卖拍藏编号
	 */
	public final static AjaxParams getAuctionCollectionProcessParams(
			Context context,
			String auctionId) {
		AjaxParams params = new AjaxParams();
		params.put("auction_id", auctionId);

		return params;
	}

	/**
	 * 获取用户中心信息
	 */
	public final static AjaxParams getUserCenterInfoParams(Context context) {
		// No fields are put, so the request carries only what a caller adds afterwards.
		AjaxParams params = new AjaxParams();

		return params;
	}

	/**
	 * 用户邮箱
	 */
	public final static AjaxParams getUserEmail(Context context, String email) {
		AjaxParams params = new AjaxParams();
		params.put("email", email);
		return params;
	}

	/**
	 * 添加收货地址
	 */
	public final static AjaxParams getAddressAddParams(Context context,
			String name, String phone, String code, String city, String street,
			String isDefault) {
		// The postcode goes under "code", and the isDefault flag under "default" exactly as
		// passed.
		AjaxParams params = new AjaxParams();
		params.put("name", name);
		params.put("phone", phone);
		params.put("code", code);
		params.put("city", city);
		params.put("street", street);
		params.put("default", isDefault);
		return params;
	}

	/**
	 * 设置支付密码
	 */
	public final static AjaxParams getUserPasswordAddParams(Context context,
			String newPwd, String confirm) {
		// Both values are sent as given. Nothing here checks that they match, so any mismatch is
		// left to the server.
		AjaxParams params = new AjaxParams();
		params.put("new", newPwd);
		params.put("confirm", confirm);
		return params;
	}

	/**
	 * 修改支付密码
	 */
	public final static AjaxParams getUserPasswordModifyParams(Context context,
			String old, String newPwd, String confirm) {
		// Extends the set-password form with the old password under "old". The keys "new" and
		// "confirm" are the same as in the set-password builder.
		AjaxParams params = new AjaxParams();
		params.put("old", old);
		params.put("new", newPwd);
		params.put("confirm", confirm);
		return params;
	}

	/**
	 * 修改手机号
	 */
	public final static AjaxParams getUserPhoneParams(Context context,
			String phone) {
		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		return params;
	}

	/**
	 * 设置默认收货地址
	 */
	public final static AjaxParams getUserAddressDefaultParams(Context context,
			String id) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		return params;
	}

	/**
	 * 删除收货地址
	 */
	public final static AjaxParams getUserAddressDeleteParams(Context context,
			String id) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		return params;
	}

	/**
	 * 修改收货地址
	 */
	public final static AjaxParams getAddressEditParams(Context context,
			String id, String name, String phone, String code, String city,
			String street, String isDefault) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("name", name);
		params.put("phone", phone);
		params.put("code", code);
		params.put("city", city);
		params.put("street", street);
		params.put("default", isDefault);
		return params;
	}

	/**
	 * 添加关注的品牌
	 */
	public final static AjaxParams getBrandBuyParams(Context context,
			String brand, String coinsNumber, String isUser) {
		// The coin amount goes under "coin" and the isUser flag under "anonym".
		AjaxParams params = new AjaxParams();
		params.put("brand", brand);
		params.put("coin", coinsNumber);
		params.put("anonym", isUser);
		return params;
	}

	/**
	 * 用户的品牌列表
	 */
	public final static AjaxParams getUserBrandParams() {
		// From here on most builders take no Context. This one returns an empty form.
		AjaxParams params = new AjaxParams();
		return params;
	}

	/**
	 * 解除用户关注品牌
	 */
	public final static AjaxParams getUserBrandReturnParams(String brand) {
		AjaxParams params = new AjaxParams();
		params.put("brand", brand);
		return params;
	}

	/**
	 * 拍卖拍藏图片
	 */
	public final static AjaxParams getAuctionCollectionPhotoParams(String auctionId) {
		// The auction ID is sent under the key "auction", not the "auction_id" key used by the
		// earlier auction builders.
		AjaxParams params = new AjaxParams();
		params.put("auction", auctionId);
		return params;
	}

	/**
	 * 删除拍藏
	 */
	public final static AjaxParams getCollectionDelParams(String collectionId) {
		// The collection ID goes under the generic key "id".
		AjaxParams params = new AjaxParams();
		params.put("id", collectionId);
		return params;
	}

	/**
	 * 获取拍藏订单
	 */
	public final static AjaxParams getUserAllOrderParams(String page,
			String type) {
		AjaxParams params = new AjaxParams();
		params.put("page", page);
		params.put("pernumber", "10");
		// With a null or empty type, as judged by CommonUtils.isNull, the "type" key is left out,
		// and the request carries only the page and a "pernumber" of "10".
		if (!CommonUtils.isNull(type)) {
			params.put("type", type);
		}
		return params;
	}

	/**
	 * 获取拍藏订单
	 */
	public final static AjaxParams getSellerAllOrderParams(String page,
			String type) {
		AjaxParams params = new AjaxParams();
		params.put("page", page);
		params.put("pernumber", "10");
		// Same rule as getUserAllOrderParams: "type" is added only when present.
		if (!CommonUtils.isNull(type)) {
			params.put("type", type);
		}
		return params;
	}

	/**
	 * 获取支付拍藏订单
	 */
	public final static AjaxParams getOrderPayInfoParams(String orderId) {
		AjaxParams params = new AjaxParams();
		params.put("order_id", orderId);
		return params;
	}

	/**
	 * 获取发货拍藏订单
	 */
	public final static AjaxParams getOrderDeliverInfoParams(String orderId) {
		AjaxParams params = new AjaxParams();
		params.put("order_id", orderId);
		return params;
	}

	/**
	 * 获取确认收货拍藏订单
	 */
	public final static AjaxParams getOrderConfirmInfoParams(String orderId) {
		AjaxParams params = new AjaxParams();
		params.put("order_id", orderId);
		return params;
	}

	/**
	 * 请求拍藏订单付款
	 */
	public final static AjaxParams getOrderPaymentParams(String orderId,
			String address, String money) {
		// The address and amount are passed as strings, in whatever units and format the caller
		// uses.
		AjaxParams params = new AjaxParams();
		params.put("order_id", orderId);
		params.put("address", address);
		params.put("money", money);
		return params;
	}

	/**
	 * 我的朋友列表
	 */
	public final static AjaxParams getFriendMineParams() {
		AjaxParams params = new AjaxParams();
		return params;
	}

	/**
	 * 买家确认订单
	 */
	public final static AjaxParams getBuyerConfirmOrderParams(String orderId) {
		AjaxParams params = new AjaxParams();
		params.put("order_id", orderId);
		return params;
	}

	/**
	 * 关注拍藏
	 */
	public final static AjaxParams getCollectionFocusParams(
			String collectionId, String socialStatus) {
		// socialStatus is sent under the key "action", so the caller's value decides what the
		// request asks for.
		AjaxParams params = new AjaxParams();
		params.put("collection_id", collectionId);
		params.put("action", socialStatus);
		return params;
	}

	/**
	 * 获取朋友列表
	 */
	public final static AjaxParams getFriendListAllParams(String phoneArray) {
		// The contacts go as a single string argument under "contacts". Any splitting or joining
		// happens before this call.
		AjaxParams params = new AjaxParams();
		params.put("contacts", phoneArray);
		return params;
	}

	/**
	 * 添加好友
	 */
	public final static AjaxParams getAddFriendParams(String phoneArray) {
		AjaxParams params = new AjaxParams();
		// The phoneArray argument is sent under "friend_id".
		params.put("friend_id", phoneArray);
		return params;
	}

	/**
	 * 好友信息
	 */
	public final static AjaxParams getFriendInfoParams(String phoneArray) {
		AjaxParams params = new AjaxParams();
		params.put("friend_id", phoneArray);
		return params;
	}

	/**
	 * 好友备注昵称
	 */
	public final static AjaxParams getFriendCommentModifyParams(
			String remarkName, String phoneArray) {
		// The friend goes under "friend_id" and the remark name under "name".
		AjaxParams params = new AjaxParams();
		params.put("friend_id", phoneArray);
		params.put("name", remarkName);// 备注名称
		return params;
	}

	/**
	 * 添加邀请参与者
	 */
	public final static AjaxParams getCircleAddParams(String userIds) {
		AjaxParams params = new AjaxParams();
		params.put("user_id", userIds);// 群成员，逗号分隔
		return params;
	}

	/**
	 * 获取房间信息
	 */
	public final static AjaxParams getCircleInfoParams(String circleId) {
		AjaxParams params = new AjaxParams();
		params.put("circle_id", circleId);
		return params;
	}

	/**
	 * 退出
	 */
	public final static AjaxParams getCircleQuitParams(String circleId,
			String friendId) {
		// circle_id is always sent. friend_id is added only when CommonUtils.isNull says it is
		// present. For example, with friendId null the form holds circle_id alone.
		AjaxParams params = new AjaxParams();
		params.put("circle_id", circleId);
		if (!CommonUtils.isNull(friendId)) {
			params.put("friend_id", friendId);
		}
		return params;
	}

	/**
	 * 获取支付信息
	 */
	public final static AjaxParams getPrePayParams(String orderId, String type,
			String number) {
		// The payment type is passed through unchanged under "type".
		AjaxParams params = new AjaxParams();
		params.put("order_id", orderId);
		params.put("type", type);
		params.put("money", number);// 支付金额
		return params;
	}

	/**
	 * 邀请好友加入圈子
	 */
	public final static AjaxParams getCircleInviteFriendParams(String circleId,
			String friendId) {
		AjaxParams params = new AjaxParams();
		params.put("circle_id", circleId);
		params.put("friend_id", friendId);
		return params;
	}

	/**
	 * 修改圈子信息
	 */
	public final static AjaxParams getCircleEditParams(String circleId,
			String circleName) {
		AjaxParams params = new AjaxParams();
		params.put("circle_id", circleId);
		params.put("name", circleName);
		return params;
	}

	/**
	 * 刪除圈子
	 */
	public final static AjaxParams getCircleDeleteParams(String circleId) {
		AjaxParams params = new AjaxParams();
		params.put("circle_id", circleId);
		return params;
	}

	/**
	 * 上传圈子头像
	 */
	public final static AjaxParams getCircleAvatarParams(String circleId,
			String filePath) {
		// circle is put before the file. If the file is missing, the trace is printed and only
		// "circle" is returned.
		AjaxParams params = new AjaxParams();
		params.put("circle", circleId);
		try {
			params.put("file", new File(filePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return params;
	}

	/**
	 * 意见反馈
	 */
	public final static AjaxParams getUserFeedBackParams(String feedContent,
			String phoneOrEmail) {
		AjaxParams params = new AjaxParams();
		params.put("content", feedContent);
		// The contact is optional. Without braces, the if governs only the next put, so "content"
		// is always sent.
		if (!CommonUtils.isNull(phoneOrEmail))
			params.put("contact", phoneOrEmail);
		return params;
	}

	/**
	 * 获取Home信息
	 */
	public final static AjaxParams getHomeParams(String page) {
		// Home, search, friend and message lists use a page size of "20", while the collection,
		// session, auction and order lists earlier use "10".
		AjaxParams params = new AjaxParams();
		params.put("page", page);// 页数
		params.put("pernumber", "20");// 每次获取条数
		return params;
	}

	/**
	 * 卖家已发货
	 */
	public final static AjaxParams getSellerDeliverCollectionParams(
			String orderId, String type, String orderNumber) {
		AjaxParams params = new AjaxParams();
		params.put("order_id", orderId);// 订单ID
		params.put("logistics", type);// 物流
		params.put("logistics_order", orderNumber);// 物流订单号
		return params;
	}

	/**
	 * 创建连接
	 */
	public final static AjaxParams getCreateNodeParams(String id,
			String friendId) {
		AjaxParams params = new AjaxParams();
		// The id argument goes under "owner" and friendId under "friend".
		params.put("owner", id);
		params.put("friend", friendId);
		return params;
	}

	/**
	 * 关注了拍藏的用户列表
	 */
	public final static AjaxParams getFocusUserListParams(String collectionId) {
		AjaxParams params = new AjaxParams();
		params.put("id", collectionId);
		return params;
	}

	/**
	 * 微信登录
	 */
	public final static AjaxParams getWXLoginParams(String code) {
		// The code returned by WeChat login is sent under "code", with the same fixed type "0" as
		// the phone login.
		AjaxParams params = new AjaxParams();
		params.put("code", code);
		params.put("type", "0");
		return params;
	}

	/**
	 * 微信注册
	 */
	public final static AjaxParams getWXRegisterParams(String code,
			String phone, String openid, String weixinName, String photoUrl) {
		// Builds the WeChat sign-up form, adding the phone and WeChat profile fields to the code,
		// with type fixed to "0".
		AjaxParams params = new AjaxParams();
		params.put("code", code);
		params.put("phone", phone);
		/* 开放ID */
		params.put("openid", openid);
		/* 微信昵称 */
		params.put("nick", weixinName);
		/* 照片链接 */
		params.put("photo", photoUrl);
		params.put("type", "0");
		return params;
	}

	/**
	 * 搜索拍藏
	 */
	public final static AjaxParams getSearchCollectionParams(
			String collectionName, String page) {
		// The four search builders below share one shape: the search text under "keyword", the
		// caller's page, and a "pernumber" of "20".
		AjaxParams params = new AjaxParams();
		params.put("keyword", collectionName);
		params.put("page", page);// 页数
		params.put("pernumber", "20");
		return params;
	}

	/**
	 * 搜索圈子
	 */
	public final static AjaxParams getSearchCircleParams(String circleName,
			String page) {
		AjaxParams params = new AjaxParams();
		params.put("keyword", circleName);
		params.put("page", page);
		params.put("pernumber", "20");
		return params;
	}

	/**
	 * 搜索预览拍藏
	 */
	public final static AjaxParams getSearchPreviewParams(
			String collectionName, String page) {
		AjaxParams params = new AjaxParams();
		params.put("keyword", collectionName);
		params.put("page", page);
		params.put("pernumber", "20");
		return params;
	}

	/**
	 * 搜索专场拍藏
	 */
	public final static AjaxParams getSearchCollectParams(String collectName,
			String page) {
		AjaxParams params = new AjaxParams();
		params.put("keyword", collectName);
		params.put("page", page);
		params.put("pernumber", "20");
		return params;
	}

	/**
	 * 获取新朋友列表
	 */
	public final static AjaxParams getFriendNewParams(String user, String page) {
		// The user goes under "user" next to the page and a fixed "pernumber" of "20".
		AjaxParams params = new AjaxParams();
		params.put("user", user);
		params.put("page", page);
		params.put("pernumber", "20");
		return params;
	}

	/**
	 * 同意添加好友
	 */
	public final static AjaxParams getFriendAddAgreeParams(String user,
			String other) {
		// The other argument is sent under "friend" alongside the user.
		AjaxParams params = new AjaxParams();
		params.put("user", user);
		params.put("friend", other);
		return params;
	}

	/**
	 * 找回密碼
	 */
	public final static AjaxParams getFindPasswordParams(String phone,
			String verifyCode, String password, String repeatPassword) {
		// Reuses the keys "new" and "confirm" from the payment-password builders, together with
		// phone and code. Both passwords are sent as given, with no match check here.
		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		params.put("code", verifyCode);
		params.put("new", password);
		params.put("confirm", repeatPassword);
		return params;
	}

	/**
	 * 搜索朋友
	 */
	public final static AjaxParams getFindFriendParams(String phone, String page) {
		AjaxParams params = new AjaxParams();
		// The phone number is sent as the search "keyword".
		params.put("keyword", phone);
		params.put("page", page);
		params.put("pernumber", "20");
		return params;
	}

	/**
	 * 获取群聊聊天记录
	 */
	public final static AjaxParams getCircleHistoryMessageParams(String page,
			String circleId) {
		AjaxParams params = new AjaxParams();
		params.put("page", page);
		params.put("pernumber", "20");
		// The circle ID goes under the generic key "id", after the paging fields.
		params.put("id", circleId);
		return params;
	}

	/**
	 * 回收微信信息
	 */
	public final static AjaxParams getRemoveWxMessageParams() {
		AjaxParams params = new AjaxParams();
		return params;
	}

	/**
	 * 获取好友聊天记录
	 */
	public final static AjaxParams getSingleHistoryMessageParams(String page,
			String node) {
		AjaxParams params = new AjaxParams();
		// "-100" 表示不传页码
		if (!"-100".equals(page)) {
			params.put("page", page);
		}

		params.put("pernumber", "20");
		params.put("node", node);
		return params;
	}

	/**
	 * 获取消息列表
	 */
	public final static AjaxParams getMessageListParams(String page) {
		AjaxParams params = new AjaxParams();
		params.put("page", page);
		params.put("pernumber", "20");
		return params;
	}

	/**
	 * 获取拍卖聊天记录
	 */
	public final static AjaxParams getAuctionHistoryMessageParams(String page,
			String auctionId) {
		AjaxParams params = new AjaxParams();
		params.put("page", page);
		params.put("pernumber", "20");
		// The auction ID goes under "auction", as in getAuctionCollectionPhotoParams.
		params.put("auction", auctionId);
		return params;
	}

	/**
	 * 提醒发货
	 */
	public final static AjaxParams getRemindDeliverParams(String orderId) {
		AjaxParams params = new AjaxParams();
		// The order ID is sent under "orderid", with no underscore, unlike the "order_id" key of
		// the other order builders.
		params.put("orderid", orderId);
		return params;
	}

	public final static AjaxParams getUserCoinPayParams(String coins) {
		AjaxParams params = new AjaxParams();
		// The amount is sent under "coin", the same key getBrandBuyParams uses for its coin count.
		params.put("coin", coins);
		return params;
	}

	/**
	 * 获取折扣信息
	 */
	public final static AjaxParams getDiscountParams() {
		AjaxParams params = new AjaxParams();
		return params;
	}

	/**
	 * 获取余额
	 */
	public final static AjaxParams getUserMyCoinParams() {
		AjaxParams params = new AjaxParams();
		return params;
	}

	/**
	 * 获取余额的收益历史
	 */
	public final static AjaxParams getUserCoinHistoryParams(String status,
			String page) {
		AjaxParams params = new AjaxParams();
		// The status argument is sent under the key "type".
		params.put("type", status);
		params.put("page", page);
		params.put("pernumber", "20");
		return params;
	}

	/**
	 * 保存消息设置
	 */
	public final static AjaxParams getMessageSetParams(String sound, String shake) {
		// Both settings are passed through as strings. Their value format is set by the caller.
		AjaxParams params = new AjaxParams();
		params.put("shake", shake);
		params.put("sound", sound);
		return params;
	}

	/**
	 * 获取消息设置
	 */
	public final static AjaxParams getGetMessageSetParams() {
		AjaxParams params = new AjaxParams();
		return params;
	}

	/**
	 * 支付宝订单
	 */
	public final static AjaxParams getAliPayOrderParams(String orderId,
			String type) {
		AjaxParams params = new AjaxParams();
		// The order ID goes under "order" and the type under "extra_type".
		params.put("order", orderId);
		params.put("extra_type", type);
		return params;
	}

	/**
	 * 修改拍藏状态
	 */
	public final static AjaxParams getCurrentStatusParams(String Id) {
		AjaxParams params = new AjaxParams();
		params.put("id", Id);
		return params;
	}

	/**
	 * 匿名首个出价
	 */
	public final static AjaxParams getAnonymityParams(String anonymity) {
		AjaxParams params = new AjaxParams();
		// The anonymity flag is passed through unchanged.
		params.put("anonymity", anonymity);
		return params;
	}

	/**
	 * 通过ID查询一口价信息
	 */
	public final static AjaxParams getFixedPriceInfoParams(String collectionId) {
		AjaxParams params = new AjaxParams();
		params.put("id", collectionId);
		return params;
	}

	/**
	 * 下订单
	 */
	public final static AjaxParams getFixedPriceOrderParams(String collectionId,
			String addressId) {
		AjaxParams params = new AjaxParams();
		// The address ID goes under "address", the key getOrderPaymentParams also uses for its
		// address.
		params.put("id", collectionId);
		params.put("address", addressId);
		return params;
	}

}

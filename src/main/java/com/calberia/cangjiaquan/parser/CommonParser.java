/*
 * Turns the JSON text of a server reply into a Response and hands it to a RequestCompleteListener,
 * choosing the entity class from the request id. parseJson first reads the common status fields
 * through ResponStatusParser. It then classifies the result member with getJSONType and maps it
 * with GsonUtils or one of the two private helpers. Replies without a result member are mapped
 * from the whole body instead. A status of "0" goes to the listener's failure callback and
 * anything else to its completion callback. Every path that returns gives null, so callers rely on
 * the listener for data.
 */
package com.calberia.cangjiaquan.parser;

import android.content.Context;
import android.text.TextUtils;

import com.calberia.cangjiaquan.entity.AddAuction;
import com.calberia.cangjiaquan.entity.AddCollect;
import com.calberia.cangjiaquan.entity.AddressList;
import com.calberia.cangjiaquan.entity.AliPayOrder;
import com.calberia.cangjiaquan.entity.AuctionAll;
import com.calberia.cangjiaquan.entity.AuctionAuctionList;
import com.calberia.cangjiaquan.entity.AuctionCollectionChoose;
import com.calberia.cangjiaquan.entity.AuctionCollectionInfo;
import com.calberia.cangjiaquan.entity.AuctionEndList;
import com.calberia.cangjiaquan.entity.AuctionHistoryMessageEntity;
import com.calberia.cangjiaquan.entity.AuctionInfo;
import com.calberia.cangjiaquan.entity.AuctionMine;
import com.calberia.cangjiaquan.entity.AuctionMyParticipate;
import com.calberia.cangjiaquan.entity.AuctionPreviewList;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.CategoryFilelds;
import com.calberia.cangjiaquan.entity.CategoryList;
import com.calberia.cangjiaquan.entity.CircleAdd;
import com.calberia.cangjiaquan.entity.CircleInfo;
import com.calberia.cangjiaquan.entity.CircleList;
import com.calberia.cangjiaquan.entity.CollectInfo;
import com.calberia.cangjiaquan.entity.CollectList;
import com.calberia.cangjiaquan.entity.CollectMinie;
import com.calberia.cangjiaquan.entity.CollectMyParticipate;
import com.calberia.cangjiaquan.entity.CollectSearch;
import com.calberia.cangjiaquan.entity.Collection;
import com.calberia.cangjiaquan.entity.CollectionExist;
import com.calberia.cangjiaquan.entity.CollectionInfo;
import com.calberia.cangjiaquan.entity.CollectionInfoPreview;
import com.calberia.cangjiaquan.entity.CollectionPhoto;
import com.calberia.cangjiaquan.entity.Discount;
import com.calberia.cangjiaquan.entity.EditCollection;
import com.calberia.cangjiaquan.entity.FindFriend;
import com.calberia.cangjiaquan.entity.FixedPriceOrder;
import com.calberia.cangjiaquan.entity.FocusUserList;
import com.calberia.cangjiaquan.entity.FriendAllList;
import com.calberia.cangjiaquan.entity.FriendInfo;
import com.calberia.cangjiaquan.entity.FriendMine;
import com.calberia.cangjiaquan.entity.FriendNew;
import com.calberia.cangjiaquan.entity.GetCurrentStatus;
import com.calberia.cangjiaquan.entity.HistoryMessageEntity;
import com.calberia.cangjiaquan.entity.Home;
import com.calberia.cangjiaquan.entity.IdList;
import com.calberia.cangjiaquan.entity.Login;
import com.calberia.cangjiaquan.entity.MessageList;
import com.calberia.cangjiaquan.entity.MessageSet;
import com.calberia.cangjiaquan.entity.MyCollection;
import com.calberia.cangjiaquan.entity.MyFocusedCollection;
import com.calberia.cangjiaquan.entity.OrderConfirmInfo;
import com.calberia.cangjiaquan.entity.OrderCount;
import com.calberia.cangjiaquan.entity.OrderPayInfo;
import com.calberia.cangjiaquan.entity.PreviewSearch;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.entity.SellerAllOrder;
import com.calberia.cangjiaquan.entity.UploadCollection;
import com.calberia.cangjiaquan.entity.UploadPhoto;
import com.calberia.cangjiaquan.entity.UserAllOrder;
import com.calberia.cangjiaquan.entity.UserBrand;
import com.calberia.cangjiaquan.entity.UserCoinHistory;
import com.calberia.cangjiaquan.entity.UserCoinPay;
import com.calberia.cangjiaquan.entity.Version;
import com.calberia.cangjiaquan.entity.WXPrePay;
import com.calberia.cangjiaquan.exception.BaseException;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.GsonUtils;
import com.calberia.cangjiaquan.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共的解析类
 */
public class CommonParser extends AbstractJsonParser {

	/**
	 * Log tag used by getJSONType when it logs the first character it inspects.
	 */
	private static final String TAG = "CommonParser";

	/**
	 * Outcome of getJSONType's first-character test; JSON_TYPE_ERROR covers empty text and
	 * anything that does not open with a brace or bracket.
	 */
	public enum JSON_TYPE {
		JSON_TYPE_OBJECT, JSON_TYPE_ARRAY, JSON_TYPE_ERROR
	}

	/**
	 * Classifies text by its first character only, without parsing or trimming it: '{"a":1}' gives
	 * JSON_TYPE_OBJECT and '[1,2]' gives JSON_TYPE_ARRAY, while ' [1]' with a leading space, 'abc'
	 * or '5' give JSON_TYPE_ERROR, as do null and empty strings through TextUtils.isEmpty.
	 */
	public static JSON_TYPE getJSONType(String str) {
		JSON_TYPE jsonType;
		if (TextUtils.isEmpty(str)) {
			jsonType = JSON_TYPE.JSON_TYPE_ERROR;
		} else {
			// The empty check above guarantees at least one character, so index 0 is in range.
			char[] chars = str.substring(0, 1).toCharArray();
			char c = chars[0];
			LogUtils.i(TAG, "getJSONType firstChar = " + c);
			return (c == '{' ? JSON_TYPE.JSON_TYPE_OBJECT : c == '[' ? JSON_TYPE.JSON_TYPE_ARRAY : JSON_TYPE.JSON_TYPE_ERROR);
		}
		return jsonType;
	}

	/**
	 * Delivers the parsed reply only through listener. On blank input no callback runs. On text
	 * that CommonUtils.isJsonFormat rejects, the listener gets a null response. Otherwise it gets
	 * either the failure callback or a Response whose result may be null, for example for an
	 * unknown request id. A body that passes the format check but is not a JSON object makes the
	 * JSONObject constructor throw JSONException to the caller.
	 */
	@Override
	public Object parseJson(Context context,
			RequestCompleteListener<BaseEntity> listener, String json,
			int whichRequest) throws JSONException, BaseException {
		if (json != null && !TextUtils.isEmpty(json.trim())) {

			// On rejection the listener is still told, with a null response, so the request
			// completes, and parsing stops here.
			if (!CommonUtils.isJsonFormat(json)) {
				if (listener != null) {
					listener.onRequestCompleteListener(null, whichRequest);
				}
				return null;
			}

			JSONObject jsonObject = new JSONObject(json);
			Response response = null;
			// setCommonAttribute does not use the null passed in and always returns a new
			// Response, so response is non-null for the setResult and getStatus calls below.
			response = ResponStatusParser.setCommonAttribute(response, jsonObject);

			Object object = null;

			// Android's getString returns a nested object or array as its JSON text, which is what
			// lets getJSONType inspect its first character.
			if (jsonObject.has("result")) {
				String result = jsonObject.getString("result");
				switch (getJSONType(result)) {
				case JSON_TYPE_OBJECT:
					// Starts from an empty object so that, if result is a string that merely
					// begins with '{' and getJSONObject throws, the mappings below read the text
					// {} instead of failing on null.
					JSONObject resultJsonObj = new JSONObject();
					try {
						resultJsonObj = jsonObject.getJSONObject("result");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Each case maps the result object to one entity class, and several ids share
					// a class; for example, the login, register, WeChat and password calls all
					// produce Login. An id with no case leaves object null.
					switch (whichRequest) {
					case Api.API_LOGIN://快捷登录
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), Login.class);
						break;
					case Api.API_FIND_PASSWD://绑定手机号
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), Login.class);
						break;
					case Api.API_REGISTER://邮箱或手机密码登录
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), Login.class);
						break;
					case Api.API_WX_LOGIN://微信登录登录
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), Login.class);
						break;
					case Api.API_WX_REGISTER://微信未绑定手机号登录
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), Login.class);
						break;
					case Api.API_USER_CENTER_INFO:  //旧版更新个人信息、完善资料
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), Login.class);
						break;
					case Api.API_LOGIN_VERIFY://修改密码
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), Login.class);
						break;
					case Api.API_UPLOAD_PHOTO:  //个人头像上传
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), UploadPhoto.class);
						break;
					case Api.API_CIRCLE_AVATAR:  //个人头像上传
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), UploadPhoto.class);
						break;
					case Api.API_UPLOAD_COLLECTION_PHOTO:  //添加藏品图片
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), UploadPhoto.class);
						break;
					case Api.API_AUCTION_COLLECTION_PHOTO:  //我的所有藏品
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CollectionPhoto.class);
						break;
					case Api.API_COLLECTION_INFO:  //藏品详情
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CollectionInfo.class);
						break;
					case Api.API_SEARCH_COLLECTION:  //我的所有藏品
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), MyCollection.class);
						break;
					case Api.API_MY_COLLECTION:  //我的所有藏品
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), MyCollection.class);
						break;
					case Api.API_MY_FOCUSED_COLLECTION:  //我关注的藏品
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), MyFocusedCollection.class);
						break;
					case Api.API_UPLOAD_COLLECTION:  //添加藏品  专场创建
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), UploadCollection.class);
						break;
					case Api.API_CATEGORY_INFO: //藏品类型
						object = GsonUtils.getInstance()
								.fromJson(resultJsonObj.toString(),CategoryList.class);
						break;
					case Api.API_CATEGORY_FIELDS: //藏品分类下面的字段
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CategoryFilelds.class);
						break;
					case Api.API_ADD_COLLECT: //发布藏品
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AddCollect.class);
						break;
					case Api.API_COLLECTION_INFO_PREVIEW: //藏品编辑
						// CollectionInfoPreview also receives the raw info object; optJSONObject
						// gives null when info is missing or is not an object.
						CollectionInfoPreview cpreview =GsonUtils.getInstance().fromJson(resultJsonObj.toString(), CollectionInfoPreview.class);
						cpreview.setInfo(resultJsonObj.optJSONObject("info"));
						object = cpreview;
						break;
					case Api.API_EDIT_COLLECTION: //藏品编辑
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), EditCollection.class);
						break;
					case Api.API_COLLECT_MINE: //藏品简介
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CollectMinie.class);
						break;
					case Api.API_COLLECT_MY_PARTICIPATE: //我的专场
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CollectMyParticipate.class);
						break;
					case Api.API_COLLECT_LIST: //我的专场---藏品列表
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CollectList.class);
						break;
					case Api.API_COLLECT_INFO: //专场详情
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CollectInfo.class);
						break;
					case Api.API_AUCTION_ADD: //创建拍卖
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AddAuction.class);
						break;
						
					case Api.API_AUCTION_INFO: //拍卖详情
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AuctionInfo.class);
						break;
					case Api.API_AUCTION_COLLECTION_CHOOSE: //创建拍卖选择藏品
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AuctionCollectionChoose.class);
						break;
					case Api.API_COLLECT_COLLECTION_EXIST: //专场管理--是否能编辑
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CollectionExist.class);
						break;
					case Api.API_AUCTION_COLLECTION_EXIST: //专场管理--是否能删除
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CollectionExist.class);
						break;
					// These three ids fall through to a single AuctionPreviewList mapping.
					case Api.API_AUCTION_PREVIEW_LIST: //我的创建
					case Api.API_AUCTION_PREVIEW_MINE:  //管理---我的创建
					case Api.API_AUCTION_PREVIEW_PARTICIPATE:  //管理
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AuctionPreviewList.class);
						break;
					// These three ids likewise share AuctionAuctionList.
					case Api.API_AUCTION_AUCTION_LIST: //网上拍卖
					case Api.API_AUCTION_END_INFO:  //拍卖为待发布或者即将开始
					case Api.API_AUCTION_COLLECTION_PROCESS:  //拍卖为待发布或者即将开始

						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AuctionAuctionList.class);
						break;
					case Api.API_AUCTION_COLLECTION_INFO: //拍卖管理---专场管理藏品列表
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AuctionCollectionInfo.class);
						break;
					case Api.API_AUCTION_MINE: //拍卖管理---我的拍卖
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AuctionMine.class);
						break;
					case Api.API_AUCTION_MY_PARTICIPATE: //拍卖管理---我参与的拍卖
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AuctionMyParticipate.class);
						break;
					case Api.API_AUCTION_ALL: //我的拍卖所有藏品
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AuctionAll.class);
						break;
					case Api.API_VERSION: //软件版本更新
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), Version.class);
						break;
					case Api.API_USER_ADDRESS_LIST: //地址列表
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AddressList.class);
						break;
					case Api.API_AUCTION_BRAND_BUY: //竞价支付成功
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), UserCoinPay.class);
						break;
					case Api.API_USER_COIN_PAY: //微信竞价支付成功
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), UserCoinPay.class);
						break;
					case Api.API_USER_BRAND: //推荐品牌
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), UserBrand.class);
						break;
					case Api.API_ORDER_PAY_INFO: //竞拍支付宝订单
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), OrderPayInfo.class);
						break;
					// Deliver info and fixed-price info share OrderPayInfo with the pay-info case
					// above.
					case Api.API_ORDER_DELIVER_INFO://直接购买藏品
					case Api.API_FIXED_PRICE_INFO://提交一口价订单
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), OrderPayInfo.class);
						break;
					case Api.API_DISCOUNT://优惠券购买
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), Discount.class);
						break;
					case Api.API_FIXED_PRICE_ORDER://查看一口价订单
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), FixedPriceOrder.class);
						break;
					case Api.API_ORDER_CONFIRM_INFO: //订单确认详情
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), OrderConfirmInfo.class);
						break;
					case Api.API_USER_ALL_ORDER: //订单列表我
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), UserAllOrder.class);
						break;
					case Api.API_SELLER_ALL_ORDER: //我卖出的订单列表
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), SellerAllOrder.class);
						break;
					case Api.API_CIRCLE_ADD: //添加朋友圈
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CircleAdd.class);
						break;
					case Api.API_CIRCLE_INFO: //朋友圈详情
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CircleInfo.class);
						break;
					case Api.API_WX_PRE_PAY: //微信支付
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), WXPrePay.class);
						break;
					case Api.API_MY_ORDER_COUNT: //订单数量
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), OrderCount.class);
						break;
					case Api.API_HOME: //首页
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), Home.class);
						break;
					case Api.API_SEARCH_CIRCLE: //朋友圈列表
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CircleList.class);
						break;
					case Api.API_SEARCH_PREVIEW: //搜索藏品和专场
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), PreviewSearch.class);
						break;
					case Api.API_SEARCH_COLLECT: //搜索藏品
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CollectSearch.class);
						break;
					case Api.API_USER_COIN_HISTORY: //用户坚果币变动明细
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), UserCoinHistory.class);
						break;
					case Api.API_ALI_PAY_ORDER: //支付宝订单
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AliPayOrder.class);
						break;
					case Api.API_FRIEND_NEW: //查看某个藏品的足迹
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), FriendNew.class);
						break;
					// Circle and single chat history both map to HistoryMessageEntity; auction
					// history has its own class below.
					case Api.API_CIRCLE_HISTORY_MESSAGE: //查看好友聊天记录
					case Api.API_SINGLE_HISTORY_MESSAGE: //查看好友聊天记录
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), HistoryMessageEntity.class);
						break;

					case Api.API_AUCTION_HISTORY_MESSAGE: //查看拍卖聊天记录
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AuctionHistoryMessageEntity.class);
						break;

					case Api.API_FIND_FRIEND: //好友扫一扫
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), FindFriend.class);
						break;
					case Api.API_MESSAGE_LIST: //好友消息列表
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), MessageList.class);
						break;
					case Api.API_GET_CURRENT_STATUS: //获取拍卖当前的状态
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), GetCurrentStatus.class);
						break;
					case Api.API_GET_MESSAGE_SET: //获取消息设置
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), MessageSet.class);
						break;
					default:
						break;
					}
					
					break;

				case JSON_TYPE_ARRAY:
					
					 jsonObject.getJSONArray("result");

					// In the array branch the ids differ in what they map.
					// API_COLLECT_COLLECTION_LIST reads the result array by hand. The other two
					// give Gson the whole reply body, so FocusUserList and IdList must match the
					// top-level layout, status fields included.
					switch (whichRequest) {
					case Api.API_COLLECT_COLLECTION_LIST: //竞拍---拍卖藏品
						// optString returns the array's JSON text, which the helper parses again
						// into Collection objects.
						object = collectCollectionListParse(jsonObject.optString("result"));
						break;
					case Api.API_FOCUS_USER_LIST: //我关注的用户
						object = GsonUtils.getInstance().fromJson(jsonObject.toString(), FocusUserList.class);
						break;
					case Api.API_AUCTION_BRAND_GET: //设置坚果户/会员年底结束时间
						object = GsonUtils.getInstance().fromJson(jsonObject.toString(), IdList.class);
						break;
					default:
						break;
					}
					
					break;

				// A result that is plain text, such as a string or a number, lands here and leaves
				// object null.
				default:
					break;
				}
				// The result is set even when it is null, so listeners must handle a Response
				// without a result.
				response.setResult(object);
			} else {
				// has(result) == false
				Object object2 = null;
				// Without a result member, the entity is mapped from the whole body, except for
				// API_FRIEND_INFO, which maps only its list object. That case leaves the result
				// null when list is absent, and getJSONObject throws JSONException if list is
				// present but not an object.
				switch (whichRequest) {
				
				case Api.API_FRIEND_LIST_ALL://查看他人足迹
					object2 = GsonUtils.getInstance().fromJson(jsonObject.toString(), FriendAllList.class);
					break;
				case Api.API_FRIEND_MINE://我的足迹
					object2 = friendMineParse(jsonObject.toString());
					break;
				case Api.API_AUCTION_END://我参与的拍卖---已结束
					object2 = GsonUtils.getInstance().fromJson(jsonObject.toString(), AuctionEndList.class);
					break;
				case Api.API_FRIEND_INFO://查看好友详情
					if (jsonObject.has("list")) {
						JSONObject jsonObject2 = jsonObject.getJSONObject("list");
						object2 = GsonUtils.getInstance().fromJson(jsonObject2.toString(), FriendInfo.class);
					}
					break;
				case Api.API_CIRCLE_MINE://查看周围好友圈
				case Api.API_CIRCLE_PARTICIPATE://查看周围好友圈
					object2 = GsonUtils.getInstance().fromJson(jsonObject.toString(), CircleList.class);
					break;
				default:
					break;
				}
				response.setResult(object2);
			}

			// Status is compared as text, so only the exact string "0" counts as failure, and a
			// missing status takes the completion path. With no listener, a failure is not
			// reported and the method simply returns.
			if ("0".equals(response.getStatus()) && null != listener) {
				// The server message serves both as the Throwable's message and as the message
				// argument, with 0 as the code.
				listener.onRequestFailListener(new Throwable(response.getMessage()), 0, response.getMessage(), whichRequest);
				return null;
			}

			if (null != listener) {
				listener.onRequestCompleteListener(response, whichRequest);
			}

		}
		// AbstractJsonParser's listener overload is not overridden here and returns null, so this
		// line also yields null.
		return super.parseJson(listener, json, whichRequest);
	}
	
	/**
	 * 
	 * @Description:拍卖藏品列表
	 */
	private List<Collection> collectCollectionListParse(String json){
		
		 List<Collection> list = new ArrayList<Collection>();
		try {
			JSONArray jsonArray = new JSONArray(json);

			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				Collection mCollection = new Collection();
				mCollection.setId(jsonObject.optString("id"));
				mCollection.setName(jsonObject.optString("name"));
				mCollection.setImg(jsonObject.optString("photo"));
				mCollection.setPrice(jsonObject.optString("price"));
				mCollection.setFocus(jsonObject.optString("focus"));
				mCollection.setStart_price(jsonObject.optString("start_price"));
				list.add(mCollection);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	/**
	 * 
	 * @Description:足迹解析
	 */
	private FriendMine friendMineParse(String json){
		// Maps the whole reply body, not just a result member, to FriendMine through the shared
		// GsonUtils instance.
		FriendMine mFriendMine = GsonUtils.getInstance().fromJson(json, FriendMine.class);
		return mFriendMine;
	}

}

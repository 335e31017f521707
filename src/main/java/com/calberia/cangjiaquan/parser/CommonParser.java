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

	private static final String TAG = "CommonParser";

	public enum JSON_TYPE {
		JSON_TYPE_OBJECT, JSON_TYPE_ARRAY, JSON_TYPE_ERROR
	}

	/**
	 * Classifies only by the first character: '{' is an object, '[' is an array, and anything else
	 * is an error. That includes empty input and a leading space. The rest of the text is never
	 * checked.
	 */
	public static JSON_TYPE getJSONType(String str) {
		JSON_TYPE jsonType;
		if (TextUtils.isEmpty(str)) {
			jsonType = JSON_TYPE.JSON_TYPE_ERROR;
		} else {
			char[] chars = str.substring(0, 1).toCharArray();
			char c = chars[0];
			LogUtils.i(TAG, "getJSONType firstChar = " + c);
			return (c == '{' ? JSON_TYPE.JSON_TYPE_OBJECT : c == '[' ? JSON_TYPE.JSON_TYPE_ARRAY : JSON_TYPE.JSON_TYPE_ERROR);
		}
		return jsonType;
	}

	@Override
	public Object parseJson(Context context,
			RequestCompleteListener<BaseEntity> listener, String json,
			int whichRequest) throws JSONException, BaseException {
		// A null or blank body skips parsing and the listener entirely. The method then falls
		// through to the base form, which returns null.
		if (json != null && !TextUtils.isEmpty(json.trim())) {

			// When this check fails, the listener still gets a completion, not a failure, with a
			// null response. Completion handlers must therefore accept null.
			if (!CommonUtils.isJsonFormat(json)) {
				if (listener != null) {
					listener.onRequestCompleteListener(null, whichRequest);
				}
				return null;
			}

			// Throws JSONException to the caller when the top level is not an object, for example
			// a bare array.
			JSONObject jsonObject = new JSONObject(json);
			Response response = null;
			// The null passed in is ignored. setCommonAttribute always builds a new Response, so
			// response is never null below.
			response = ResponStatusParser.setCommonAttribute(response, jsonObject);

			Object object = null;

			// getString turns a nested object or array back into its text, so that text's first
			// character picks the branch. A number, a plain string or a JSON null in "result"
			// falls to the default and leaves the result null.
			if (jsonObject.has("result")) {
				String result = jsonObject.getString("result");
				switch (getJSONType(result)) {
				case JSON_TYPE_OBJECT:
					JSONObject resultJsonObj = new JSONObject();
					// A "result" string that only starts with '{' is not a JSONObject, so
					// getJSONObject throws. The catch keeps the empty object, and the entity is
					// built from "{}" instead of failing the request.
					try {
						resultJsonObj = jsonObject.getJSONObject("result");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// whichRequest picks the entity class. Several request codes share one class,
					// and a code not listed here leaves the result null.
					switch (whichRequest) {
					case 3://快捷登录
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), Login.class);
						break;
					case 96://绑定手机号
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), Login.class);
						break;
					case 2://邮箱或手机密码登录
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), Login.class);
						break;
					case 88://微信登录登录
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), Login.class);
						break;
					case 89://微信未绑定手机号登录
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), Login.class);
						break;
					case 41:  //旧版更新个人信息、完善资料
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), Login.class);
						break;
					case 38://修改密码
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), Login.class);
						break;
					case 4:  //个人头像上传
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), UploadPhoto.class);
						break;
					case 82:  //个人头像上传
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), UploadPhoto.class);
						break;
					case 9:  //添加藏品图片
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), UploadPhoto.class);
						break;
					case 57:  //我的所有藏品
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CollectionPhoto.class);
						break;
					case 10:  //藏品详情
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CollectionInfo.class);
						break;
					case 90:  //我的所有藏品
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), MyCollection.class);
						break;
					case 6:  //我的所有藏品
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), MyCollection.class);
						break;
					case 7:  //我关注的藏品
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), MyFocusedCollection.class);
						break;
					case 8:  //添加藏品  专场创建
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), UploadCollection.class);
						break;
					case 11: //藏品类型
						object = GsonUtils.getInstance()
								.fromJson(resultJsonObj.toString(),CategoryList.class);
						break;
					case 12: //藏品分类下面的字段
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CategoryFilelds.class);
						break;
					case 13: //发布藏品
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AddCollect.class);
						break;
					case 14: //藏品编辑
						CollectionInfoPreview cpreview =GsonUtils.getInstance().fromJson(resultJsonObj.toString(), CollectionInfoPreview.class);
						// The raw "info" object is kept alongside the Gson-mapped fields. It is
						// null when the key is absent.
						cpreview.setInfo(resultJsonObj.optJSONObject("info"));
						object = cpreview;
						break;
					case 15: //藏品编辑
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), EditCollection.class);
						break;
					case 16: //藏品简介
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CollectMinie.class);
						break;
					case 17: //我的专场
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CollectMyParticipate.class);
						break;
					case 18: //我的专场---藏品列表
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CollectList.class);
						break;
					case 19: //专场详情
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CollectInfo.class);
						break;
					case 21: //创建拍卖
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AddAuction.class);
						break;
						
					case 23: //拍卖详情
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AuctionInfo.class);
						break;
					case 24: //创建拍卖选择藏品
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AuctionCollectionChoose.class);
						break;
					case 25: //专场管理--是否能编辑
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CollectionExist.class);
						break;
					case 26: //专场管理--是否能删除
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CollectionExist.class);
						break;
					case 27: //我的创建
					// These three codes share one list entity, so a change to AuctionPreviewList
					// affects all of them.
					case 42:  //管理---我的创建
					case 43:  //管理
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AuctionPreviewList.class);
						break;
					case 28: //网上拍卖
					case 40:  //拍卖为待发布或者即将开始
					case 103:  //拍卖为待发布或者即将开始

						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AuctionAuctionList.class);
						break;
					case 30: //拍卖管理---专场管理藏品列表
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AuctionCollectionInfo.class);
						break;
					case 31: //拍卖管理---我的拍卖
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AuctionMine.class);
						break;
					case 32: //拍卖管理---我参与的拍卖
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AuctionMyParticipate.class);
						break;
					case 33: //我的拍卖所有藏品
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AuctionAll.class);
						break;
					case 35: //软件版本更新
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), Version.class);
						break;
					case 46: //地址列表
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AddressList.class);
						break;
					case 54: //竞价支付成功
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), UserCoinPay.class);
						break;
					case 105: //微信竞价支付成功
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), UserCoinPay.class);
						break;
					case 55: //推荐品牌
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), UserBrand.class);
						break;
					case 60: //竞拍支付宝订单
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), OrderPayInfo.class);
						break;
					case 61://直接购买藏品
					case 115://提交一口价订单
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), OrderPayInfo.class);
						break;
					case 106://优惠券购买
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), Discount.class);
						break;
					case 116://查看一口价订单
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), FixedPriceOrder.class);
						break;
					case 62: //订单确认详情
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), OrderConfirmInfo.class);
						break;
					case 59: //订单列表我
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), UserAllOrder.class);
						break;
					case 64: //我卖出的订单列表
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), SellerAllOrder.class);
						break;
					case 75: //添加朋友圈
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CircleAdd.class);
						break;
					case 76: //朋友圈详情
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CircleInfo.class);
						break;
					case 78: //微信支付
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), WXPrePay.class);
						break;
					case 113: //订单数量
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), OrderCount.class);
						break;
					case 84: //首页
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), Home.class);
						break;
					case 91: //朋友圈列表
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CircleList.class);
						break;
					case 92: //搜索藏品和专场
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), PreviewSearch.class);
						break;
					case 93: //搜索藏品
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), CollectSearch.class);
						break;
					case 108: //用户坚果币变动明细
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), UserCoinHistory.class);
						break;
					case 111: //支付宝订单
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AliPayOrder.class);
						break;
					case 94: //查看某个藏品的足迹
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), FriendNew.class);
						break;
					case 98: //查看好友聊天记录
					case 100: //查看好友聊天记录
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), HistoryMessageEntity.class);
						break;

					case 102: //查看拍卖聊天记录
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), AuctionHistoryMessageEntity.class);
						break;

					case 97: //好友扫一扫
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), FindFriend.class);
						break;
					case 101: //好友消息列表
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), MessageList.class);
						break;
					case 112: //获取拍卖当前的状态
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), GetCurrentStatus.class);
						break;
					case 110: //获取消息设置
						object = GsonUtils.getInstance().fromJson(
								resultJsonObj.toString(), MessageSet.class);
						break;
					default:
						break;
					}
					
					break;

				case JSON_TYPE_ARRAY:
					
					 // Throws JSONException when "result" is a string starting with '[' instead of
					 // a real array. That ends the parse before any listener is called.
					 jsonObject.getJSONArray("result");

					switch (whichRequest) {
					case 36: //竞拍---拍卖藏品
						// Code 36 maps each element by hand from the array text. Codes 87 and 45
						// instead give the whole envelope to Gson, so those entities read "result"
						// as one of their own fields.
						object = collectCollectionListParse(jsonObject.optString("result"));
						break;
					case 87: //我关注的用户
						object = GsonUtils.getInstance().fromJson(jsonObject.toString(), FocusUserList.class);
						break;
					case 45: //设置坚果户/会员年底结束时间
						object = GsonUtils.getInstance().fromJson(jsonObject.toString(), IdList.class);
						break;
					default:
						break;
					}
					
					break;

				default:
					break;
				}
				// Set even when object is null, so a known status with unparsed data still reaches
				// the listener.
				response.setResult(object);
			} else {
				// has(result) == false
				Object object2 = null;
				// With no "result" key, these requests map the whole envelope, because their data
				// sits in other top-level keys.
				switch (whichRequest) {
				
				case 65://查看他人足迹
					object2 = GsonUtils.getInstance().fromJson(jsonObject.toString(), FriendAllList.class);
					break;
				case 66://我的足迹
					object2 = friendMineParse(jsonObject.toString());
					break;
				case 39://我参与的拍卖---已结束
					object2 = GsonUtils.getInstance().fromJson(jsonObject.toString(), AuctionEndList.class);
					break;
				case 70://查看好友详情
					// Only the "list" object holds the friend. Without that key the result stays
					// null.
					if (jsonObject.has("list")) {
						JSONObject jsonObject2 = jsonObject.getJSONObject("list");
						object2 = GsonUtils.getInstance().fromJson(jsonObject2.toString(), FriendInfo.class);
					}
					break;
				case 73://查看周围好友圈
				case 74://查看周围好友圈
					object2 = GsonUtils.getInstance().fromJson(jsonObject.toString(), CircleList.class);
					break;
				default:
					break;
				}
				response.setResult(object2);
			}

			// A status of "0" is reported as a failure with the server message and a fixed code of
			// 0, and then the method stops. Any other status, including a missing one, counts as
			// success. Without a listener a "0" status is dropped silently.
			if ("0".equals(response.getStatus()) && null != listener) {
				listener.onRequestFailListener(new Throwable(response.getMessage()), 0, response.getMessage(), whichRequest);
				return null;
			}

			if (null != listener) {
				listener.onRequestCompleteListener(response, whichRequest);
			}

		}
		// Every path that reaches here returns null from the base class. Parsed data is delivered
		// only through the listener.
		return super.parseJson(listener, json, whichRequest);
	}
	
	/**
	 * 
	 * @Description:拍卖藏品列表
	 */
	private List<Collection> collectCollectionListParse(String json){
		
		 // Array text that cannot be parsed is logged and yields an empty list, never null.
		 List<Collection> list = new ArrayList<Collection>();
		try {
			JSONArray jsonArray = new JSONArray(json);

			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				Collection mCollection = new Collection();
				// optString turns a missing key into an empty string. The server's "photo" key is
				// stored as img.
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
		// Maps the whole envelope, not just a "result" field.
		FriendMine mFriendMine = GsonUtils.getInstance().fromJson(json, FriendMine.class);
		return mFriendMine;
	}

}

/*
 * Keeps the signed-in user's Login object and two standalone strings in persistent storage through
 * StoreUtils, each under one of the key constants below. storeLogin writes the whole Login under
 * LOGIN. Every getter re-reads that Login through getLogin on each call, so each value reflects
 * the last store. Most field getters return "" when no Login is stored or the field is null, so
 * callers need no null checks.
 */
package com.calberia.cangjiaquan.utils;

import android.content.Context;

import com.calberia.cangjiaquan.entity.Login;

public class Preferences {

	private static final String TAG = "Preferences";
	
	/**
	 * 用户完整登录信息key
	 */
	public static final String LOGIN = "login";
	
	/**
	 * 记录类别搜索最后一次输入的关键字
	 */
	public static final String LAST_CATEGORY_SEARCH_KEYWORD = "last_category_search_input";
	
	/**
	 * 用于存储当前绑定的邮箱
	 */
	public static final String BIND_EMAIL = "bind_email";
	
	/**
	 * 存储用户信息
	 * @param context
	 * @param login
	 */
	public static void storeLogin(Context context, Login login) {
		StoreUtils.storeObject(context, LOGIN, login);
	}
	
	/**
	 * 获取用户信息
	 * @param context
	 */
	public static Login getLogin(Context context) {
		// The cast assumes that whatever was last stored under LOGIN is a Login, which holds for
		// writes made through storeLogin.
		Login login = (Login)StoreUtils.getObject(context, LOGIN);
		return login;
	}
	
	/**
	 * 是否已经登录
	 * @param context
	 * @return
	 */
	public static boolean isLogin(Context context) {
		// Logged in means a Login is stored and its session is not reported null by
		// CommonUtils.isNull; a stored Login without a session counts as logged out.
		boolean result = false;
		Login login = getLogin(context);
		if (login != null) {
			String session = login.getSession();
			if (!CommonUtils.isNull(session)) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * 登录的用户是否有paddle
	 * @param context
	 * @return
	 */
	public static boolean hasPaddle(Context context) {
		// Same test as isLogin, applied to the paddle field instead of the session.
		boolean result = false;
		Login login = getLogin(context);
		if (login != null) {
			String session = login.getPaddle();
			if (!CommonUtils.isNull(session)) {
				result = true;
			}
		}
		return result;
	}

	
	/**
	 * 获取用户id
	 * @param context
	 * @return
	 */
	public static String getUserId(Context context) {
		// Unlike the getters below, the userid field is returned as is, so this can be null when a
		// stored Login has no userid; it is "" only when no Login is stored.
		String userId = "";
		Login login = getLogin(context);
		if (login != null) {
			userId = login.getUserid();
		}
		
		return userId;
	}
	
	/**
	 * 获取session，没登录下是为""
	 * @param context
	 * @return
	 */
	public static String getSession(Context context) {
		String session="";
		Login login = getLogin(context);
		if (login != null) {
			session = login.getSession();
		}
		// Covers both a missing Login and a Login whose session field is null, so the result is
		// never null.
		if (session == null) {
			session = "";
		}
		
		return session;
	}
	
	/**
	 * 获取用户的paddle，没有时为""
	 * @param context
	 * @return
	 */
	public static String getPaddle(Context context) {
		String paddle="";
		Login login = getLogin(context);
		if (login != null) {
			paddle = login.getPaddle();
		}
		if (paddle == null) {
			paddle = "";
		}
		
		return paddle;
	}
	
	/**
	 * 获取用户头像地址，没登录为""
	 * @param context
	 * @return
	 */
	public static String getPhoto(Context context) {
		String userImg = "";
		Login login = getLogin(context);
		if (login != null) {
			userImg = login.getPhoto();
			// Logs the string form of the whole stored Login each time the photo is read.
			LogUtils.i(TAG, "login->" + login);
		}
		if (userImg == null) {
			userImg = "";
		}
		return userImg;
	}

	/**
	 * 获取用户昵称
	 * @param context
	 * @return
	 */
	public static String getNick(Context context) {
		String userName = "";
		Login login = getLogin(context);
		if (login != null) {
			userName = login.getNick();
			LogUtils.i(TAG, "nick->" + userName);
		}
		
		if (userName == null) {
			userName = "";
		}
		
		return userName;
	}
	
	/**
	 * 获取用户手机号码
	 * @param context
	 * @return
	 */
	public static String getPhone(Context context) {
		String phone="";
		Login login = getLogin(context);
		if (login != null) {
			phone = login.getPhone();
		}
		
		if (phone == null) {
			phone = "";
		}
		
		return phone;
	}
	
	/**
	 * 存储类别搜索输入的关键字
	 * @param context
	 * @param keyword
	 */
	public static void storeCategorySearchLastKeyWord (Context context, String keyword) {
		StoreUtils.storeObject(context, LAST_CATEGORY_SEARCH_KEYWORD, keyword);
	}
	
	/**
	 * 获取类别搜索上一次输入的关键字
	 * @param context
	 */
	public static String getCategorySearchLastKeyWord (Context context) {
		// The keyword is a plain String under its own key, separate from the Login object; ""
		// stands for no earlier search.
		String keyword = (String)StoreUtils.getObject(context, LAST_CATEGORY_SEARCH_KEYWORD);
		if (keyword == null) {
			keyword = "";
		}
		return keyword;
	}
	
	/**
	 * 保存邮箱信息
	 * @param context
	 * @param userEmail
	 */
	public static void storeUserEmail (Context context, String userEmail) {
		StoreUtils.storeObject(context, BIND_EMAIL, userEmail);
	}
	
	/**
	 * 获取邮箱信息
	 * @param context
	 */
	public static String getUserEmail (Context context) {
		// Same pattern as the keyword: a String under BIND_EMAIL, read back as "" when nothing has
		// been stored.
		String userEmail = (String) StoreUtils.getObject(context, BIND_EMAIL);
		if (userEmail == null) {
			userEmail = "";
		}
		return userEmail;
	}
	/**
	 * 获取用户验证码
	 * @param context
	 * @return
	 * */
	public static String getCode(Context context){
		// Read from the stored Login like session and paddle, with "" for no login or a null code
		// field.
		String getCode = "";
		Login login = getLogin(context);
		if(login!=null){
			getCode = login.getCode();
		}
		if (getCode == null) {
			getCode = "";
		}
		return getCode;
	}

}

/*
 * Gives all three parseJson overloads of InterfaceJsonParser a default that returns null, so a
 * concrete parser overrides only the entry point it uses.
 */
package com.calberia.cangjiaquan.parser;

import android.content.Context;

import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.exception.BaseException;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;

import org.json.JSONException;

/**
 * 抽象JSON解析基类
 */
public abstract class AbstractJsonParser implements InterfaceJsonParser {

	@Override
	public Object parseJson(String json, int whichRequest) throws JSONException,
			BaseException {
		return null;
	}

	/**
	 * CommonParser's context overload ends by calling this overload, so its callers receive this
	 * null and get parsed data through the listener.
	 */
	@Override
	public Object parseJson(RequestCompleteListener<BaseEntity> listener,
			String json, int whichRequest) throws JSONException, BaseException {
		return null;
	}

	@Override
	public Object parseJson(Context context,
			RequestCompleteListener<BaseEntity> listener, String json,
			int whichRequest) throws JSONException, BaseException {
		return null;
	}
}

/*
 * Declares three parseJson entry points for a reply parser, which differ only in whether a Context
 * and a completion listener come with the JSON text and request id.
 */
package com.calberia.cangjiaquan.parser;

import android.content.Context;

import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.exception.BaseException;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;

import org.json.JSONException;

public interface InterfaceJsonParser {

	public Object parseJson(Context context,
			RequestCompleteListener<BaseEntity> listener, String json,
			int whichRequest) throws JSONException, BaseException;

	public Object parseJson(RequestCompleteListener<BaseEntity> listener,
			String json, int whichRequest) throws JSONException, BaseException;

	public Object parseJson(String json, int whichRequest)
			throws JSONException, BaseException;
}

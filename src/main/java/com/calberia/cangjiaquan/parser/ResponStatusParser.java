/*
 * Copies the status, message, code and node fields of a server reply into a fresh Response,
 * setting only the keys that are present.
 */
package com.calberia.cangjiaquan.parser;

import com.calberia.cangjiaquan.entity.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponStatusParser {

	private static final String TAG = "ResponStatusParser";

	/**
	 * 读取返回数据中的公共字段(status、message、code、node)
	 */
	public static Response setCommonAttribute(Response response, JSONObject object) {
		try {
			// The response argument is replaced and never read. If a getter throws, for example
			// when code holds non-numeric text, the exception is logged and the Response keeps
			// only the fields set before it.
			response = new Response<>();
			if (object.has("status")) {
				response.setStatus(object.getString("status"));
			}
			if (object.has("message")) {
				response.setMessage(object.getString("message"));
			}
			if (object.has("code")) {
				response.setCode(object.getInt("code"));
			}
			if(object.has("node")){
				response.setNode(object.getString("node"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

}

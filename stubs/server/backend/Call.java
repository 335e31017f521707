/*
 * Part of the stand-in for the app's backend (see BackendServer): one request's params, the user its
 * session names, and the envelopes an endpoint answers with.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Call {

	final BackendServer server;
	/** Form and query params; a file part's value is the URL it is served back under. */
	public final Map<String, String> params;

	Call(BackendServer server, Map<String, String> params) {
		this.server = server;
		this.params = params;
	}

	public String param(String key) {
		String value = params.get(key);
		return value == null ? "" : value.trim();
	}

	/** The param, or a refusal with the message when it is missing or blank. */
	public String required(String key, String message) throws Refused {
		String value = param(key);
		if (value.isEmpty()) {
			throw new Refused(message);
		}
		return value;
	}

	public int intParam(String key, int otherwise) {
		try {
			return Integer.parseInt(param(key));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** The account the request's session belongs to, or null. */
	public Store.Account userOrNull() {
		return server.store.sessions.get(param("session"));
	}

	/** The account the request's session belongs to; refused when there is none. */
	public Store.Account user() throws Refused {
		Store.Account user = userOrNull();
		if (user == null) {
			throw new Refused("请先登录");
		}
		return user;
	}

	/** Page "page" (from 1) of the rows, "pernumber" or "pageSize" rows a page (otherwise the given size). */
	public <T> List<T> page(List<T> rows, int size) {
		size = intParam("pernumber", intParam("pageSize", size));
		int from = Math.max(0, (intParam("page", 1) - 1) * size);
		return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
	}

	/** {"total": all rows, key: the page of them the call asks for} (see page). */
	public JsonObject paged(String key, List<? extends JsonElement> rows, int size) {
		JsonArray page = new JsonArray();
		for (JsonElement row : page(rows, size)) {
			page.add(row);
		}
		JsonObject result = new JsonObject();
		result.addProperty("total", String.valueOf(rows.size()));
		result.add(key, page);
		return result;
	}

	/** {"status":"1","result":result}; result is turned into JSON by Gson, its field names the keys. */
	public JsonObject ok(Object result) {
		JsonObject answer = ok();
		answer.add("result", server.gson.toJsonTree(result));
		return answer;
	}

	public JsonObject ok() {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "1");
		answer.addProperty("message", "成功");
		return answer;
	}

	/** ok(), with the message the screen shows instead of the plain one. */
	public JsonObject okSaying(String message) {
		JsonObject answer = ok();
		answer.addProperty("message", message);
		return answer;
	}

	/** ok(result), with the message the screen shows instead of the plain one. */
	public JsonObject okSaying(Object result, String message) {
		JsonObject answer = ok(result);
		answer.addProperty("message", message);
		return answer;
	}

	static JsonObject refuse(String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "0");
		answer.addProperty("message", message);
		return answer;
	}
}

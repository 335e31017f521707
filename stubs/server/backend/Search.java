/*
 * Part of the stand-in for the app's backend (see BackendServer): the search screen's four lists. It keeps
 * no rows of its own: each keyword is looked up in the rows the other areas store (collections, circles,
 * an auction's collects and previews), and the matches are answered a page at a time.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Search {

	private final BackendServer server;

	Search(BackendServer server) {
		this.server = server;
		server.on("search_collection", this::collections);
	}

	/** Whether the text holds the keyword, letter case aside. */
	static boolean matches(String text, String keyword) {
		return text != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
	}

	/** {total, list}: the page the call asks for of the rows. */
	private static JsonObject page(Call call, List<JsonElement> rows) {
		JsonArray list = new JsonArray();
		for (JsonElement row : call.page(rows, 20)) {
			list.add(row);
		}
		JsonObject result = new JsonObject();
		result.addProperty("total", String.valueOf(rows.size()));
		result.add("list", list);
		return call.ok(result);
	}

	/** Collections whose name or category holds the keyword, newest first, as MyCollection reads them. */
	private JsonObject collections(Call call) throws Refused {
		String keyword = call.required("keyword", "请输入关键字");
		List<JsonElement> rows = new ArrayList<>();
		for (Collections.Item item : server.collections.items) {
			if (matches(item.name, keyword) || matches(item.category, keyword)) {
				rows.add(server.collections.row(item));
			}
		}
		return page(call, rows);
	}
}

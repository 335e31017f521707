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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Search {

	private final BackendServer server;

	Search(BackendServer server) {
		this.server = server;
		server.on("search_collection", this::collections);
		server.on("search_circle", this::circles);
		server.on("search_collect", this::collects);
		server.on("search_preview", this::previews);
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

	/** Circles whose name holds the keyword, oldest first, as the app's CircleList.CircleItem reads them. */
	private JsonObject circles(Call call) throws Refused {
		String keyword = call.required("keyword", "请输入关键字");
		List<JsonElement> rows = new ArrayList<>();
		for (Social.Circle circle : server.social.circles) {
			if (matches(circle.name, keyword)) {
				rows.add(server.social.row(circle));
			}
		}
		return page(call, rows);
	}

	/** Collects (征集) whose name holds the keyword, newest first, as the app's Collect reads them. */
	private JsonObject collects(Call call) throws Refused {
		String keyword = call.required("keyword", "请输入关键字");
		List<JsonElement> rows = new ArrayList<>();
		for (Auctions.Collect collect : server.auctions.collects) {
			if (matches(collect.name, keyword)) {
				Set<String> people = new LinkedHashSet<>();
				String photo = "";
				for (Auctions.Entry entry : collect.entries) {
					Collections.Item item = server.collections.item(entry.collection);
					if (item != null) {
						people.add(item.userid);
						photo = photo.isEmpty() ? item.photo() : photo;
					}
				}
				rows.add(collect(collect.id, collect.name, photo, collect.start, collect.end,
						collect.entries.size(), people.size()));
			}
		}
		return page(call, rows);
	}

	/** Published auctions not yet started (预展) whose name holds the keyword, newest first. */
	private JsonObject previews(Call call) throws Refused {
		String keyword = call.required("keyword", "请输入关键字");
		List<JsonElement> rows = new ArrayList<>();
		for (Auctions.Auction auction : server.auctions.auctions) {
			if (Auctions.PREVIEW.equals(server.auctions.state(auction)) && matches(auction.name, keyword)) {
				List<Auctions.Lot> lots = auction.sorted();
				Collections.Item first = lots.isEmpty() ? null : server.collections.item(lots.get(0).collection);
				rows.add(collect(auction.id, auction.name, first == null ? "" : first.photo(), auction.start,
						auction.end, lots.size(), auction.joined.size()));
			}
		}
		return page(call, rows);
	}

	/** A row as the app's Collect reads it. */
	private static JsonObject collect(String id, String name, String photo, String start, String end, int count,
			int people) {
		JsonObject row = new JsonObject();
		row.addProperty("id", id);
		row.addProperty("name", name);
		row.addProperty("photo", photo);
		row.addProperty("start", start);
		row.addProperty("end", end);
		row.addProperty("count", String.valueOf(count));
		row.addProperty("people", String.valueOf(people));
		row.addProperty("flag", "1");
		return row;
	}
}

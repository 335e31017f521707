/*
 * Part of the stand-in for the app's backend (see BackendServer): the search screen's four lists. It keeps
 * no rows of its own: each keyword is looked up in the rows the other areas store (collections, circles,
 * an auction's collects and previews), and the matches are answered a page at a time; a page with none is
 * refused with a message.
 */
package backend;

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
		server.on("search_circle", this::circles);
		server.on("search_collect", this::collects);
		server.on("search_preview", this::previews);
	}

	/** Whether the text holds the keyword, letter case aside. */
	static boolean matches(String text, String keyword) {
		return text != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
	}

	/** A page of the matches; an empty page is refused: the search lists empty themselves on a refusal. */
	private static JsonObject found(Call call, List<JsonElement> rows) throws Refused {
		JsonObject page = call.paged("list", rows, 20);
		if (page.getAsJsonArray("list").size() == 0) {
			throw new Refused("没有找到相关内容");
		}
		return call.ok(page);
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
		return found(call, rows);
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
		return found(call, rows);
	}

	/** Collects (征集) whose name holds the keyword, newest first, as the app's Collect reads them. */
	private JsonObject collects(Call call) throws Refused {
		String keyword = call.required("keyword", "请输入关键字");
		List<JsonElement> rows = new ArrayList<>();
		for (Auctions.Collect collect : server.auctions.collects) {
			if (matches(collect.name, keyword)) {
				rows.add(server.auctions.collectRow(collect));
			}
		}
		return found(call, rows);
	}

	/** Published auctions not yet started (预展) whose name holds the keyword, newest first. */
	private JsonObject previews(Call call) throws Refused {
		String keyword = call.required("keyword", "请输入关键字");
		List<JsonElement> rows = new ArrayList<>();
		for (Auctions.Auction auction : server.auctions.auctions) {
			if (Auctions.PREVIEW.equals(server.auctions.state(auction)) && matches(auction.name, keyword)) {
				rows.add(server.auctions.previewRow(auction));
			}
		}
		return found(call, rows);
	}
}

/*
 * Part of the stand-in for the app's backend (see BackendServer): collections (藏品). Their photos, the
 * categories and each category's fields, the home feed, my collections and those I follow, the detail,
 * editing, deleting and following. Other areas read the stored rows through item(id) and ownedBy(userid).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Collections {

	/** A stored collection. */
	public static class Item {
		public String id;
		/** The owner's userid. */
		public String userid;
		public String name = "";
		public String price = "0";
		/** The fixed price (一口价); "" or "0" when there is none. */
		public String fixed_price = "";
		/** The category's form_id and its name as the app sent them. */
		public String form_id = "";
		public String category = "";
		public String desc = "";
		/** The category fields' values by field name (sizes: length, width, height, diameter), as sent in info. */
		public final Map<String, String> info = new LinkedHashMap<>();
		/** The photos' ids (as uploaded by collection_photo_upload) and their URLs, in the same order. */
		public final List<String> photoIds = new ArrayList<>();
		public final List<String> photos = new ArrayList<>();
		/** "yyyy-MM-dd HH:mm:ss". */
		public String createdate;
		/** The userids of those who follow it, in the order they followed. */
		public final List<String> followers = new ArrayList<>();
		/** The auction it is a lot of, set by the auctions area; "" when none (the home feed reads it). */
		public String auction = "";

		/** The first photo's URL, or "". */
		public String photo() {
			return photos.isEmpty() ? "" : photos.get(0);
		}
	}

	private final BackendServer server;
	private final Store store;
	/** All collections, newest first. */
	public final List<Item> items = new ArrayList<>();

	Collections(BackendServer server) {
		this.server = server;
		this.store = server.store;
	}

	/** The collection with the id, or null. */
	public Item item(String id) {
		for (Item item : items) {
			if (item.id.equals(id)) {
				return item;
			}
		}
		return null;
	}

	/** The user's collections, newest first. */
	public List<Item> ownedBy(String userid) {
		List<Item> owned = new ArrayList<>();
		for (Item item : items) {
			if (item.userid.equals(userid)) {
				owned.add(item);
			}
		}
		return owned;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}

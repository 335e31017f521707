/*
 * Part of the stand-in for the app's backend (see BackendServer): the live room of a running auction, on its
 * chat node (Auctions.node). The room is its host: when opened it announces its first lot (a collections
 * item of type 2, the lot on sale), takes the bids that users publish there (prices items, maxprice 0) and
 * answers each bid that beats the lot's price with the new price (a prices item whose maxprice is that
 * price), which moves the price on every screen in the room; hammer() gives the lot to its highest bid and
 * brings up the next one, and ends the auction after the last. Everything it answers (photos, history,
 * current lot and price) comes from the auction's lots and the items Chat kept from the node. It hears and
 * publishes on the node through Chat, as the backend's admin.
 */
package backend;

import calberia.cms.tool.Constant;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class LiveRoom {

	/** The collections item types: the lot now on sale, and a lot the hammer fell on (trade_price, "" unsold). */
	static final String ON_SALE = "2";
	static final String HAMMERED = "4";
	/** How long the room waits for Chat to have kept what it published on a node. */
	private static final long KEPT_WITHIN = 5000;

	private final BackendServer server;
	/** The auctions whose bids the room answers, by their node's jid. */
	private final Map<String, Auctions.Auction> watched = new ConcurrentHashMap<>();
	private final ExecutorService bids = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "live-room");
		thread.setDaemon(true);
		return thread;
	});

	LiveRoom(BackendServer server) {
		this.server = server;
		server.on("auction_collection_photo", this::photos);
		server.on("auction_history_message", this::history);
		server.on("get_current_status", this::status);
		server.on("auction_collection_process", this::process);
		server.chat.whenPublished((node, item) -> {
			Auctions.Auction auction = watched.get(node);
			if (auction != null) {
				bids.execute(() -> answer(auction, item));
			}
		});
	}

	// The room, for the endpoints and for tests (the host's own actions).

	/** Opens a running auction's room once: its first lot comes up and the room answers bids from then on. */
	public synchronized void open(Auctions.Auction auction) throws Refused {
		if (!Auctions.RUNNING.equals(server.auctions.state(auction))) {
			throw new Refused(Auctions.ENDED.equals(server.auctions.state(auction)) ? "竞购已结束" : "竞购尚未开始");
		}
		watch(auction);
		if (current(auction) == null && !auction.lots.isEmpty()) {
			announce(auction, auction.sorted().get(0), ON_SALE);
		}
	}

	/**
	 * The hammer falls on the lot on sale: it goes to its highest bid (Lot.bid, Lot.buyer) or stays unsold,
	 * the next lot comes up, and after the last the auction ends (Auctions.finish).
	 */
	public synchronized void hammer(Auctions.Auction auction) throws Refused {
		open(auction);
		Auctions.Lot lot = current(auction);
		settle(auction, lot);
		announce(auction, lot, HAMMERED);
		List<Auctions.Lot> sorted = auction.sorted();
		int at = sorted.indexOf(lot);
		if (at < sorted.size() - 1) {
			announce(auction, sorted.get(at + 1), ON_SALE);
		} else {
			server.auctions.finish(auction);
		}
	}

	/** The lot on sale: the one the room announced last, or null before the room opened. */
	public Auctions.Lot current(Auctions.Auction auction) {
		Chat.Published last = last(auction, item -> "collections".equals(item.element)
				&& ON_SALE.equals(item.fields.get("type")));
		return last == null ? null : auction.lot(last.fields.get("collection"));
	}

	/**
	 * The highest bid on the lot since it came up, from the bids published on the node: the first at its
	 * start price or more, each later one above the one before, each by a user with a paddle. Its price and
	 * bidder become the lot's bid and buyer, and every bidder joins the auction. Null while none.
	 */
	synchronized Chat.Published settle(Auctions.Auction auction, Auctions.Lot lot) {
		Chat.Published best = null;
		BigDecimal max = null;
		boolean up = false;
		for (Chat.Published item : items(auction)) {
			if (onSale(item, lot)) {
				up = true;
			} else if (up && isBid(item) && lot.collection.equals(item.fields.get("collection"))) {
				Store.Account bidder = server.store.accountById(String.valueOf(item.fields.get("user")));
				BigDecimal price = amount(item.fields.get("price"));
				if (bidder == null || bidder.paddle.isEmpty() || price == null) {
					continue;
				}
				if (max == null ? price.compareTo(amount(lot.startPrice)) >= 0 : price.compareTo(max) > 0) {
					best = item;
					max = price;
					auction.joined.add(bidder.userid);
				}
			}
		}
		if (best != null) {
			lot.bid = max.toPlainString();
			lot.buyer = best.fields.get("user");
		}
		return best;
	}

	// Endpoints.

	/** The lots' photos (CollectionPhoto); those of the lot on sale have state "1". */
	private JsonObject photos(Call call) throws Refused {
		Auctions.Auction auction = room(call.param("auction"));
		Auctions.Lot on = current(auction);
		JsonArray list = new JsonArray();
		for (Auctions.Lot lot : auction.sorted()) {
			Collections.Item item = server.collections.item(lot.collection);
			for (String photo : item == null ? new ArrayList<String>() : item.photos) {
				JsonObject image = new JsonObject();
				image.addProperty("photo", photo);
				image.addProperty("state", lot == on ? "1" : "0");
				image.addProperty("collection", lot.collection);
				list.add(image);
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("collection_id", on == null ? "" : on.collection);
		result.add("list", list);
		return call.ok(result);
	}

	/**
	 * What was said and done in the room, paged from the newest (AuctionHistoryMessageEntity): chat "1",
	 * bids "2", the host's messages "4", a lot on sale "31", a hammered lot "34" (its price the trade price).
	 */
	private JsonObject history(Call call) throws Refused {
		Auctions.Auction auction = room(call.param("auction"));
		List<JsonObject> rows = new ArrayList<>();
		for (Chat.Published item : items(auction)) {
			JsonObject row = new JsonObject();
			String type = null;
			if ("message".equals(item.element)) {
				type = "1";
			} else if (isBid(item)) {
				type = "2";
				row.addProperty("price", item.fields.get("price"));
			} else if ("robot".equals(item.element)) {
				type = "4";
				row.addProperty("photo", item.fields.getOrDefault("avatar", ""));
			} else if ("collections".equals(item.element)) {
				type = HAMMERED.equals(item.fields.get("type")) ? "34" : "31";
				row.addProperty("price", item.fields.getOrDefault("trade_price", ""));
				row.addProperty("photo", item.fields.get("photo"));
				row.addProperty("desc", item.fields.get("summary"));
				row.addProperty("title", item.fields.get("title"));
				row.addProperty("start", item.fields.get("start"));
				row.addProperty("collection", item.fields.get("collection"));
			}
			if (type == null) {
				continue;
			}
			row.addProperty("type", type);
			row.addProperty("createdate", seconds(item.fields.get("timestamp")));
			row.addProperty("userid", item.fields.getOrDefault("user", ""));
			row.addProperty("avatar", item.fields.getOrDefault("avatar", ""));
			row.addProperty("body", item.fields.getOrDefault("body", ""));
			row.addProperty("anonymity", item.fields.getOrDefault("anonymity", "0"));
			row.addProperty("nick", item.fields.getOrDefault("nick", ""));
			row.addProperty("brand", item.fields.getOrDefault("brand", ""));
			rows.add(row);
		}
		return server.social.historyPage(call, rows);
	}

	/** The lot on sale and its price: the highest bid, or its start price until one comes (GetCurrentStatus). */
	private JsonObject status(Call call) throws Refused {
		Auctions.Auction auction = room(call.param("id"));
		Auctions.Lot lot = current(auction);
		JsonObject result = new JsonObject();
		result.addProperty("collection", lot == null ? "" : lot.collection);
		result.addProperty("name", lot == null ? "" : server.collections.item(lot.collection).name);
		result.addProperty("maxprice", lot == null ? "0" : settle(auction, lot) == null ? lot.startPrice : lot.bid);
		return call.ok(result);
	}

	/** A running auction's lots (AuctionAuctionList), with the running auctions before and after it. */
	private JsonObject process(Call call) throws Refused {
		Auctions.Auction auction = room(call.param("auction_id"));
		Auctions.Lot on = current(auction);
		if (on != null) {
			settle(auction, on);
		}
		return call.ok(server.auctions.lotList(auction, call.userOrNull(),
				a -> Auctions.RUNNING.equals(server.auctions.state(a))));
	}

	/** The running auction of the id, its room open. */
	private Auctions.Auction room(String id) throws Refused {
		Auctions.Auction auction = server.auctions.auction(id);
		if (auction == null || !auction.published) {
			throw new Refused("竞购场不存在");
		}
		open(auction);
		return auction;
	}

	// On the chat server.

	/** The room answers the bids published on the auction's node from now on; refused when the node can't be had. */
	private void watch(Auctions.Auction auction) throws Refused {
		if (!server.chat.createNode(auction.jid)) {
			throw new Refused("直播间暂时无法进入");
		}
		watched.put(auction.jid, auction);
	}

	/** A bid that beats the lot's price is answered with the new price, from the bidder, for everyone. */
	private void answer(Auctions.Auction auction, Chat.Published item) {
		if (!isBid(item)) {
			return;
		}
		synchronized (this) {
			Auctions.Lot lot = current(auction);
			Chat.Published best = lot == null ? null : settle(auction, lot);
			if (best == null || last(auction, p -> "prices".equals(p.element) && !isBid(p)
					&& lot.collection.equals(p.fields.get("collection")) && lot.bid.equals(p.fields.get("maxprice"))) != null) {
				return;
			}
			long now = System.currentTimeMillis();
			String price = "<prices xmlns='" + Constant.CANGJIAQUAN_NAMESPACE_PRICE + "' from='" + esc(best.from) + "'>"
					+ field(best, "user") + field(best, "collection") + field(best, "auction") + field(best, "price")
					+ field(best, "avatar") + field(best, "brand") + field(best, "nick") + field(best, "anonymity")
					+ "<maxprice>" + lot.bid + "</maxprice><timestamp>" + now + "</timestamp></prices>";
			publish(auction, "price", Constant.CANGJIAQUAN_NAMESPACE_PRICE, price, now);
			System.out.println("backend: live room: " + auction.jid + " lot " + lot.collection + " at " + lot.bid);
		}
	}

	/** The host shows the lot: on sale (ON_SALE), or hammered (HAMMERED, at its bid or "" unsold). */
	private void announce(Auctions.Auction auction, Auctions.Lot lot, String type) throws Refused {
		Collections.Item item = server.collections.item(lot.collection);
		long now = System.currentTimeMillis();
		String xml = "<collections xmlns='" + Constant.CANGJIAQUAN_NAMESPACE_COLLECTION + "' from='"
				+ Constant.CANGJIAQUAN_ROBOT_NAME + "'><photo>" + esc(item.photo()) + "</photo><user>" + auction.userid
				+ "</user><collection>" + lot.collection + "</collection><auction>" + auction.id + "</auction><title>"
				+ esc(item.name) + "</title><start>" + lot.startPrice + "</start><summary>" + esc(item.desc)
				+ "</summary><type>" + type + "</type><brand/><avatar/><timestamp>" + now + "</timestamp>"
				+ (HAMMERED.equals(type) ? "<trade_price>" + lot.bid + "</trade_price>" : "") + "</collections>";
		if (!publish(auction, "collections", Constant.CANGJIAQUAN_NAMESPACE_COLLECTION, xml, now)) {
			throw new Refused("直播间暂时无法进入");
		}
		System.out.println("backend: live room: " + auction.jid + " lot " + lot.collection + " " + type);
	}

	/** Publishes on the auction's node and waits until Chat kept it (true), so that answers see it. */
	private boolean publish(Auctions.Auction auction, String element, String namespace, String xml, long timestamp) {
		if (!server.chat.publish(auction.jid, element, namespace, xml)) {
			return false;
		}
		String stamp = String.valueOf(timestamp);
		return kept(auction, item -> namespace.equals(item.namespace) && stamp.equals(item.fields.get("timestamp"))) != null;
	}

	/** The item Chat kept from the node that matches, waiting a little for it; null if it doesn't come. */
	private Chat.Published kept(Auctions.Auction auction, Predicate<Chat.Published> which) {
		long until = System.currentTimeMillis() + KEPT_WITHIN;
		while (true) {
			Chat.Published item = last(auction, which);
			if (item != null || System.currentTimeMillis() > until) {
				return item;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return null;
			}
		}
	}

	// Helpers.

	/** What Chat kept from the auction's node, in order. */
	private List<Chat.Published> items(Auctions.Auction auction) {
		return server.chat.published.getOrDefault(auction.jid, new ArrayList<>());
	}

	private Chat.Published last(Auctions.Auction auction, Predicate<Chat.Published> which) {
		List<Chat.Published> items = items(auction);
		for (int i = items.size() - 1; i >= 0; i--) {
			if (which.test(items.get(i))) {
				return items.get(i);
			}
		}
		return null;
	}

	/** A user's bid (the room's answers carry a maxprice). */
	private static boolean isBid(Chat.Published item) {
		return "prices".equals(item.element) && "0".equals(item.fields.getOrDefault("maxprice", "0"));
	}

	private static boolean onSale(Chat.Published item, Auctions.Lot lot) {
		return "collections".equals(item.element) && ON_SALE.equals(item.fields.get("type"))
				&& lot.collection.equals(item.fields.get("collection"));
	}

	private static String field(Chat.Published item, String name) {
		return "<" + name + ">" + esc(item.fields.getOrDefault(name, "")) + "</" + name + ">";
	}

	private static String seconds(String millis) {
		try {
			return String.valueOf(Long.parseLong(millis) / 1000);
		} catch (NumberFormatException e) {
			return "";
		}
	}

	private static BigDecimal amount(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
	}

	private static String esc(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
}

/*
 * Part of the stand-in for the app's backend (see BackendServer): auctions (竞购场) and collects (征集).
 * An auction is made as a draft, filled with lots from its owner's collections (with start prices) or
 * from the owner's collects, and published. From then on its state follows its start time: a preview
 * before it, running from it until the live room ends it (finish). Proxy bids (委托) need a paddle. Each
 * published auction has a chat node (node(auction)), which the chat area makes on the XMPP server.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class Auctions {

	public static final String DRAFT = "draft";
	public static final String PREVIEW = "preview";
	public static final String RUNNING = "running";
	public static final String ENDED = "ended";
	/** The layout of start and end times, as the app's date picker writes them. */
	public static final String TIME = "yyyy-MM-dd HH:mm";
	/** How far ahead of now a new auction must start. */
	static final long LEAD_TIME = 60 * 60 * 1000L;
	/** The lot state texts the app's grids know. */
	public static final String SOLD = "已成交";
	public static final String UNSOLD = "未成交";

	/** One collection in an auction. */
	public static class Lot {
		public String collection;
		/** The collect it was taken from, or the auction's own id when it came from the owner's library. */
		public String from;
		public String startPrice;
		public int order;
		/** Proxy bids: the bidder's userid and the price. */
		public final Map<String, String> deputes = new LinkedHashMap<>();
		/** The highest bid so far and its bidder, "" when none; once ended, what it sold for. */
		public String bid = "";
		public String buyer = "";
	}

	public static class Auction {
		public String id;
		/** The owner's userid. */
		public String userid;
		public String name;
		public String desc;
		/** TIME; the state follows it once published. */
		public String start;
		public boolean published;
		/** TIME it ended, "" while it has not. */
		public String end = "";
		public final List<Lot> lots = new ArrayList<>();
		/** The userids of those who took part (a proxy bid or a live bid). */
		public final Set<String> joined = new LinkedHashSet<>();
		/** The chat (pubsub) node, given on publishing. */
		public String jid = "";

		public Lot lot(String collection) {
			for (Lot lot : lots) {
				if (lot.collection.equals(collection)) {
					return lot;
				}
			}
			return null;
		}

		/** The lots in their order. */
		public List<Lot> sorted() {
			List<Lot> sorted = new ArrayList<>(lots);
			sorted.sort(Comparator.comparingInt(lot -> lot.order));
			return sorted;
		}
	}

	/** A collection put into a collect, with the price its owner asks as a start price. */
	public static class Entry {
		public String collection;
		public String price;
	}

	/** A collect (征集): its owner gathers collections, their own and others', to auction them. */
	public static class Collect {
		public String id;
		public String userid;
		public String name;
		public String desc;
		public String start;
		public String end;
		public final List<Entry> entries = new ArrayList<>();

		public Entry entry(String collection) {
			for (Entry entry : entries) {
				if (entry.collection.equals(collection)) {
					return entry;
				}
			}
			return null;
		}
	}

	private final BackendServer server;
	/** Newest first. */
	public final List<Auction> auctions = new ArrayList<>();
	/** Newest first. */
	public final List<Collect> collects = new ArrayList<>();

	Auctions(BackendServer server) {
		this.server = server;
		server.on("auction_add", this::add);
		server.on("auction_info", this::info);
		server.on("auction_collection_choose", this::choose);
		server.on("collect_collection", this::submitPrices);
		server.on("collect_collection_exist", this::inOtherCollect);
		server.on("auction_collection_exist", this::inOtherAuction);
		server.on("auction_collection_add", this::publish);
		server.on("auction_collection_sort", this::sort);
		server.on("auction_preview_list", call -> previews(call, a -> PREVIEW.equals(state(a))));
		server.on("auction_preview_mine", this::previewsMine);
		server.on("auction_preview_participate", this::previewsJoined);
		server.on("auction_mine", this::runningMine);
		server.on("auction_my_participate", this::runningJoined);
		server.on("auction_all", call -> running(call, a -> true));
		server.on("auction_auction_list", this::lots);
		server.on("auction_delegation", this::delegate);
		server.on("auction_collection_info", this::lotInfo);
		server.on("auction_end", this::ended);
		server.on("auction_end_info", this::endedLots);
		server.on("collect_mine", this::collectsMine);
		server.on("collect_collection_list", this::collectEntries);
		server.on("collect_add", this::addCollect);
		server.on("collect_my_participate", this::collectsJoined);
		server.on("collect_list", this::collectsOpen);
		server.on("collect_info", this::collectInfo);
	}

	// The rows, for the other areas and for tests.

	public Auction auction(String id) {
		for (Auction auction : auctions) {
			if (auction.id.equals(id)) {
				return auction;
			}
		}
		return null;
	}

	public Collect collect(String id) {
		for (Collect collect : collects) {
			if (collect.id.equals(id)) {
				return collect;
			}
		}
		return null;
	}

	/** A new draft auction of the owner's; start in TIME. */
	public Auction create(Store.Account owner, String name, String desc, String start) {
		Auction auction = new Auction();
		auction.id = server.store.nextId();
		auction.userid = owner.userid;
		auction.name = name;
		auction.desc = desc;
		auction.start = start;
		auctions.add(0, auction);
		return auction;
	}

	/** Adds the collection to the draft as its last lot, or sets the start price of the lot it is. */
	public Lot addLot(Auction auction, Collections.Item item, String startPrice) {
		Lot lot = auction.lot(item.id);
		if (lot == null) {
			lot = new Lot();
			lot.collection = item.id;
			lot.from = auction.id;
			lot.order = auction.lots.size() + 1;
			auction.lots.add(lot);
		}
		lot.startPrice = startPrice;
		return lot;
	}

	/** Publishes the draft with the lots it has: each lot's collection now belongs to the auction. */
	public void publish(Auction auction) {
		auction.published = true;
		for (Lot lot : auction.lots) {
			Collections.Item item = server.collections.item(lot.collection);
			if (item != null) {
				item.auction = auction.id;
			}
		}
		auction.jid = node(auction);
		server.chat.createNode(auction.jid);
	}

	/**
	 * The chat (pubsub) node of a published auction. The chat area makes the node on the XMPP server
	 * when the auction is published; the app subscribes to it as Auction.jid.
	 */
	public String node(Auction auction) {
		return "auction_" + auction.id;
	}

	/**
	 * Ends the auction, as the live room does after its last lot (LiveRoom.hammer): a lot with a buyer
	 * (Lot.buyer) is sold at its bid and becomes its buyer's order (Orders.wonLot).
	 */
	public void finish(Auction auction) {
		auction.end = time(System.currentTimeMillis());
		for (Lot lot : auction.lots) {
			Collections.Item item = server.collections.item(lot.collection);
			Store.Account buyer = server.store.accountById(lot.buyer);
			if (item != null && buyer != null && !lot.bid.isEmpty()) {
				server.orders.wonLot(buyer, server.store.accountById(item.userid), item, lot.bid);
			}
		}
	}

	/** draft, preview (published, before its start), running (from its start until finished) or ended. */
	public String state(Auction auction) {
		if (!auction.published) {
			return DRAFT;
		}
		if (!auction.end.isEmpty()) {
			return ENDED;
		}
		return millis(auction.start) > System.currentTimeMillis() ? PREVIEW : RUNNING;
	}

	/** A new collect of the owner's, open from now until end (TIME). */
	public Collect createCollect(Store.Account owner, String name, String desc, String end) {
		Collect collect = new Collect();
		collect.id = server.store.nextId();
		collect.userid = owner.userid;
		collect.name = name;
		collect.desc = desc;
		collect.start = time(System.currentTimeMillis());
		collect.end = end;
		collects.add(0, collect);
		return collect;
	}

	/** Puts the collection into the collect at the price, or sets the price it has there. */
	public Entry submit(Collect collect, Collections.Item item, String price) {
		Entry entry = collect.entry(item.id);
		if (entry == null) {
			entry = new Entry();
			entry.collection = item.id;
			collect.entries.add(entry);
		}
		entry.price = price;
		return entry;
	}

	public static String time(long millis) {
		return new SimpleDateFormat(TIME).format(new Date(millis));
	}

	static long millis(String time) {
		try {
			return new SimpleDateFormat(TIME).parse(time).getTime();
		} catch (ParseException | NullPointerException e) {
			return 0;
		}
	}

	// Making and filling an auction.

	private JsonObject add(Call call) throws Refused {
		Store.Account user = call.user();
		String name = call.required("name", "请输入竞购场名称");
		String start = call.required("start", "请选择开始时间");
		long at = millis(start);
		if (at == 0) {
			throw new Refused("开始时间格式不对");
		}
		if (at - System.currentTimeMillis() <= LEAD_TIME) {
			throw new Refused("开始时间需在当前时间一个小时之后");
		}
		String desc = call.required("desc", "请输入简介");
		JsonObject result = new JsonObject();
		result.addProperty("id", create(user, name, desc, start).id);
		return call.ok(result);
	}

	/** The auction of the param, which the user must own. */
	private Auction own(Call call, String key) throws Refused {
		Auction auction = existing(call.param(key));
		if (!auction.userid.equals(call.user().userid)) {
			throw new Refused("这不是您的竞购场");
		}
		return auction;
	}

	private Auction existing(String id) throws Refused {
		Auction auction = auction(id);
		if (auction == null) {
			throw new Refused("竞购场不存在");
		}
		return auction;
	}

	private Auction draft(Call call, String key) throws Refused {
		Auction auction = own(call, key);
		if (auction.published) {
			throw new Refused("竞购场已发布，不能再修改");
		}
		return auction;
	}

	private JsonObject info(Call call) throws Refused {
		Auction auction = own(call, "auction_id");
		JsonObject result = new JsonObject();
		result.addProperty("name", auction.name);
		result.addProperty("start", auction.start);
		result.addProperty("desc", auction.desc);
		JsonArray lots = new JsonArray();
		for (Lot lot : auction.sorted()) {
			Collections.Item item = item(lot.collection);
			JsonObject row = new JsonObject();
			row.addProperty("order", String.valueOf(lot.order));
			row.addProperty("id", item.id);
			row.addProperty("name", item.name);
			row.addProperty("photo", item.photo());
			row.addProperty("price", item.price);
			row.addProperty("start_price", lot.startPrice);
			row.addProperty("collectId", lot.from.equals(auction.id) ? "" : lot.from);
			row.addProperty("auctionId", auction.id);
			lots.add(row);
		}
		result.add("collections", lots);
		return call.ok(result);
	}

	/** How many collections and collects the user has to take lots from. */
	private JsonObject choose(Call call) throws Refused {
		Store.Account user = call.user();
		int owned = 0;
		for (Collect collect : collects) {
			owned += collect.userid.equals(user.userid) ? 1 : 0;
		}
		JsonObject result = new JsonObject();
		result.addProperty("collection", String.valueOf(server.collections.ownedBy(user.userid).size()));
		result.addProperty("collect", String.valueOf(owned));
		return call.ok(result);
	}

	/** Start prices of the user's own collections, in a draft auction or in a collect (collect_id is either). */
	private JsonObject setPrices(Call call) throws Refused {
		Store.Account user = call.user();
		String id = call.required("collect_id", "竞购场不存在");
		String[] ids = call.required("collection_id", "请先选择藏品").split(",");
		String[] prices = call.param("price").split(",");
		if (ids.length != prices.length) {
			throw new Refused("请为每件藏品设置价格");
		}
		for (String price : prices) {
			if (amount(price) == null || amount(price).signum() <= 0) {
				throw new Refused("价格不对: " + price);
			}
		}
		List<Collections.Item> items = new ArrayList<>();
		for (String collection : ids) {
			Collections.Item item = item(collection);
			if (!item.userid.equals(user.userid)) {
				throw new Refused("只能添加自己的藏品");
			}
			items.add(item);
		}
		Collect collect = collect(id);
		if (collect != null) {
			for (int i = 0; i < items.size(); i++) {
				submit(collect, items.get(i), prices[i].trim());
			}
		} else {
			Auction auction = draft(call, "collect_id");
			for (int i = 0; i < items.size(); i++) {
				addLot(auction, items.get(i), prices[i].trim());
			}
		}
		return call.okSaying("价格已保存");
	}

	/** Of the collections, those already in a collect other than collect_id. */
	private JsonObject inOtherCollect(Call call) throws Refused {
		return clashing(call, collection -> collects.stream()
				.anyMatch(collect -> !collect.id.equals(call.param("collect_id")) && collect.entry(collection) != null));
	}

	/** Of the collections, those already lots of an auction, other than auction_id, that has not ended. */
	private JsonObject inOtherAuction(Call call) throws Refused {
		return clashing(call, collection -> auctions.stream()
				.anyMatch(auction -> !auction.id.equals(call.param("auction_id")) && auction.lot(collection) != null
						&& !ENDED.equals(state(auction))));
	}

	/** {"id": those of the collections in collection_id that clash}, for the logged-in user. */
	private JsonObject clashing(Call call, Predicate<String> clashes) throws Refused {
		call.user();
		List<String> clashing = new ArrayList<>();
		for (String collection : call.param("collection_id").split(",")) {
			if (clashes.test(collection)) {
				clashing.add(collection);
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("id", String.join(",", clashing));
		return call.ok(result);
	}

	/**
	 * Publishes the draft with exactly the lots sent, in the order sent: each collection_id taken from
	 * its collect (the auction's own id for the owner's library, at the start price set for the draft).
	 */
	private JsonObject publish(Call call) throws Refused {
		Auction auction = draft(call, "auction_id");
		String[] from = call.param("collect").split(",");
		String[] ids = call.required("collection_id", "请先选择藏品,再发布").split(",");
		if (from.length != ids.length) {
			throw new Refused("拍品与来源不对应");
		}
		if (millis(auction.start) <= System.currentTimeMillis()) {
			throw new Refused("开始时间已过，不能发布");
		}
		List<Lot> lots = new ArrayList<>();
		for (int i = 0; i < ids.length; i++) {
			Collections.Item item = item(ids[i].trim());
			Lot lot = new Lot();
			lot.collection = item.id;
			lot.from = from[i].trim();
			lot.order = i + 1;
			if (lot.from.equals(auction.id)) {
				Lot drafted = auction.lot(item.id);
				if (!item.userid.equals(auction.userid)) {
					throw new Refused("只能添加自己的藏品");
				}
				lot.startPrice = drafted != null ? drafted.startPrice : item.price;
			} else {
				Collect collect = collect(lot.from);
				if (collect == null || !collect.userid.equals(auction.userid) || collect.entry(item.id) == null) {
					throw new Refused("藏品" + item.name + "不在您的征集中");
				}
				lot.startPrice = collect.entry(item.id).price;
			}
			lots.add(lot);
		}
		auction.lots.clear();
		auction.lots.addAll(lots);
		publish(auction);
		return call.okSaying("发布成功");
	}

	/** The draft's lots in the order given (collection_id and order, both csv). */
	private JsonObject sort(Call call) throws Refused {
		Auction auction = draft(call, "auction_id");
		String[] ids = call.param("collection_id").split(",");
		String[] orders = call.param("order").split(",");
		if (ids.length != orders.length) {
			throw new Refused("排序不对");
		}
		for (int i = 0; i < ids.length; i++) {
			Lot lot = auction.lot(ids[i].trim());
			int order = Integer.parseInt(orders[i].trim());
			if (lot != null) {
				lot.order = order;
			}
		}
		return call.okSaying("排序已保存");
	}

	// The lists: previews (AuctionPreviewList of Collect rows) and running ones (Auction rows).

	private JsonObject previewsMine(Call call) throws Refused {
		String me = call.user().userid;
		return previews(call, a -> a.userid.equals(me) && (DRAFT.equals(state(a)) || PREVIEW.equals(state(a))));
	}

	private JsonObject previewsJoined(Call call) throws Refused {
		String me = call.user().userid;
		return previews(call, a -> a.joined.contains(me) && PREVIEW.equals(state(a)));
	}

	/** Previews (and the user's own drafts), as the app's Collect reads them: flag "0" for a draft. */
	private JsonObject previews(Call call, Predicate<Auction> which) {
		List<JsonObject> rows = new ArrayList<>();
		for (Auction auction : auctions) {
			if (which.test(auction)) {
				rows.add(previewRow(auction));
			}
		}
		return call.ok(call.paged("list", rows, 10));
	}

	/** A preview (or its owner's draft) as the app's Collect reads it: flag "0" for a draft. */
	JsonObject previewRow(Auction auction) {
		JsonObject row = new JsonObject();
		row.addProperty("id", auction.id);
		row.addProperty("name", auction.name);
		row.addProperty("photo", photo(auction));
		row.addProperty("start", auction.start);
		row.addProperty("end", auction.end);
		row.addProperty("count", String.valueOf(auction.lots.size()));
		row.addProperty("people", String.valueOf(auction.joined.size()));
		row.addProperty("flag", auction.published ? "1" : "0");
		return row;
	}

	private JsonObject runningMine(Call call) throws Refused {
		String me = call.user().userid;
		return running(call, a -> a.userid.equals(me));
	}

	private JsonObject runningJoined(Call call) throws Refused {
		String me = call.user().userid;
		return running(call, a -> a.joined.contains(me));
	}

	private JsonObject running(Call call, Predicate<Auction> which) {
		List<JsonObject> rows = new ArrayList<>();
		for (Auction auction : auctions) {
			if (RUNNING.equals(state(auction)) && which.test(auction)) {
				rows.add(row(auction));
			}
		}
		return call.ok(call.paged("list", rows, 10));
	}

	/** An auction as the app's Auction reads it. */
	private JsonObject row(Auction auction) {
		JsonObject row = new JsonObject();
		row.addProperty("id", auction.id);
		row.addProperty("name", auction.name);
		row.addProperty("jid", auction.jid);
		row.addProperty("photo", photo(auction));
		row.addProperty("start", auction.start);
		row.addProperty("sort", "");
		return row;
	}

	// One auction's lots, a proxy bid, one lot.

	/** A published auction's lots (AuctionAuctionList), with the previous and next of those not ended. */
	private JsonObject lots(Call call) throws Refused {
		Auction auction = existing(call.param("auction_id"));
		if (!auction.published) {
			throw new Refused("竞购场尚未发布");
		}
		return call.ok(lotList(auction, call.userOrNull(), a -> a.published && a.end.isEmpty()));
	}

	private JsonObject endedLots(Call call) throws Refused {
		Auction auction = existing(call.param("auction_id"));
		if (!ENDED.equals(state(auction))) {
			throw new Refused("竞购尚未结束");
		}
		return call.ok(lotList(auction, call.userOrNull(), a -> ENDED.equals(state(a))));
	}

	/** before/next: the auctions of the same kind just before and after it by start time, "-1" for none. */
	JsonObject lotList(Auction auction, Store.Account user, Predicate<Auction> kind) throws Refused {
		List<Auction> family = new ArrayList<>();
		for (Auction other : auctions) {
			if (kind.test(other)) {
				family.add(other);
			}
		}
		family.sort(Comparator.comparingLong((Auction a) -> millis(a.start)).thenComparing(a -> Long.parseLong(a.id)));
		int at = family.indexOf(auction);
		JsonObject result = new JsonObject();
		result.addProperty("id", auction.id);
		result.addProperty("name", auction.name);
		result.addProperty("start", auction.start);
		result.addProperty("end", auction.end);
		result.addProperty("desc", auction.desc);
		result.addProperty("before", at > 0 ? family.get(at - 1).id : "-1");
		result.addProperty("next", at >= 0 && at < family.size() - 1 ? family.get(at + 1).id : "-1");
		boolean ended = ENDED.equals(state(auction));
		JsonArray list = new JsonArray();
		for (Lot lot : auction.sorted()) {
			Collections.Item item = item(lot.collection);
			JsonObject row = new JsonObject();
			row.addProperty("id", item.id);
			row.addProperty("photo", item.photo());
			row.addProperty("name", item.name);
			row.addProperty("bid", bid(auction, lot));
			row.addProperty("value", item.price);
			String depute = user == null ? null : lot.deputes.get(user.userid);
			row.addProperty("depute", depute == null ? "" : depute);
			row.addProperty("state", ended ? (lot.buyer.isEmpty() ? UNSOLD : SOLD) : "");
			row.addProperty("state_image", "");
			list.add(row);
		}
		result.add("list", list);
		return result;
	}

	/** A proxy bid: the highest price the user lets the room bid for them on the lot; needs a paddle. */
	private JsonObject delegate(Call call) throws Refused {
		Store.Account user = call.user();
		if (user.paddle == null || user.paddle.isEmpty()) {
			throw new Refused("请先购买竞购牌");
		}
		Auction auction = existing(call.param("auction_id"));
		String state = state(auction);
		if (!PREVIEW.equals(state) && !RUNNING.equals(state)) {
			throw new Refused(ENDED.equals(state) ? "竞购已结束" : "竞购场尚未发布");
		}
		Lot lot = auction.lot(call.param("collection_id"));
		if (lot == null) {
			throw new Refused("拍品不存在");
		}
		BigDecimal price = amount(call.param("price"));
		if (price == null) {
			throw new Refused("请输入委托价");
		}
		if (price.compareTo(amount(lot.startPrice)) < 0) {
			throw new Refused("委托价不能低于起拍价¥" + lot.startPrice);
		}
		if (!lot.bid.isEmpty() && price.compareTo(amount(lot.bid)) <= 0) {
			throw new Refused("委托价需高于当前价¥" + lot.bid);
		}
		lot.deputes.put(user.userid, price.toPlainString());
		auction.joined.add(user.userid);
		return call.okSaying("委托出价成功");
	}

	/** One lot (AuctionCollectionInfo): the lots before and after it, its photos, the auction's lots. */
	private JsonObject lotInfo(Call call) throws Refused {
		Auction auction = existing(call.param("auction_id"));
		Lot lot = auction.lot(call.param("collection_id"));
		if (lot == null) {
			throw new Refused("拍品不存在");
		}
		Collections.Item item = item(lot.collection);
		List<Lot> sorted = auction.sorted();
		int at = sorted.indexOf(lot);
		JsonObject result = new JsonObject();
		result.addProperty("id", item.id);
		result.addProperty("before", at > 0 ? sorted.get(at - 1).collection : "-1");
		result.addProperty("next", at < sorted.size() - 1 ? sorted.get(at + 1).collection : "-1");
		result.addProperty("photo", item.photo());
		result.addProperty("name", item.name);
		result.addProperty("bid", bid(auction, lot));
		result.addProperty("value", item.price);
		String complete = "";
		if (ENDED.equals(state(auction))) {
			complete = lot.buyer.isEmpty() ? UNSOLD : SOLD + " ¥" + lot.bid;
		}
		result.addProperty("complete", complete);
		result.addProperty("desc", item.desc);
		// The lot's own answer is the page a share links to.
		result.addProperty("url", "http://server.example/api/v1.2.1/auction_collection_info.php?auction_id="
				+ auction.id + "&collection_id=" + item.id);
		JsonArray photos = new JsonArray();
		for (String photo : item.photos) {
			JsonObject image = new JsonObject();
			image.addProperty("photo", photo);
			image.addProperty("state", "0");
			image.addProperty("collection", item.id);
			photos.add(image);
		}
		result.add("photos", photos);
		JsonArray others = new JsonArray();
		for (Lot other : sorted) {
			Collections.Item otherItem = item(other.collection);
			JsonObject row = new JsonObject();
			row.addProperty("id", otherItem.id);
			row.addProperty("photo", otherItem.photo());
			row.addProperty("sort", String.valueOf(other.order));
			others.add(row);
		}
		result.add("collections", others);
		return call.ok(result);
	}

	// Ended auctions.

	/** Ended auctions, the last ended first; the app reads total and list beside status (no result). */
	private JsonObject ended(Call call) {
		List<Auction> ended = new ArrayList<>();
		for (Auction auction : auctions) {
			if (ENDED.equals(state(auction))) {
				ended.add(auction);
			}
		}
		ended.sort(Comparator.comparing((Auction a) -> a.end).thenComparing(a -> Long.parseLong(a.id)).reversed());
		List<JsonObject> rows = new ArrayList<>();
		for (Auction auction : ended) {
			int sold = 0;
			for (Lot lot : auction.lots) {
				sold += lot.buyer.isEmpty() ? 0 : 1;
			}
			JsonObject row = new JsonObject();
			row.addProperty("id", auction.id);
			row.addProperty("name", auction.name);
			row.addProperty("photo", photo(auction));
			row.addProperty("total", String.valueOf(auction.lots.size()));
			row.addProperty("count", String.valueOf(sold));
			rows.add(row);
		}
		JsonObject answer = call.ok();
		for (Map.Entry<String, JsonElement> field : call.paged("list", rows, 10).entrySet()) {
			answer.add(field.getKey(), field.getValue());
		}
		return answer;
	}

	// Collects.

	private JsonObject collectsMine(Call call) throws Refused {
		String me = call.user().userid;
		return collectList(call, c -> c.userid.equals(me));
	}

	/** The collect's collections, an array (parsed by hand): price is the estimate, start_price its price here. */
	private JsonObject collectEntries(Call call) throws Refused {
		call.user();
		Collect collect = collect(call.param("collect_id"));
		if (collect == null) {
			throw new Refused("征集不存在");
		}
		JsonArray rows = new JsonArray();
		for (Entry entry : collect.entries) {
			Collections.Item item = item(entry.collection);
			JsonObject row = new JsonObject();
			row.addProperty("id", item.id);
			row.addProperty("name", item.name);
			row.addProperty("photo", item.photo());
			row.addProperty("price", item.price);
			row.addProperty("focus", String.valueOf(item.followers.size()));
			row.addProperty("start_price", entry.price);
			rows.add(row);
		}
		return call.ok(rows);
	}

	/** A new collect of the user's, open from now until end, which must be later than now. */
	private JsonObject addCollect(Call call) throws Refused {
		Store.Account user = call.user();
		String name = call.required("name", "请输入征集名称");
		String end = call.required("end", "请选择结束时间");
		long at = millis(end);
		if (at == 0) {
			throw new Refused("结束时间格式不对");
		}
		if (at <= System.currentTimeMillis()) {
			throw new Refused("结束时间须晚于当前时间");
		}
		String desc = call.required("desc", "请输入简介");
		JsonObject result = new JsonObject();
		result.addProperty("id", createCollect(user, name, desc, end).id);
		return call.okSaying(result, "征集已发布");
	}

	/** Open collects of others that the user has put a collection into. */
	private JsonObject collectsJoined(Call call) throws Refused {
		String me = call.user().userid;
		return collectList(call, c -> !c.userid.equals(me) && people(c).contains(me) && open(c));
	}

	/** All open collects. */
	private JsonObject collectsOpen(Call call) {
		return collectList(call, this::open);
	}

	private boolean open(Collect collect) {
		return millis(collect.end) > System.currentTimeMillis();
	}

	/** The userids of those who put collections into the collect. */
	private Set<String> people(Collect collect) {
		Set<String> people = new LinkedHashSet<>();
		for (Entry entry : collect.entries) {
			Collections.Item item = server.collections.item(entry.collection);
			if (item != null) {
				people.add(item.userid);
			}
		}
		return people;
	}

	/** The collects, as the app's Collect reads them, in a CollectList page. */
	private JsonObject collectList(Call call, Predicate<Collect> which) {
		List<JsonObject> rows = new ArrayList<>();
		for (Collect collect : collects) {
			if (which.test(collect)) {
				rows.add(collectRow(collect));
			}
		}
		return call.ok(call.paged("collects", rows, 10));
	}

	/** A collect as the app's Collect reads it. */
	JsonObject collectRow(Collect collect) {
		Collections.Item first = collect.entries.isEmpty() ? null
				: server.collections.item(collect.entries.get(0).collection);
		JsonObject row = new JsonObject();
		row.addProperty("id", collect.id);
		row.addProperty("name", collect.name);
		row.addProperty("photo", first == null ? "" : first.photo());
		row.addProperty("start", collect.start);
		row.addProperty("end", collect.end);
		row.addProperty("count", String.valueOf(collect.entries.size()));
		row.addProperty("people", String.valueOf(people(collect).size()));
		row.addProperty("flag", "1");
		return row;
	}

	/** One collect (CollectInfo): its collections as CollectCollection rows, how many and from how many people. */
	private JsonObject collectInfo(Call call) throws Refused {
		Collect collect = collect(call.param("collect_id"));
		if (collect == null) {
			throw new Refused("征集不存在");
		}
		JsonObject result = new JsonObject();
		result.addProperty("name", collect.name);
		result.addProperty("end", collect.end);
		result.addProperty("desc", collect.desc);
		result.addProperty("owners", String.valueOf(people(collect).size()));
		result.addProperty("number", String.valueOf(collect.entries.size()));
		JsonArray rows = new JsonArray();
		for (int i = 0; i < collect.entries.size(); i++) {
			Entry entry = collect.entries.get(i);
			Collections.Item item = item(entry.collection);
			JsonObject row = new JsonObject();
			row.addProperty("order", String.valueOf(i + 1));
			row.addProperty("id", item.id);
			row.addProperty("name", item.name);
			row.addProperty("photo", item.photo());
			row.addProperty("price", item.price);
			row.addProperty("start_price", entry.price);
			row.addProperty("collectId", collect.id);
			row.addProperty("auctionId", "");
			rows.add(row);
		}
		result.add("collections", rows);
		return call.ok(result);
	}

	/**
	 * Prices for a collect (an auction's draft goes on to setPrices): the user puts in their own
	 * collections while it is open. The app sends back the collections already in it too; those of
	 * others keep their price unless the user owns the collect.
	 */
	private JsonObject submitPrices(Call call) throws Refused {
		Collect collect = collect(call.param("collect_id"));
		if (collect == null) {
			return setPrices(call);
		}
		Store.Account user = call.user();
		if (!open(collect)) {
			throw new Refused("征集已结束");
		}
		String[] ids = call.required("collection_id", "请先选择藏品").split(",");
		String[] prices = call.param("price").split(",");
		if (ids.length != prices.length) {
			throw new Refused("请为每件藏品设置价格");
		}
		List<Collections.Item> items = new ArrayList<>();
		for (int i = 0; i < ids.length; i++) {
			BigDecimal price = amount(prices[i]);
			if (price == null || price.signum() <= 0) {
				throw new Refused("价格不对: " + prices[i]);
			}
			Collections.Item item = item(ids[i].trim());
			if (!item.userid.equals(user.userid) && collect.entry(item.id) == null) {
				throw new Refused("只能添加自己的藏品");
			}
			items.add(item);
		}
		for (int i = 0; i < items.size(); i++) {
			Collections.Item item = items.get(i);
			if (item.userid.equals(user.userid) || collect.userid.equals(user.userid)) {
				submit(collect, item, prices[i].trim());
			}
		}
		return call.okSaying("价格已保存");
	}

	// Helpers.

	private Collections.Item item(String id) throws Refused {
		Collections.Item item = server.collections.item(id);
		if (item == null) {
			throw new Refused("藏品不存在");
		}
		return item;
	}

	/** The price a lot shows: its highest bid, or its start price until one comes; once ended, what it sold for. */
	private String bid(Auction auction, Lot lot) {
		return lot.bid.isEmpty() && !ENDED.equals(state(auction)) ? lot.startPrice : lot.bid;
	}

	/** The first lot's photo, or "". */
	private String photo(Auction auction) {
		List<Lot> sorted = auction.sorted();
		Collections.Item item = sorted.isEmpty() ? null : server.collections.item(sorted.get(0).collection);
		return item == null ? "" : item.photo();
	}

	private static BigDecimal amount(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
	}
}

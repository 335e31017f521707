/*
 * Part of the stand-in for the app's backend (see BackendServer): collections (藏品). Their photos, the
 * categories and each category's fields, the home feed, my collections and those I follow, the detail,
 * editing, deleting and following. Other areas read the stored rows through item(id) and ownedBy(userid).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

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
		/** Set by the area that sells it at its fixed price: the detail's buy button then greys out. */
		public boolean sold;

		/** The first photo's URL, or "". */
		public String photo() {
			return photos.isEmpty() ? "" : photos.get(0);
		}
	}

	/** A category (form) of collections and the fields its collections are described by. */
	public static class Category {
		public final String form_id;
		public final String name;
		final transient List<JsonObject> fields = new ArrayList<>();

		Category(String form_id, String name) {
			this.form_id = form_id;
			this.name = name;
		}

		/** A field as the app's CategoryFieldEntity reads it; options are comma-separated. */
		Category field(String name, String desc, String type, String style, String option, String unit) {
			JsonObject field = new JsonObject();
			field.addProperty("field_name", name);
			field.addProperty("field_desc", desc);
			field.addProperty("type", type);
			field.addProperty("style", style);
			field.addProperty("option", option);
			field.addProperty("unit", unit);
			field.addProperty("value", "");
			fields.add(field);
			return this;
		}
	}

	/** An uploaded photo, as the app's UploadPhoto reads it. */
	public static class Photo {
		public String id;
		public String photo;
		/** The uploader. */
		public transient String userid;
	}

	private static final String TIMES = "新石器,商周,秦汉,魏晋,隋唐,宋,元,明,清,民国,现代";

	private final BackendServer server;
	private final Store store;
	/** All collections, newest first. */
	public final List<Item> items = new ArrayList<>();
	public final List<Category> categories = new ArrayList<>();
	/** Uploaded photos by id. */
	public final Map<String, Photo> photos = new HashMap<>();
	/** The circles a collection was posted to, as the app's Circle reads them; the circles area sets this. */
	public Function<Item, List<?>> circlesOf = item -> new ArrayList<>();

	Collections(BackendServer server) {
		this.server = server;
		this.store = server.store;
		categories.add(new Category("1", "瓷器")
				.field("times", "年代", "radio", "3", TIMES, "")
				.field("height", "高度", "text", "", "", "cm")
				.field("diameter", "直径", "text", "", "", "cm")
				.field("inscription", "款识", "radio", "2", "有,无", "")
				.field("repaired", "是否修复", "radio", "1", "", ""));
		categories.add(new Category("2", "书画")
				.field("times", "年代", "radio", "3", TIMES, "")
				.field("length", "长度", "text", "", "", "cm")
				.field("width", "宽度", "text", "", "", "cm")
				.field("author", "作者", "text", "", "", "")
				.field("mounting", "形制", "radio", "3", "立轴,手卷,册页,镜心,扇面", ""));
		categories.add(new Category("3", "玉器")
				.field("times", "年代", "radio", "3", TIMES, "")
				.field("material", "材质", "radio", "3", "和田玉,翡翠,岫玉,独山玉,蓝田玉", "")
				.field("length", "长度", "text", "", "", "cm")
				.field("width", "宽度", "text", "", "", "cm")
				.field("height", "高度", "text", "", "", "cm")
				.field("weights", "重量", "text", "", "", "g"));
		categories.add(new Category("4", "钱币")
				.field("times", "年代", "radio", "3", TIMES, "")
				.field("diameter", "直径", "text", "", "", "mm")
				.field("weights", "重量", "text", "", "", "g")
				.field("appearance", "品相", "radio", "3", "美品,上品,中品,下品", ""));
		server.on("home", this::home);
		server.on("my_collection", this::myCollection);
		server.on("my_focus_collection", this::myFocusCollection);
		server.on("collection_photo_upload", this::photoUpload);
		server.on("collection_add", this::add);
		server.on("collection_info", this::info);
		server.on("collection_category", this::category);
		server.on("collection_category_fields", this::categoryFields);
		server.on("collection_info_preview", this::infoPreview);
		server.on("collection_info_modify", this::modify);
		server.on("collection_delete", this::delete);
		server.on("collection_focus", this::focus);
		server.on("focus_user_list", this::focusUserList);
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

	/** The collections the user follows, newest first. */
	public List<Item> followedBy(String userid) {
		List<Item> followed = new ArrayList<>();
		for (Item item : items) {
			if (item.followers.contains(userid)) {
				followed.add(item);
			}
		}
		return followed;
	}

	/** The collection as a row of the app's lists (its Collection entity). */
	public JsonObject row(Item item) {
		JsonObject row = new JsonObject();
		row.addProperty("id", item.id);
		row.addProperty("name", item.name);
		row.addProperty("img", item.photo());
		row.addProperty("photo", item.photo());
		row.addProperty("price", item.price);
		row.addProperty("focus", String.valueOf(item.followers.size()));
		row.addProperty("fixed_price", item.fixed_price);
		return row;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private Store.Account owner(Item item) {
		Store.Account owner = store.accountById(item.userid);
		return owner == null ? new Store.Account() : owner;
	}

	private Item existing(String id) throws Refused {
		Item item = item(id);
		if (item == null) {
			throw new Refused("该藏品不存在");
		}
		return item;
	}

	private Item own(Call call, String id) throws Refused {
		Store.Account user = call.user();
		Item item = existing(id);
		if (!item.userid.equals(user.userid)) {
			throw new Refused("只能修改自己的藏品");
		}
		return item;
	}

	private JsonObject list(Call call, List<Item> rows, int size) {
		JsonArray list = new JsonArray();
		for (Item item : call.page(rows, size)) {
			list.add(row(item));
		}
		JsonObject result = new JsonObject();
		result.addProperty("total", String.valueOf(rows.size()));
		result.add("list", list);
		return call.ok(result);
	}

	/** Everyone's collections, newest first; a lot of an auction is a row of type "1". */
	private JsonObject home(Call call) {
		JsonArray list = new JsonArray();
		for (Item item : call.page(items, 20)) {
			Store.Account owner = owner(item);
			JsonObject row = new JsonObject();
			row.addProperty("id", item.id);
			row.addProperty("user", item.userid);
			row.addProperty("nickname", owner.nick);
			row.addProperty("avatar", owner.photo);
			row.addProperty("title", item.name);
			row.addProperty("createdate", item.createdate);
			row.addProperty("attribute", item.category);
			row.addProperty("type", item.auction.isEmpty() ? "0" : "1");
			row.addProperty("summary", item.desc);
			row.addProperty("photo", String.join(",", item.photos));
			row.addProperty("auction", item.auction);
			list.add(row);
		}
		JsonObject result = new JsonObject();
		result.addProperty("total", String.valueOf(items.size()));
		result.add("list", list);
		return call.ok(result);
	}

	/** The user's own collections; none at all is refused, which the page shows as its empty view. */
	private JsonObject myCollection(Call call) throws Refused {
		List<Item> owned = ownedBy(call.user().userid);
		if (owned.isEmpty()) {
			throw new Refused("暂无藏品");
		}
		return list(call, owned, 10);
	}

	private JsonObject myFocusCollection(Call call) throws Refused {
		List<Item> followed = followedBy(call.user().userid);
		if (followed.isEmpty()) {
			throw new Refused("暂无关注的藏品");
		}
		return list(call, followed, 10);
	}

	/** Keeps an uploaded photo (its bytes are in the store's files) and answers its id and URL. */
	private JsonObject photoUpload(Call call) throws Refused {
		Store.Account user = call.user();
		Photo photo = new Photo();
		photo.photo = call.required("file", "请选择图片");
		photo.id = store.nextId();
		photo.userid = user.userid;
		photos.put(photo.id, photo);
		return call.ok(photo);
	}

	private JsonObject add(Call call) throws Refused {
		Store.Account user = call.user();
		Item item = new Item();
		item.userid = user.userid;
		fill(call, item);
		item.id = store.nextId();
		item.createdate = now();
		items.add(0, item);
		JsonObject result = new JsonObject();
		result.addProperty("collection_id", item.id);
		return call.okSaying(result, "上传成功");
	}

	/** Sets the item from collection_add's or collection_info_modify's params; refused when one is wrong. */
	private void fill(Call call, Item item) throws Refused {
		String name = call.required("name", "请输入藏品名称");
		String price = call.required("price", "请输入藏品预估价");
		List<Photo> chosen = new ArrayList<>();
		for (String id : call.required("photos", "请至少添加1张藏品图片").split(",")) {
			Photo photo = photos.get(id.trim());
			if (photo == null || !photo.userid.equals(item.userid)) {
				throw new Refused("图片不存在");
			}
			chosen.add(photo);
		}
		Map<String, String> info = new LinkedHashMap<>();
		try {
			JsonElement parsed = JsonParser.parseString(call.param("info").isEmpty() ? "{}" : call.param("info"));
			for (Map.Entry<String, JsonElement> field : parsed.getAsJsonObject().entrySet()) {
				info.put(field.getKey(), field.getValue().getAsString());
			}
		} catch (RuntimeException e) {
			throw new Refused("藏品信息格式错误");
		}
		item.name = name;
		item.price = price;
		item.fixed_price = call.param("fixed_price");
		item.form_id = call.param("form_id");
		item.category = call.param("category");
		item.desc = call.param("desc");
		item.info.clear();
		item.info.putAll(info);
		item.photoIds.clear();
		item.photos.clear();
		for (Photo photo : chosen) {
			item.photoIds.add(photo.id);
			item.photos.add(photo.photo);
		}
	}

	/** The detail: as the app's CollectionInfo reads it, with has_focus for the asking user. */
	private JsonObject info(Call call) throws Refused {
		Item item = existing(call.required("id", "缺少藏品ID"));
		Store.Account owner = owner(item);
		Store.Account user = call.userOrNull();
		JsonObject result = new JsonObject();
		result.addProperty("collection_id", item.id);
		result.addProperty("name", item.name);
		result.addProperty("photo", item.photo());
		result.addProperty("price", item.price);
		result.addProperty("fixed_price", item.fixed_price);
		result.addProperty("is_fixed_price", item.sold || !item.auction.isEmpty() ? "0" : "1");
		result.addProperty("desc", item.desc);
		JsonArray images = new JsonArray();
		for (String url : item.photos) {
			JsonObject image = new JsonObject();
			image.addProperty("photo", url);
			image.addProperty("collection", item.id);
			images.add(image);
		}
		result.add("images", images);
		result.addProperty("focus", String.valueOf(item.followers.size()));
		JsonArray followers = new JsonArray();
		for (String userid : item.followers) {
			Store.Account follower = store.accountById(userid);
			JsonObject row = new JsonObject();
			row.addProperty("avatar", follower.photo);
			row.addProperty("userid", follower.userid);
			row.addProperty("user_name", follower.nick);
			followers.add(row);
		}
		result.add("focus_users", followers);
		result.add("circles", server.gson.toJsonTree(circlesOf.apply(item)));
		result.addProperty("has_focus", user != null && item.followers.contains(user.userid) ? "1" : "0");
		result.addProperty("owner", item.userid);
		result.addProperty("owner_name", owner.nick);
		result.addProperty("phone", owner.phone);
		result.addProperty("url", "http://server.example/share/collection.php?id=" + item.id);
		return call.ok(result);
	}

	/** The categories whose name holds the keyword (all for none); none is refused, with a message the screens show. */
	private JsonObject category(Call call) throws Refused {
		JsonArray list = new JsonArray();
		for (Category category : categories) {
			if (category.name.contains(call.param("keyword"))) {
				list.add(server.gson.toJsonTree(category));
			}
		}
		if (list.size() == 0) {
			throw new Refused("没有找到相关类别");
		}
		JsonObject result = new JsonObject();
		result.add("list", list);
		return call.ok(result);
	}

	private JsonObject categoryFields(Call call) throws Refused {
		String formId = call.required("form_id", "请选择类别");
		for (Category category : categories) {
			if (category.form_id.equals(formId)) {
				JsonArray list = new JsonArray();
				category.fields.forEach(field -> list.add(field.deepCopy()));
				JsonObject result = new JsonObject();
				result.add("list", list);
				return call.ok(result);
			}
		}
		throw new Refused("该类别不存在");
	}

	/** My collection as the editor reads it (CollectionInfoPreview), its photos with their ids. */
	private JsonObject infoPreview(Call call) throws Refused {
		Item item = own(call, call.param("id"));
		JsonObject result = new JsonObject();
		result.addProperty("name", item.name);
		result.addProperty("price", item.price);
		result.addProperty("category", item.category);
		result.addProperty("desc", item.desc);
		result.addProperty("form_id", item.form_id);
		result.addProperty("fixed_price", item.fixed_price);
		JsonArray list = new JsonArray();
		for (String id : item.photoIds) {
			list.add(server.gson.toJsonTree(photos.get(id)));
		}
		result.add("photos", list);
		result.add("info", server.gson.toJsonTree(item.info));
		return call.ok(result);
	}

	private JsonObject modify(Call call) throws Refused {
		Item item = own(call, call.param("collection_id"));
		fill(call, item);
		return call.okSaying(new JsonObject(), "修改成功");
	}

	private JsonObject delete(Call call) throws Refused {
		Item item = own(call, call.param("id"));
		if (!item.auction.isEmpty()) {
			throw new Refused("拍卖中的藏品不能删除");
		}
		items.remove(item);
		return call.okSaying("删除成功");
	}

	/** action "1" follows, "2" unfollows. */
	private JsonObject focus(Call call) throws Refused {
		Store.Account user = call.user();
		Item item = existing(call.required("collection_id", "缺少藏品ID"));
		if ("2".equals(call.param("action"))) {
			item.followers.remove(user.userid);
			return call.okSaying("已取消关注");
		}
		if (item.userid.equals(user.userid)) {
			throw new Refused("不能关注自己的藏品");
		}
		if (!item.followers.contains(user.userid)) {
			item.followers.add(user.userid);
		}
		return call.okSaying("关注成功");
	}

	/** The followers (result is an array); friend "1" once the asking user sent them a request. */
	private JsonObject focusUserList(Call call) throws Refused {
		Item item = existing(call.required("id", "缺少藏品ID"));
		Store.Account user = call.userOrNull();
		JsonArray result = new JsonArray();
		for (String userid : item.followers) {
			Store.Account follower = store.accountById(userid);
			JsonObject row = new JsonObject();
			row.addProperty("userid", follower.userid);
			row.addProperty("name", follower.nick);
			row.addProperty("photo", follower.photo);
			row.addProperty("friend", user != null && server.social.askedOrFriends(user.userid, userid) ? "1" : "0");
			result.add(row);
		}
		JsonObject answer = call.ok();
		answer.add("result", result);
		return answer;
	}
}

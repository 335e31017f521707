/*
 * Part of the stand-in for the app's backend (see BackendServer): friends, friend requests, circles (藏圈,
 * group chats on a pubsub node each) and the chat histories. Friends are made by a request one user sends
 * and the other accepts; a remark name is kept per side. A circle is made by its owner from chosen friends;
 * its node is named here and made on the chat server (Chat) when the circle is created, and its history is
 * what Chat heard published there. One-to-one history and the message list come from the chat server's own
 * archive (prosody's mod_mam in SQLite), read with sqlite-jdbc.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import calberia.cms.tool.Util;

import org.sqlite.SQLiteConfig;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class Social {

	/** A friend request; state "0" waiting, "1" accepted. */
	public static class Request {
		public String from;
		public String to;
		public String state = "0";
	}

	/** A circle; members hold the owner first, then the others in the order they joined. */
	public static class Circle {
		public String id;
		public String name;
		public String photo = "";
		public String owner;
		public String node;
		public final List<String> members = new ArrayList<>();
	}

	private final BackendServer server;
	private final Store store;
	/** Each user's friends by userid, with the remark name the user gave them ("" for none). */
	public final Map<String, Map<String, String>> friends = new LinkedHashMap<>();
	/** Friend requests, oldest first. */
	public final List<Request> requests = new ArrayList<>();
	/** Circles, oldest first. */
	public final List<Circle> circles = new ArrayList<>();
	/** Per user, per friend's phone: the archive time (s) of the last message the user saw in that chat. */
	public final Map<String, Map<String, Long>> readUntil = new LinkedHashMap<>();
	/** prosody's archive (stubs/xmpp/prosody.cfg.lua), as start.sh lays it out. */
	static final Path ARCHIVE = Paths.get("target/xmpp/data/prosody.sqlite");

	Social(BackendServer server) {
		this.server = server;
		this.store = server.store;
		server.on("friend_list_all", this::friendListAll);
		server.on("friend_mine", this::friendMine);
		server.on("friend_add", this::friendAdd);
		server.on("friend_info", this::friendInfo);
		server.on("friend_delete", this::friendDelete);
		server.on("friend_comment_modify", this::friendCommentModify);
		server.on("friend_new", this::friendNew);
		server.on("friend_add_agree", this::friendAddAgree);
		server.on("find_friend", this::findFriend);
		server.on("circle_mine", this::circleMine);
		server.on("circle_participate", this::circleParticipate);
		server.on("circle_add", this::circleAdd);
		server.on("circle_info", this::circleInfo);
		server.on("circle_friend_quit", this::circleFriendQuit);
		server.on("circle_invite_friend", this::circleInviteFriend);
		server.on("circle_edit", this::circleEdit);
		server.on("circle_delete", this::circleDelete);
		server.on("circle_avatar", this::circleAvatar);
		server.on("circle_history_message", this::circleHistoryMessage);
		server.on("single_history_message", this::singleHistoryMessage);
		server.on("message_list", this::messageList);
	}

	// ---------------------------------------------------------------- friends

	/** The user's friends (userid to remark), made on first use. */
	public Map<String, String> friendsOf(String userid) {
		return friends.computeIfAbsent(userid, key -> new LinkedHashMap<>());
	}

	public boolean areFriends(String userid, String other) {
		return friendsOf(userid).containsKey(other);
	}

	/** Makes the two users friends of each other. */
	public void befriend(String userid, String other) {
		friendsOf(userid).putIfAbsent(other, "");
		friendsOf(other).putIfAbsent(userid, "");
	}

	/** The name the viewer sees for the account: the viewer's remark for it, or its nick. */
	String nameFor(Store.Account viewer, Store.Account account) {
		String remark = viewer == null ? null : friendsOf(viewer.userid).get(account.userid);
		return remark == null || remark.isEmpty() ? account.nick : remark;
	}

	private Store.Account other(String userid) throws Refused {
		Store.Account account = store.accountById(userid);
		if (account == null) {
			throw new Refused("该用户不存在");
		}
		return account;
	}

	/** friend_list_all.php: the phone book's numbers that belong to users, under the phone book's names. */
	private JsonObject friendListAll(Call call) throws Refused {
		Store.Account user = call.user();
		JsonArray list = new JsonArray();
		List<String> seen = new ArrayList<>();
		for (JsonElement element : JsonParser.parseString(call.required("contacts", "通讯录为空")).getAsJsonArray()) {
			JsonObject contact = element.getAsJsonObject();
			String phone = contact.has("phone") ? contact.get("phone").getAsString() : "";
			Store.Account account = phone.isEmpty() ? null : store.account(phone);
			if (account == null || account == user || !account.phone.equals(phone) || seen.contains(phone)) {
				continue;
			}
			seen.add(phone);
			String name = contact.has("name") ? contact.get("name").getAsString() : "";
			JsonObject row = new JsonObject();
			row.addProperty("user_id", account.userid);
			row.addProperty("name", name.isEmpty() ? account.nick : name);
			row.addProperty("phone", account.phone);
			list.add(row);
		}
		JsonObject answer = call.ok();
		answer.add("list", list);
		return answer;
	}

	/** friend_mine.php: the user's friends, in the whole envelope's "list". */
	private JsonObject friendMine(Call call) throws Refused {
		Store.Account user = call.user();
		JsonArray list = new JsonArray();
		for (String id : friendsOf(user.userid).keySet()) {
			Store.Account friend = store.accountById(id);
			JsonObject row = new JsonObject();
			row.addProperty("userid", friend.userid);
			row.addProperty("name", nameFor(user, friend));
			row.addProperty("phone", friend.phone);
			list.add(row);
		}
		JsonObject answer = call.ok();
		answer.add("list", list);
		return answer;
	}

	/** friend_add.php: a request to the other user; when they had asked first, both are friends now. */
	private JsonObject friendAdd(Call call) throws Refused {
		Store.Account user = call.user();
		Store.Account friend = other(call.required("friend_id", "请选择藏友"));
		if (friend == user) {
			throw new Refused("不能添加自己为好友");
		}
		if (areFriends(user.userid, friend.userid)) {
			throw new Refused("你们已经是好友了");
		}
		Request theirs = request(friend.userid, user.userid);
		if (theirs != null) {
			theirs.state = "1";
			befriend(user.userid, friend.userid);
			return call.okSaying("已添加为好友");
		}
		if (request(user.userid, friend.userid) == null) {
			Request request = new Request();
			request.from = user.userid;
			request.to = friend.userid;
			requests.add(request);
		}
		return call.okSaying("好友请求已发送");
	}

	/** Whether the user asked the other to be friends (a request waits or was accepted) or they are friends. */
	public boolean askedOrFriends(String from, String to) {
		return areFriends(from, to) || request(from, to) != null;
	}

	/** The waiting request from one user to another, or null. */
	private Request request(String from, String to) {
		for (Request request : requests) {
			if (request.from.equals(from) && request.to.equals(to) && "0".equals(request.state)) {
				return request;
			}
		}
		return null;
	}

	/** friend_info.php: a user's profile and collections, in the whole envelope's "list". */
	private JsonObject friendInfo(Call call) throws Refused {
		Store.Account user = call.userOrNull();
		Store.Account friend = other(call.required("friend_id", "请选择藏友"));
		JsonObject info = new JsonObject();
		info.addProperty("userid", friend.userid);
		info.addProperty("name", nameFor(user, friend));
		info.addProperty("code", friend.number);
		info.addProperty("photo", friend.photo);
		info.addProperty("phone", friend.phone);
		info.addProperty("friend", user != null && areFriends(user.userid, friend.userid) ? "1" : "0");
		info.add("collections", collectionsOf(friend.userid));
		JsonObject answer = call.ok();
		answer.add("list", info);
		return answer;
	}

	/** The user's collections as the app's Collection reads them. */
	JsonArray collectionsOf(String userid) {
		JsonArray list = new JsonArray();
		for (Collections.Item item : server.collections.ownedBy(userid)) {
			list.add(server.collections.row(item));
		}
		return list;
	}

	/** friend_delete.php: the two are no longer friends, on either side. */
	private JsonObject friendDelete(Call call) throws Refused {
		Store.Account user = call.user();
		String friendId = call.required("friend_id", "请选择藏友");
		if (!areFriends(user.userid, friendId)) {
			throw new Refused("对方不是您的藏友");
		}
		friendsOf(user.userid).remove(friendId);
		friendsOf(friendId).remove(user.userid);
		return call.ok();
	}

	/** friend_comment_modify.php: the remark name the user gives a friend. */
	private JsonObject friendCommentModify(Call call) throws Refused {
		Store.Account user = call.user();
		String friendId = call.required("friend_id", "请选择藏友");
		String name = call.required("name", "请输入备注");
		if (!areFriends(user.userid, friendId)) {
			throw new Refused("对方不是您的藏友");
		}
		friendsOf(user.userid).put(friendId, name);
		return call.ok();
	}

	/** friend_new.php: requests to and from the user, newest first (state "2" waits for the user). */
	private JsonObject friendNew(Call call) throws Refused {
		Store.Account user = call.user();
		List<JsonObject> rows = new ArrayList<>();
		for (int i = requests.size() - 1; i >= 0; i--) {
			Request request = requests.get(i);
			boolean toMe = request.to.equals(user.userid);
			if (!toMe && !request.from.equals(user.userid)) {
				continue;
			}
			Store.Account other = store.accountById(toMe ? request.from : request.to);
			JsonObject row = new JsonObject();
			row.addProperty("friend", other.userid);
			row.addProperty("name", nameFor(user, other));
			row.addProperty("photo", other.photo);
			row.addProperty("comment", "");
			row.addProperty("state", toMe && "0".equals(request.state) ? "2" : request.state);
			rows.add(row);
		}
		return call.ok(call.paged("list", rows, 20));
	}

	/** friend_add_agree.php: the user accepts the friend's request. */
	private JsonObject friendAddAgree(Call call) throws Refused {
		Store.Account user = call.user();
		Request request = request(call.required("friend", "请选择藏友"), user.userid);
		if (request == null) {
			throw new Refused("该请求已处理");
		}
		request.state = "1";
		befriend(user.userid, request.from);
		return call.ok();
	}

	/** find_friend.php: users whose phone or number is the keyword, or whose nick holds it. */
	private JsonObject findFriend(Call call) throws Refused {
		Store.Account user = call.user();
		String keyword = call.required("keyword", "请输入搜索内容");
		List<JsonObject> rows = new ArrayList<>();
		for (Store.Account account : store.accounts) {
			if (account == user || !(keyword.equals(account.phone) || keyword.equals(account.number)
					|| account.nick.contains(keyword))) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.addProperty("user_id", account.userid);
			row.addProperty("name", nameFor(user, account));
			row.addProperty("nick", account.nick);
			row.addProperty("photo", account.photo);
			row.addProperty("friend", areFriends(user.userid, account.userid) ? "1" : "0");
			rows.add(row);
		}
		return call.ok(call.paged("list", rows, 20));
	}

	// ---------------------------------------------------------------- circles

	/** The circle's pubsub node: named here and made on the chat server (a log line if it can't be). */
	String newCircleNode(String circleId) {
		String node = "circle_" + circleId;
		server.chat.createNode(node);
		return node;
	}

	public Circle circle(String id) {
		for (Circle circle : circles) {
			if (circle.id.equals(id)) {
				return circle;
			}
		}
		return null;
	}

	/** The circle with the id the user is a member of; refused otherwise. */
	private Circle memberCircle(Store.Account user, String id) throws Refused {
		Circle circle = circle(id);
		if (circle == null) {
			throw new Refused("该藏圈不存在");
		}
		if (!circle.members.contains(user.userid)) {
			throw new Refused("您不在该藏圈中");
		}
		return circle;
	}

	private Circle ownedCircle(Store.Account user, String id) throws Refused {
		Circle circle = memberCircle(user, id);
		if (!circle.owner.equals(user.userid)) {
			throw new Refused("只有圈主可以操作");
		}
		return circle;
	}

	/** The comma-separated ids, each a friend of the user; refused otherwise. */
	private List<String> friendIds(Store.Account user, String csv) throws Refused {
		List<String> ids = new ArrayList<>();
		for (String id : csv.split(",")) {
			id = id.trim();
			if (id.isEmpty() || ids.contains(id)) {
				continue;
			}
			if (!areFriends(user.userid, id)) {
				throw new Refused("只能邀请您的藏友");
			}
			ids.add(id);
		}
		if (ids.isEmpty()) {
			throw new Refused("请选择藏友");
		}
		return ids;
	}

	/** The circle as a row of the app's circle lists (its CircleList.CircleItem). */
	JsonObject row(Circle circle) {
		JsonObject row = new JsonObject();
		row.addProperty("circleid", circle.id);
		row.addProperty("name", circle.name);
		row.addProperty("node", circle.node);
		row.addProperty("photo", circle.photo);
		return row;
	}

	private JsonObject circleList(Call call, boolean owned) throws Refused {
		Store.Account user = call.user();
		JsonArray list = new JsonArray();
		for (Circle circle : circles) {
			if (circle.members.contains(user.userid) && owned == circle.owner.equals(user.userid)) {
				list.add(row(circle));
			}
		}
		JsonObject answer = call.ok();
		answer.addProperty("total", String.valueOf(list.size()));
		answer.add("list", list);
		return answer;
	}

	/** circle_mine.php: the circles the user made, in the whole envelope's "list". */
	private JsonObject circleMine(Call call) throws Refused {
		return circleList(call, true);
	}

	/** circle_participate.php: the circles the user was invited into. */
	private JsonObject circleParticipate(Call call) throws Refused {
		return circleList(call, false);
	}

	/** circle_add.php: a circle of the user and the chosen friends. */
	private JsonObject circleAdd(Call call) throws Refused {
		Store.Account user = call.user();
		Circle circle = createCircle(user, friendIds(user, call.param("user_id")));
		JsonObject result = new JsonObject();
		result.addProperty("id", circle.id);
		result.addProperty("name", circle.name);
		result.addProperty("node", circle.node);
		return call.ok(result);
	}

	/** A circle of the owner and the friends, named after them, with its node. */
	public Circle createCircle(Store.Account user, List<String> ids) {
		Circle circle = new Circle();
		circle.id = store.nextId();
		circle.owner = user.userid;
		circle.members.add(user.userid);
		circle.members.addAll(ids);
		StringBuilder name = new StringBuilder();
		for (String id : circle.members) {
			name.append(name.length() == 0 ? "" : "、").append(store.accountById(id).nick);
		}
		circle.name = name.toString();
		circle.node = newCircleNode(circle.id);
		circles.add(circle);
		return circle;
	}

	/** circle_info.php: the circle and its members, as the user sees their names. */
	private JsonObject circleInfo(Call call) throws Refused {
		Store.Account user = call.user();
		Circle circle = memberCircle(user, call.required("circle_id", "没有该群聊"));
		JsonArray list = new JsonArray();
		for (String id : circle.members) {
			Store.Account member = store.accountById(id);
			JsonObject row = new JsonObject();
			row.addProperty("id", member.userid);
			row.addProperty("name", nameFor(user, member));
			row.addProperty("photo", member.photo);
			list.add(row);
		}
		JsonObject result = new JsonObject();
		result.addProperty("circleid", circle.id);
		result.addProperty("name", circle.name);
		result.addProperty("photo", circle.photo);
		result.addProperty("owner", circle.owner);
		result.add("list", list);
		return call.ok(result);
	}

	/** circle_friend_quit.php: the owner removes friend_id; without it the user leaves. */
	private JsonObject circleFriendQuit(Call call) throws Refused {
		Store.Account user = call.user();
		String circleId = call.required("circle_id", "没有该群聊");
		String friendId = call.param("friend_id");
		if (friendId.isEmpty()) {
			Circle circle = memberCircle(user, circleId);
			if (circle.owner.equals(user.userid)) {
				throw new Refused("圈主请删除藏圈");
			}
			circle.members.remove(user.userid);
			return call.okSaying("已退出藏圈");
		}
		Circle circle = ownedCircle(user, circleId);
		if (friendId.equals(circle.owner)) {
			throw new Refused("不能移除圈主");
		}
		if (!circle.members.remove(friendId)) {
			throw new Refused("该藏友不在藏圈中");
		}
		return call.okSaying("已移除");
	}

	/** circle_invite_friend.php: a member brings friends in. */
	private JsonObject circleInviteFriend(Call call) throws Refused {
		Store.Account user = call.user();
		Circle circle = memberCircle(user, call.required("circle_id", "没有该群聊"));
		for (String id : friendIds(user, call.param("friend_id"))) {
			if (!circle.members.contains(id)) {
				circle.members.add(id);
			}
		}
		return call.ok();
	}

	/** circle_edit.php: the owner renames the circle. */
	private JsonObject circleEdit(Call call) throws Refused {
		Store.Account user = call.user();
		Circle circle = ownedCircle(user, call.required("circle_id", "没有该群聊"));
		circle.name = call.required("name", "请您输入藏圈名称");
		return call.ok();
	}

	/** circle_delete.php: the owner deletes the circle. */
	private JsonObject circleDelete(Call call) throws Refused {
		Store.Account user = call.user();
		circles.remove(ownedCircle(user, call.required("circle_id", "没有该群聊")));
		return call.ok();
	}

	/** circle_avatar.php: the owner's uploaded picture becomes the circle's photo. */
	private JsonObject circleAvatar(Call call) throws Refused {
		Store.Account user = call.user();
		Circle circle = ownedCircle(user, call.required("circle", "没有该群聊"));
		circle.photo = call.required("file", "请选择图片");
		JsonObject result = new JsonObject();
		result.addProperty("id", circle.id);
		result.addProperty("photo", circle.photo);
		return call.okSaying(result, "上传成功");
	}

	// ---------------------------------------------------------------- chat histories

	static JsonArray array(List<JsonObject> rows) {
		JsonArray array = new JsonArray();
		for (JsonObject row : rows) {
			array.add(row);
		}
		return array;
	}

	/** A message as the app's HisMessage reads it. */
	static JsonObject hisMessage(String seconds, Store.Account from, String body) {
		JsonObject row = new JsonObject();
		row.addProperty("createdate", seconds);
		row.addProperty("user_id", from == null ? "" : from.userid);
		row.addProperty("photo", from == null ? "" : from.photo);
		row.addProperty("nick", from == null ? "" : from.nick);
		row.addProperty("body", body);
		return row;
	}

	/** The circle's messages, oldest first, from what was published on its node (timestamps in ms). */
	List<JsonObject> circleMessages(Circle circle) {
		List<JsonObject> rows = new ArrayList<>();
		for (Chat.Published item : server.chat.published.getOrDefault(circle.node, new ArrayList<>())) {
			if (!"circle".equals(item.element)) {
				continue;
			}
			JsonObject row = hisMessage(seconds(item.fields.get("timestamp")), store.accountById(
					String.valueOf(item.fields.get("user"))), item.fields.get("body"));
			row.addProperty("photo", item.fields.getOrDefault("avatar", ""));
			row.addProperty("nick", item.from);
			rows.add(row);
		}
		return rows;
	}

	private static String seconds(String millis) {
		try {
			return String.valueOf(Long.parseLong(millis) / 1000);
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/**
	 * A history page, counted from the newest: page 1 (or "-1", the first ask) is the newest rows; the
	 * answer's page is the one to ask for next, which holds older rows.
	 */
	JsonObject historyPage(Call call, List<JsonObject> oldestFirst) {
		int size = call.intParam("pernumber", 20);
		int page = Math.max(1, call.intParam("page", 1));
		int to = Math.max(0, oldestFirst.size() - (page - 1) * size);
		JsonObject result = new JsonObject();
		result.addProperty("page", page + 1);
		result.addProperty("total", oldestFirst.size());
		result.add("list", array(oldestFirst.subList(Math.max(0, to - size), to)));
		return call.ok(result);
	}

	/**
	 * One-to-one messages from the chat server's archive (prosody's mod_mam in SQLite, see stubs/xmpp), oldest
	 * first: each the other party's phone, whether the user sent it, its time in seconds and the text the
	 * app's SingleSendMessage carried in "message".
	 */
	public static class Archived {
		public String with;
		public boolean mine;
		public long when;
		public String message;
	}

	/** The user's archived one-to-one messages, oldest first (none while the chat server has none). */
	public List<Archived> archive(Store.Account user) {
		List<Archived> rows = new ArrayList<>();
		if (!Files.exists(ARCHIVE)) {
			return rows;
		}
		SQLiteConfig config = new SQLiteConfig();
		config.setReadOnly(true);
		String sql = "SELECT \"when\", \"with\", \"value\" FROM \"prosodyarchive\" WHERE \"host\" = ? AND \"user\" = ?"
				+ " AND \"store\" = 'archive' ORDER BY \"sort_id\"";
		try (Connection db = config.createConnection("jdbc:sqlite:" + ARCHIVE);
				PreparedStatement query = db.prepareStatement(sql)) {
			query.setString(1, Util.getXMPPServiceName());
			query.setString(2, user.phone);
			ResultSet result = query.executeQuery();
			while (result.next()) {
				Element stanza = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(result.getString(3)))).getDocumentElement();
				NodeList body = stanza.getElementsByTagName("body");
				if (body.getLength() == 0) {
					continue;
				}
				Archived row = new Archived();
				row.with = result.getString(2).replaceFirst("[@<].*", "");
				row.mine = stanza.getAttribute("from").startsWith(user.phone + "@");
				row.when = result.getLong(1);
				String text = body.item(0).getTextContent();
				try {
					row.message = JsonParser.parseString(text).getAsJsonObject().get("message").getAsString();
				} catch (RuntimeException notTheAppsJson) {
					row.message = text;
				}
				rows.add(row);
			}
		} catch (Exception e) {
			System.out.println("backend: no chat archive for " + user.phone + ": " + e);
		}
		return rows;
	}

	/** single_history_message.php: the user's messages with the phone's user, a page from the newest; read now. */
	private JsonObject singleHistoryMessage(Call call) throws Refused {
		Store.Account user = call.user();
		Store.Account friend = store.account(call.required("node", "没有该藏友"));
		if (friend == null) {
			throw new Refused("没有该藏友");
		}
		List<JsonObject> rows = new ArrayList<>();
		long read = 0;
		for (Archived archived : archive(user)) {
			if (archived.with.equals(friend.phone)) {
				rows.add(hisMessage(String.valueOf(archived.when), archived.mine ? user : friend, archived.message));
				read = Math.max(read, archived.when);
			}
		}
		readUntil.computeIfAbsent(user.userid, key -> new LinkedHashMap<>()).put(friend.phone, read);
		return historyPage(call, rows);
	}

	/** message_list.php: the user's conversations, latest first, each with its messages since last read. */
	private JsonObject messageList(Call call) throws Refused {
		Store.Account user = call.user();
		Map<String, Long> read = readUntil.getOrDefault(user.userid, new LinkedHashMap<>());
		Map<String, JsonObject> conversations = new LinkedHashMap<>();
		for (Archived archived : archive(user)) {
			Store.Account friend = store.account(archived.with);
			if (friend == null) {
				continue;
			}
			JsonObject row = conversations.remove(friend.phone);
			int count = row == null ? 0 : Integer.parseInt(row.get("count").getAsString());
			if (!archived.mine && archived.when > read.getOrDefault(friend.phone, 0L)) {
				count++;
			}
			row = new JsonObject();
			row.addProperty("type", "5");
			row.addProperty("id", friend.userid);
			row.addProperty("name", nameFor(user, friend));
			row.addProperty("phone", friend.phone);
			row.addProperty("node", friend.phone);
			row.addProperty("avatar", friend.photo);
			row.addProperty("body", archived.message);
			row.addProperty("createdate", new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(archived.when * 1000)));
			row.addProperty("timeStamp", archived.when * 1000);
			row.addProperty("count", String.valueOf(count));
			conversations.put(friend.phone, row);
		}
		List<JsonObject> latestFirst = new ArrayList<>(conversations.values());
		java.util.Collections.reverse(latestFirst);
		JsonObject result = new JsonObject();
		result.add("list", array(call.page(latestFirst, 20)));
		return call.ok(result);
	}

	/** circle_history_message.php: the circle's messages, a page from the newest. */
	private JsonObject circleHistoryMessage(Call call) throws Refused {
		Store.Account user = call.user();
		Circle circle = memberCircle(user, call.required("id", "没有该群聊"));
		return historyPage(call, circleMessages(circle));
	}
}

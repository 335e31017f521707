/*
 * Part of the stand-in for the app's backend (see BackendServer): each user's new-message settings
 * (message_set, get_message_set), feedback (user_feedback) and the Android version record the about
 * screen checks (version/version_android.json).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Settings {

	/** A user's new-message settings, as the app's MessageSet reads them: "0" on, "1" off. */
	public static class MessageSet {
		public String sound = "0";
		public String shake = "0";
		/** How many times message_set saved them. */
		public transient int saves;
	}

	/** One feedback a user sent. */
	public static class Feedback {
		public String userid;
		public String content;
		public String contact;
	}

	/** The newest Android version the backend offers, as the app's Version reads it. */
	public static class Version {
		public String version = "1.2.1";
	}

	/** The version record version_android.json serves; set its version newer to offer an update. */
	public final Version version = new Version();
	/** New-message settings by user id; a user with none has both on. */
	public final Map<String, MessageSet> messageSets = new HashMap<>();
	public final List<Feedback> feedbacks = new ArrayList<>();

	Settings(BackendServer server) {
		server.on("message_set", this::messageSet);
		server.on("get_message_set", this::getMessageSet);
		server.on("user_feedback", this::feedback);
		server.on("version_android", this::version);
	}

	/** The user's settings, made with both on the first time. */
	public MessageSet messageSet(Store.Account user) {
		return messageSets.computeIfAbsent(user.userid, id -> new MessageSet());
	}

	private JsonObject messageSet(Call call) throws Refused {
		MessageSet set = messageSet(call.user());
		set.sound = onOrOff(call.required("sound", "请选择声音设置"));
		set.shake = onOrOff(call.required("shake", "请选择震动设置"));
		set.saves++;
		return call.ok(set);
	}

	private static String onOrOff(String value) throws Refused {
		if (!"0".equals(value) && !"1".equals(value)) {
			throw new Refused("设置有误");
		}
		return value;
	}

	private JsonObject getMessageSet(Call call) throws Refused {
		return call.ok(messageSet(call.user()));
	}

	private JsonObject feedback(Call call) throws Refused {
		Feedback feedback = new Feedback();
		feedback.userid = call.user().userid;
		feedback.content = call.required("content", "请输入意见反馈内容");
		feedback.contact = call.param("contact");
		feedbacks.add(feedback);
		return call.ok();
	}

	private JsonObject version(Call call) {
		return call.ok(version);
	}
}

/*
 * Part of the stand-in for the app's backend (see BackendServer): accounts. SMS codes (code.php) are made
 * per phone and printed on the log, standing in for the SMS gateway; register and login answer the app's
 * Login with a fresh session. It also stands in for WeChat's server in the sign-in: the WeChat stand-in's
 * code names its WeChat user before the first dot (see com.tencent.mm.sdk.openapi.WXAPIFactory), and that
 * name is the WeChat user's openid here.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;

public class Accounts {

	/** code.php's type for a code that registers a phone; others log in or reset a password. */
	static final String CODE_TO_REGISTER = "2";

	private final BackendServer server;
	private final Store store;
	private final Random random = new Random();
	/** WeChat openid to the account it is linked to. */
	public final Map<String, Store.Account> wechatUsers = new HashMap<>();
	/** WeChat codes already used: each signs in once. */
	private final Set<String> usedWechatCodes = new HashSet<>();
	/**
	 * Counts of a user's orders as my_order_count answers them: wait_pay, wait_send, wait_receive,
	 * rejected. The area that keeps orders adds its counter here; with none, all are zero.
	 */
	public final List<Function<Store.Account, int[]>> orderCounters = new ArrayList<>();

	Accounts(BackendServer server) {
		this.server = server;
		this.store = server.store;
		server.on("code", this::code);
		server.on("register", this::register);
		server.on("login", this::login);
		server.on("login_verify", this::loginVerify);
		server.on("find_passwd", this::findPassword);
		server.on("photo_upload", this::photoUpload);
		server.on("userinfo", this::userinfo);
		server.on("user_info", this::userInfo);
		server.on("my_order_count", this::orderCount);
		server.on("wx_login", this::wxLogin);
		server.on("wx_register", this::wxRegister);
		server.on("user_phone", this::userPhone);
		server.on("user_email", this::userEmail);
		server.on("user_password_add", this::passwordAdd);
		server.on("user_password_modify", this::passwordModify);
		server.on("remove_wx", this::removeWx);
	}

	/** The SMS code last sent to the phone, as the user would read it on the phone. */
	public String smsCode(String phone) {
		return store.smsCodes.get(phone);
	}

	private JsonObject code(Call call) throws Refused {
		String phone = call.required("phone", "请输入手机号");
		boolean registered = store.account(phone) != null;
		if (CODE_TO_REGISTER.equals(call.param("type")) && registered) {
			throw new Refused("该手机号已注册");
		}
		if (!CODE_TO_REGISTER.equals(call.param("type")) && !registered) {
			throw new Refused("该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		store.smsCodes.put(phone, code);
		System.out.println("backend: SMS to " + phone + ": " + code);
		return call.okSaying("验证码已发送");
	}

	/** Whether the password is the account's (what the user would find by logging in with it). */
	public boolean passwordIs(Store.Account account, String password) {
		return password.equals(account.password);
	}

	/** Refused unless the code is the last one sent to the phone; a used code can't be used again. */
	void checkSmsCode(String phone, String code) throws Refused {
		if (code.isEmpty() || !code.equals(store.smsCodes.get(phone))) {
			throw new Refused("验证码错误");
		}
		store.smsCodes.remove(phone);
	}

	private JsonObject register(Call call) throws Refused {
		String phone = call.required("phone", "请输入手机号");
		if (store.account(phone) != null) {
			throw new Refused("该手机号已注册");
		}
		checkSmsCode(phone, call.param("code"));
		Store.Account account = create(phone, call.param("passwd"));
		return call.okSaying(login(account), "注册成功");
	}

	/** A new account for the phone; the password may be empty (registered with an SMS code only). */
	public Store.Account create(String phone, String password) {
		Store.Account account = new Store.Account();
		account.userid = store.nextId();
		account.number = String.valueOf(100000 + store.accounts.size() + 1);
		account.phone = phone;
		account.nick = phone;
		account.password = password;
		account.code = store.newToken().substring(0, 12);
		store.accounts.add(account);
		server.chat.accountCreated(account);
		return account;
	}

	/** The app's Login for the account, with a new session. */
	public JsonObject login(Store.Account account) {
		String session = store.newToken();
		store.sessions.put(session, account);
		JsonObject login = profile(account);
		login.addProperty("session", session);
		return login;
	}

	/** The account as the app's Login reads it; passwd is "1" when a password is set. */
	public JsonObject profile(Store.Account account) {
		JsonObject login = server.gson.toJsonTree(account).getAsJsonObject();
		login.addProperty("passwd", account.password == null || account.password.isEmpty() ? "0" : "1");
		return login;
	}

	/** Logs in with phone or number and either the password or the last SMS code sent to the phone. */
	private JsonObject login(Call call) throws Refused {
		Store.Account account = store.account(call.param("account"));
		if (account == null) {
			throw new Refused("该账号未注册");
		}
		String code = call.param("code");
		boolean password = !code.isEmpty() && code.equals(account.password);
		if (!password && (code.isEmpty() || !code.equals(store.smsCodes.remove(account.phone)))) {
			throw new Refused("密码或验证码错误");
		}
		return call.ok(login(account));
	}

	/**
	 * The stored login still holds: its session is the account of "phone", which is what the user typed to
	 * log in, a phone or a number (as login finds it). Answers the Login again.
	 */
	private JsonObject loginVerify(Call call) throws Refused {
		Store.Account account = call.userOrNull();
		if (account == null || account != store.account(call.param("phone"))) {
			throw new Refused("登录已失效，请重新登录");
		}
		JsonObject login = profile(account);
		login.addProperty("session", call.param("session"));
		return call.ok(login);
	}

	/** A new password for the phone, with an SMS code sent to it; logs the user in. */
	private JsonObject findPassword(Call call) throws Refused {
		String phone = call.required("phone", "请输入手机号");
		Store.Account account = store.account(phone);
		if (account == null) {
			throw new Refused("该手机号未注册");
		}
		String password = call.required("new", "密码不能为空");
		if (!password.equals(call.param("confirm"))) {
			throw new Refused("两次输入的密码不一致");
		}
		checkSmsCode(phone, call.param("code"));
		account.password = password;
		return call.okSaying(login(account), "密码已重置");
	}

	/** The uploaded picture's URL (the server keeps the file; see BackendServer). */
	private JsonObject photoUpload(Call call) throws Refused {
		call.user();
		String photo = call.param("file");
		if (!photo.startsWith(BackendServer.UPLOAD_URL)) {
			throw new Refused("请选择图片");
		}
		JsonObject result = new JsonObject();
		result.addProperty("id", store.nextId());
		result.addProperty("photo", photo);
		return call.ok(result);
	}

	/** Sets the nickname and the avatar; an empty one is left as it was. */
	private JsonObject userinfo(Call call) throws Refused {
		Store.Account account = call.user();
		if (!call.param("nickname").isEmpty()) {
			account.nick = call.param("nickname");
		}
		if (!call.param("photo").isEmpty()) {
			account.photo = call.param("photo");
		}
		return call.okSaying("保存成功");
	}

	private JsonObject userInfo(Call call) throws Refused {
		return call.ok(profile(call.user()));
	}

	/** The user's orders counted by state, summed over the counters the order areas added. */
	private JsonObject orderCount(Call call) throws Refused {
		Store.Account account = call.user();
		int[] counts = new int[4];
		for (Function<Store.Account, int[]> counter : orderCounters) {
			int[] more = counter.apply(account);
			for (int i = 0; i < counts.length; i++) {
				counts[i] += more[i];
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("wait_pay", String.valueOf(counts[0]));
		result.addProperty("wait_send", String.valueOf(counts[1]));
		result.addProperty("wait_receive", String.valueOf(counts[2]));
		result.addProperty("rejected", String.valueOf(counts[3]));
		return call.ok(result);
	}

	/** The WeChat user a sign-in code names, as WeChat's server would answer it; a code works once. */
	private String wechatUser(String code) throws Refused {
		int dot = code.indexOf('.');
		if (dot <= 0 || !usedWechatCodes.add(code)) {
			throw new Refused("微信授权失败");
		}
		return code.substring(0, dot);
	}

	/**
	 * Signs in with WeChat. A linked WeChat user is logged in (openid empty); a logged-in user links
	 * the WeChat user to the account; otherwise the answer carries the openid, nick and photo the app
	 * links to a phone with wx_register.
	 */
	private JsonObject wxLogin(Call call) throws Refused {
		String openid = wechatUser(call.required("code", "微信授权失败"));
		Store.Account account = wechatUsers.get(openid);
		Store.Account user = call.userOrNull();
		if (account != null && user != null && account != user) {
			throw new Refused("该微信已绑定其他账号");
		}
		if (account != null) {
			return call.ok(user == null ? login(account) : profile(user));
		}
		if (user != null) {
			link(user, openid);
			return call.okSaying(profile(user), "绑定成功");
		}
		JsonObject wechat = new JsonObject();
		wechat.addProperty("openid", openid);
		wechat.addProperty("nick", "微信用户" + openid.substring(Math.max(0, openid.length() - 4)));
		wechat.addProperty("photo", "");
		return call.ok(wechat);
	}

	/** Links a WeChat user to the phone (a new account unless it has one), with an SMS code. */
	private JsonObject wxRegister(Call call) throws Refused {
		String phone = call.required("phone", "请输入手机号");
		String openid = call.required("openid", "微信授权失败");
		if (wechatUsers.containsKey(openid)) {
			throw new Refused("该微信已绑定");
		}
		checkSmsCode(phone, call.param("code"));
		Store.Account account = store.account(phone);
		if (account == null) {
			account = create(phone, "");
			account.nick = call.param("nick").isEmpty() ? phone : call.param("nick");
			account.photo = call.param("photo");
		}
		link(account, openid);
		return call.ok(login(account));
	}

	/** Binds the phone to the user's account, with the SMS code sent to it; a phone of another account is refused. */
	private JsonObject userPhone(Call call) throws Refused {
		Store.Account account = call.user();
		String phone = call.required("phone", "请输入手机号");
		Store.Account holder = store.account(phone);
		if (holder != null && holder != account) {
			throw new Refused("该手机号已注册");
		}
		checkSmsCode(phone, call.param("code"));
		account.phone = phone;
		return call.okSaying("绑定成功");
	}

	private JsonObject userEmail(Call call) throws Refused {
		Store.Account account = call.user();
		account.email = call.required("email", "请输入邮箱");
		return call.okSaying("绑定成功");
	}

	/** Sets a password on an account that has none (registered with a code only, or through WeChat). */
	private JsonObject passwordAdd(Call call) throws Refused {
		Store.Account account = call.user();
		if (account.password != null && !account.password.isEmpty()) {
			throw new Refused("已设置密码，请修改密码");
		}
		account.password = newPassword(call);
		return call.okSaying("设置成功");
	}

	private JsonObject passwordModify(Call call) throws Refused {
		Store.Account account = call.user();
		if (account.password == null || !account.password.equals(call.param("old"))) {
			throw new Refused("原密码错误");
		}
		account.password = newPassword(call);
		return call.okSaying("密码修改成功");
	}

	private static String newPassword(Call call) throws Refused {
		String password = call.required("new", "密码不能为空");
		if (!password.equals(call.param("confirm"))) {
			throw new Refused("两次输入的密码不一致");
		}
		return password;
	}

	/** Unlinks the user's WeChat user: WeChat then signs in as a new, unlinked one. */
	private JsonObject removeWx(Call call) throws Refused {
		Store.Account account = call.user();
		if (!wechatUsers.values().remove(account)) {
			throw new Refused("未绑定微信");
		}
		account.wechat = "0";
		return call.okSaying("解除绑定成功");
	}

	private void link(Store.Account account, String openid) {
		wechatUsers.values().remove(account);
		wechatUsers.put(openid, account);
		account.wechat = "1";
	}
}

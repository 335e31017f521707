/*
 * Part of the stand-in for the app's backend (see BackendServer): accounts. SMS codes (code.php) are made
 * per phone and printed on the log, standing in for the SMS gateway; register and login answer the app's
 * Login with a fresh session.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.Random;

public class Accounts {

	/** code.php's type for a code that registers a phone; others log in or reset a password. */
	static final String CODE_TO_REGISTER = "2";

	private final BackendServer server;
	private final Store store;
	private final Random random = new Random();

	Accounts(BackendServer server) {
		this.server = server;
		this.store = server.store;
		server.on("code", this::code);
		server.on("register", this::register);
		server.on("login", this::login);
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
		JsonObject answer = call.ok();
		answer.addProperty("message", "验证码已发送");
		return answer;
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
		JsonObject answer = call.ok(login(account));
		answer.addProperty("message", "注册成功");
		return answer;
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
		String name = call.param("account").isEmpty() ? call.param("phone") : call.param("account");
		Store.Account account = store.account(name);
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
}

/*
 * Part of the stand-in for the app's backend (see BackendServer): the in-memory store. Accounts, sessions,
 * SMS codes and uploaded files live here; each area class keeps its own rows beside them.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

	/** A user. Its field names are the keys of the app's Login entity. */
	public static class Account {
		public String userid;
		public String phone;
		public String number;
		public String nick = "";
		public String photo = "";
		/** The chat password: the user's XMPP account is phone@domain with this password. */
		public String code;
		public String coin = "0";
		public String paddle = "";
		public String email = "";
		public String wechat = "0";
		/** "1" when the user bids anonymously (by paddle number). */
		public String anonym = "0";
		transient String password;
	}

	public final List<Account> accounts = new ArrayList<>();
	/** Session token to account. */
	public final Map<String, Account> sessions = new HashMap<>();
	/** The last SMS code sent to each phone. */
	public final Map<String, String> smsCodes = new HashMap<>();
	/** Uploaded files by the name they are served under. */
	public final Map<String, byte[]> files = new HashMap<>();
	private int lastId = 1000;

	public synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	public String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The account with this phone or number, or null. */
	public Account account(String phoneOrNumber) {
		for (Account account : accounts) {
			if (phoneOrNumber.equals(account.phone) || phoneOrNumber.equals(account.number)) {
				return account;
			}
		}
		return null;
	}

	public Account accountById(String userid) {
		for (Account account : accounts) {
			if (account.userid.equals(userid)) {
				return account;
			}
		}
		return null;
	}
}

/*
 * Part of the stand-in for the app's backend (see BackendServer): each user's shipping addresses
 * (user_address_list, user_address_add, user_address_edit, user_address_default, user_address_delete).
 * A user has at most one default address. Other areas (orders) read a user's addresses with of() and
 * find one with address().
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Addresses {

	/** One shipping address. Its field names are the keys of the app's Address. */
	public static class Address {
		public String id;
		public String name;
		public String phone;
		/** "province city district", as the app's picker writes it. */
		public String city;
		public String street;
		/** The post code the app sends. */
		public String code;
		/** "1" for the user's default address, else "0". */
		public String isDefault = "0";
		transient String userid;
	}

	private final Store store;
	/** Every user's addresses, oldest first. */
	public final List<Address> addresses = new ArrayList<>();

	Addresses(BackendServer server) {
		this.store = server.store;
		server.on("user_address_list", this::list);
		server.on("user_address_add", this::add);
		server.on("user_address_edit", this::edit);
		server.on("user_address_default", this::setDefault);
		server.on("user_address_delete", this::delete);
	}

	/** The user's addresses, oldest first. */
	public List<Address> of(Store.Account user) {
		List<Address> rows = new ArrayList<>();
		for (Address address : addresses) {
			if (address.userid.equals(user.userid)) {
				rows.add(address);
			}
		}
		return rows;
	}

	/** The user's address with this id, or null. */
	public Address address(Store.Account user, String id) {
		for (Address address : of(user)) {
			if (address.id.equals(id)) {
				return address;
			}
		}
		return null;
	}

	private Address owned(Call call) throws Refused {
		Address address = address(call.user(), call.param("id"));
		if (address == null) {
			throw new Refused("该地址不存在");
		}
		return address;
	}

	private JsonObject list(Call call) throws Refused {
		return call.ok(Collections.singletonMap("list", of(call.user())));
	}

	/** Keeps a new address of the user, as user_address_add does. */
	public Address add(Store.Account user, String name, String phone, String city, String street, String isDefault) {
		Address address = new Address();
		address.userid = user.userid;
		address.id = store.nextId();
		address.name = name;
		address.phone = phone;
		address.city = city;
		address.street = street;
		addresses.add(address);
		makeDefault(address, isDefault);
		return address;
	}

	private JsonObject add(Call call) throws Refused {
		Store.Account user = call.user();
		Address fields = new Address();
		fill(fields, call);
		Address address = add(user, fields.name, fields.phone, fields.city, fields.street, call.param("default"));
		address.code = fields.code;
		return call.okSaying(address, "添加成功");
	}

	private JsonObject edit(Call call) throws Refused {
		Address address = owned(call);
		Address changed = new Address();
		fill(changed, call);
		address.name = changed.name;
		address.phone = changed.phone;
		address.city = changed.city;
		address.street = changed.street;
		address.code = changed.code;
		makeDefault(address, call.param("default"));
		return call.ok(address);
	}

	private JsonObject setDefault(Call call) throws Refused {
		makeDefault(owned(call), "1");
		return call.ok();
	}

	private JsonObject delete(Call call) throws Refused {
		addresses.remove(owned(call));
		return call.ok();
	}

	/** The address's fields from the request, refused when one the app asks for is missing. */
	private static void fill(Address address, Call call) throws Refused {
		address.name = call.required("name", "收货人不能为空");
		address.phone = call.required("phone", "手机号不能为空");
		address.city = call.required("city", "省市区不能为空");
		address.street = call.required("street", "详细地址不能为空");
		address.code = call.param("code");
	}

	/** "1" makes the address the user's only default; anything else makes it not the default. */
	private void makeDefault(Address address, String isDefault) {
		if (!"1".equals(isDefault)) {
			address.isDefault = "0";
			return;
		}
		for (Address other : addresses) {
			if (other.userid.equals(address.userid)) {
				other.isDefault = "0";
			}
		}
		address.isDefault = "1";
	}
}

/*
 * Part of the stand-in for the app's backend (see BackendServer): orders. An order exists because a
 * fixed-price collection was bought (fixed_price_info, fixed_price_order) or because a lot went to its
 * highest bid when its auction ended (wonLot, from Auctions.finish). The buyer gives a won lot's order
 * an address (order_payment) and pays it through the wallet (Wallet.orderPayment, whenPaid); the seller
 * ships it with a carrier and waybill (seller_deliver_collection); the buyer may remind the seller
 * (remind_deliver) and confirms receipt (buyer_confirm_order). Lists by state: all_order_buyer, all_order_seller; one order: order_pay_info,
 * order_deliver_info, order_confirm_info. The buyer's counts feed my_order_count.
 */
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Orders {

	/** The states as the app's lists read them (UserOrder.state, all_order_*'s type). */
	public static final String WAIT_PAY = "0";
	public static final String WAIT_SEND = "1";
	public static final String WAIT_RECEIVE = "2";
	public static final String RETURNED = "3";
	public static final String FINISHED = "4";

	/** One order. */
	public static class Order {
		/** Also the order number shown and the id of its payment in the wallet. */
		public String id;
		public String buyer;
		public String seller;
		public String collection;
		public String name;
		public String photo;
		/** Yuan, two decimals. */
		public String price;
		/** True for a won lot's order, false for a fixed-price purchase. */
		public boolean wonLot;
		public String state = WAIT_PAY;
		/** "yyyy-MM-dd HH:mm:ss". */
		public String date;
		/** The shipping address the buyer gave: receiver, phone, "city street"; null until given. */
		public String receiver;
		public String phone;
		public String address;
		/** "1" once the buyer reminded the seller to ship. */
		public String remind = "0";
		public String logistics = "";
		public String logisticsOrder = "";
	}

	private final BackendServer server;
	private final Store store;
	/** Every order, newest first. */
	public final List<Order> orders = new ArrayList<>();

	Orders(BackendServer server) {
		this.server = server;
		this.store = server.store;
		server.on("fixed_price_info", this::fixedPriceInfo);
		server.on("fixed_price_order", this::fixedPriceOrder);
		server.on("order_pay_info", this::payInfo);
		server.on("order_payment", this::payment);
		server.on("all_order_buyer", call -> list(call, true));
		server.on("all_order_seller", call -> list(call, false));
		server.on("order_deliver_info", this::deliverInfo);
		server.on("remind_deliver", this::remind);
		server.on("seller_deliver_collection", this::deliver);
		server.on("order_confirm_info", this::confirmInfo);
		server.on("buyer_confirm_order", this::confirm);
		server.wallet.whenPaid(payment -> {
			Order order = order(payment.id);
			if (Wallet.Payment.ORDER.equals(payment.kind) && order != null && WAIT_PAY.equals(order.state)) {
				order.state = WAIT_SEND;
			}
		});
		server.accounts.orderCounters.add(this::counts);
	}

	public Order order(String id) {
		synchronized (store) {
			for (Order order : orders) {
				if (order.id.equals(id)) {
					return order;
				}
			}
			return null;
		}
	}

	/**
	 * The order of a lot that went to its highest bid: the buyer owes the price, and gives an address
	 * before paying. Made once per collection and buyer; a second call returns the same order.
	 */
	public Order wonLot(Store.Account buyer, Store.Account seller, Collections.Item item, String price) {
		synchronized (store) {
			for (Order order : orders) {
				if (order.wonLot && order.collection.equals(item.id) && order.buyer.equals(buyer.userid)) {
					return order;
				}
			}
			Order order = newOrder(buyer, seller, item, price);
			order.wonLot = true;
			return order;
		}
	}

	private Order newOrder(Store.Account buyer, Store.Account seller, Collections.Item item, String price) {
		Order order = new Order();
		order.id = store.nextId();
		order.buyer = buyer.userid;
		order.seller = seller.userid;
		order.collection = item.id;
		order.name = item.name;
		order.photo = item.photo();
		order.price = new BigDecimal(price.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		order.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		orders.add(0, order);
		server.wallet.orderPayment(buyer, order.id, order.price);
		return order;
	}

	/** wait_pay, wait_send, wait_receive, rejected of the user's purchases, as my_order_count adds them. */
	private int[] counts(Store.Account user) {
		int[] counts = new int[4];
		String[] states = { WAIT_PAY, WAIT_SEND, WAIT_RECEIVE, RETURNED };
		for (Order order : orders) {
			for (int i = 0; i < states.length; i++) {
				if (order.buyer.equals(user.userid) && order.state.equals(states[i])) {
					counts[i]++;
				}
			}
		}
		return counts;
	}

	/** The collection on sale at its fixed price, refused when it can't be bought by the user. */
	private Collections.Item forSale(Call call) throws Refused {
		Store.Account user = call.user();
		Collections.Item item = server.collections.item(call.param("id"));
		if (item == null) {
			throw new Refused("藏品不存在");
		}
		if (item.userid.equals(user.userid)) {
			throw new Refused("不能购买自己的藏品");
		}
		if (item.sold) {
			throw new Refused("该藏品已售出");
		}
		if (!item.auction.isEmpty() || amount(item.fixed_price) == null
				|| amount(item.fixed_price).signum() <= 0) {
			throw new Refused("该藏品不能一口价购买");
		}
		return item;
	}

	private JsonObject fixedPriceInfo(Call call) throws Refused {
		Collections.Item item = forSale(call);
		Map<String, String> result = new HashMap<>();
		result.put("name", item.name);
		result.put("fixed_price", item.fixed_price);
		result.put("photo", item.photo());
		return call.ok(result);
	}

	/** Buys the collection at its fixed price, to the user's address: the order waits for payment. */
	private JsonObject fixedPriceOrder(Call call) throws Refused {
		Collections.Item item = forSale(call);
		Store.Account buyer = call.user();
		Addresses.Address address = server.addresses.address(buyer, call.param("address"));
		if (address == null) {
			throw new Refused("请填写收货地址");
		}
		Order order = buy(buyer, item, address);
		return call.ok(java.util.Collections.singletonMap("order_id", order.id));
	}

	/** The buyer's order of the collection at its fixed price, to the address; the collection is sold. */
	public Order buy(Store.Account buyer, Collections.Item item, Addresses.Address address) {
		synchronized (store) {
			Order order = newOrder(buyer, store.accountById(item.userid), item, item.fixed_price);
			shipTo(order, address);
			item.sold = true;
			return order;
		}
	}

	private static void shipTo(Order order, Addresses.Address address) {
		order.receiver = address.name;
		order.phone = address.phone;
		order.address = address.city + " " + address.street;
	}

	/** The order of the request ("order_id", or another key), refused unless the user is its buyer (or its seller). */
	private Order mine(Call call, String key, boolean sellerToo) throws Refused {
		Store.Account user = call.user();
		Order order = order(call.param(key));
		if (order == null || !(order.buyer.equals(user.userid) || sellerToo && order.seller.equals(user.userid))) {
			throw new Refused("订单不存在");
		}
		return order;
	}

	/** The order as the app's OrderPayInfo reads it (name is the receiver's). */
	private Map<String, String> payInfo(Order order) {
		Map<String, String> result = new HashMap<>();
		result.put("photo", order.photo);
		result.put("name", order.receiver == null ? "" : order.receiver);
		result.put("phone", order.phone == null ? "" : order.phone);
		result.put("address", order.address == null ? "" : order.address);
		result.put("collection", order.name);
		result.put("order", order.id);
		result.put("date", order.date);
		result.put("price", order.price);
		result.put("remind", order.remind);
		return result;
	}

	private JsonObject payInfo(Call call) throws Refused {
		return call.ok(payInfo(mine(call, "order_id", false)));
	}

	/** The buyer gives the won lot's order its address and pays the price asked. */
	private JsonObject payment(Call call) throws Refused {
		Order order = mine(call, "order_id", false);
		if (!WAIT_PAY.equals(order.state)) {
			throw new Refused("该订单已支付");
		}
		Addresses.Address address = server.addresses.address(call.user(), call.param("address"));
		if (address == null) {
			throw new Refused("请填写收货地址");
		}
		BigDecimal money = amount(call.param("money"));
		if (money == null || money.compareTo(new BigDecimal(order.price)) != 0) {
			throw new Refused("支付金额不符");
		}
		shipTo(order, address);
		return call.ok();
	}

	/**
	 * The user's purchases (buyer) or sales, newest first, of the state "type" ("" all), paged. An empty page
	 * is refused: the order lists empty themselves only on a refusal.
	 */
	private JsonObject list(Call call, boolean buyer) throws Refused {
		Store.Account user = call.user();
		String type = call.param("type");
		List<Map<String, String>> rows = new ArrayList<>();
		for (Order order : orders) {
			if ((buyer ? order.buyer : order.seller).equals(user.userid)
					&& (type.isEmpty() || type.equals(order.state))) {
				Map<String, String> row = new HashMap<>();
				row.put("state", order.state);
				row.put("desc", desc(order.state, buyer));
				row.put("name", order.name);
				row.put("price", order.price);
				row.put("photo", order.photo);
				row.put("orderid", order.id);
				rows.add(row);
			}
		}
		List<Map<String, String>> page = call.page(rows, 10);
		if (page.isEmpty()) {
			throw new Refused("暂无订单");
		}
		return call.ok(java.util.Collections.singletonMap("list", page));
	}

	private static String desc(String state, boolean buyer) {
		switch (state) {
		case WAIT_PAY:
			return buyer ? "待付款" : "等待买家付款";
		case WAIT_SEND:
			return buyer ? "等待卖家发货" : "待发货";
		case WAIT_RECEIVE:
			return buyer ? "卖家已发货" : "等待买家收货";
		case RETURNED:
			return "已退货";
		default:
			return "交易完成";
		}
	}

	/** A paid order, for its buyer or its seller. */
	private JsonObject deliverInfo(Call call) throws Refused {
		return call.ok(payInfo(mine(call, "order_id", true)));
	}

	private JsonObject remind(Call call) throws Refused {
		Order order = mine(call, "orderid", false);
		if (!WAIT_SEND.equals(order.state)) {
			throw new Refused("该订单无需提醒发货");
		}
		order.remind = "1";
		return call.okSaying("已提醒卖家发货");
	}

	/** The seller ships a paid order with the carrier and waybill. */
	private JsonObject deliver(Call call) throws Refused {
		Order order = mine(call, "order_id", true);
		if (!order.seller.equals(call.user().userid)) {
			throw new Refused("订单不存在");
		}
		if (!WAIT_SEND.equals(order.state)) {
			throw new Refused(WAIT_PAY.equals(order.state) ? "买家尚未付款" : "该订单已发货");
		}
		order.logistics = call.required("logistics", "请输入物流公司名称!");
		order.logisticsOrder = call.required("logistics_order", "请输入物流单号!");
		order.state = WAIT_RECEIVE;
		return call.okSaying("发货成功");
	}

	/** A shipped order as the app's OrderConfirmInfo reads it. */
	private JsonObject confirmInfo(Call call) throws Refused {
		Order order = mine(call, "order_id", false);
		Map<String, String> result = payInfo(order);
		result.remove("remind");
		result.put("logistics", order.logistics);
		result.put("logistics_order", order.logisticsOrder);
		return call.ok(result);
	}

	private JsonObject confirm(Call call) throws Refused {
		Order order = mine(call, "order_id", false);
		if (!WAIT_RECEIVE.equals(order.state)) {
			throw new Refused("卖家尚未发货");
		}
		order.state = FINISHED;
		return call.okSaying("确认收货成功");
	}

	private static BigDecimal amount(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
	}
}

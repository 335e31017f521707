/*
 * Part of the stand-in for the app's backend (see BackendServer): the wallet. Coins (藏币: discount,
 * user_coin_pay, user_coin_history), bidding paddles (竞购牌: auction_brand_get, auction_brand_buy,
 * user_brand, user_brand_return, anonymity) and every payment the app makes (wx_pre_pay, ali_pay_order).
 *
 * How a payment goes (other areas use this):
 * 1. What is to be paid for makes a Payment here: coins (user_coin_pay), a paddle (auction_brand_buy), or
 *    an order: the orders area calls orderPayment(buyer, orderId, money), and the payment's id is the
 *    order id. The id is what the app hands to PayActivity as the order to pay (UserCoinPay.order, or
 *    OrderPayInfo.order for an order).
 * 2. PayActivity hands it to utils.PayTask, which asks here for the payment's terms: wx_pre_pay.php
 *    (WeChat, a prepay id) or ali_pay_order.php (Alipay, an order string), and hands them to the WeChat or
 *    Alipay stand-in. No merchant account or key exists here, so the terms carry no partner id and are
 *    not signed.
 * 3. The stand-ins answer unpaid. A test in which the user pays sets the stand-in's next answer paid (its
 *    own package-private call), then calls notifyPaid(paymentId), standing in for the pay service's call
 *    to the backend. notifyPaid takes only a payment whose terms went to a pay service.
 * 4. A payment is paid once: coins are credited, the paddle becomes the user's, and each listener given
 *    to whenPaid hears of it (the orders area moves its order on there, for kind ORDER).
 * Nothing becomes paid any other way, except a paddle that the user's coins paid in full.
 */
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

public class Wallet {

	/** One payment. Its kinds are PayActivity's product types. */
	public static class Payment {
		public static final String ORDER = "1";
		public static final String COINS = "2";
		public static final String PADDLE = "3";

		public String id;
		public String userid;
		/** ORDER, COINS or PADDLE. */
		public String kind;
		/** Yuan, two decimals. */
		public String money;
		/** COINS: the coins bought. */
		public int coins;
		/** PADDLE: the paddle number, whether to bid anonymously, the coins that pay part of it. */
		public String brand;
		public String anonym;
		public int coinsUsed;
		/** "wx" or "ali" once its terms went to that pay service ("coins" when coins paid it all). */
		public String payService;
		public boolean paid;
	}

	/** One change of a user's coins, as the app's UserCoinHistory.Coin reads it. */
	public static class CoinRecord {
		public String desc;
		/** Signed: "+100", "-20". */
		public String coin;
		public String createdate;
		transient String userid;
		/** user_coin_history's type: 1 bought, 2 red packets, 3 tips, 5 rewards (4 spent on a paddle). */
		transient String kind;
	}

	public static final String COINS_BOUGHT = "1";
	public static final String COINS_SPENT = "4";

	/** What a coin costs, in yuan, after discount.php's discount (type "1"). */
	public String coinDiscount = "0.95";
	public String coinDiscountDesc = "购买藏币享9.5折优惠";
	/** What a paddle costs, in yuan (one coin pays one yuan of it). */
	public int paddlePrice = 100;

	private final Store store;
	private final Random random = new Random();
	public final Map<String, Payment> payments = new HashMap<>();
	/** Every user's coin records, oldest first. */
	public final List<CoinRecord> coinRecords = new ArrayList<>();
	private final List<Consumer<Payment>> paidListeners = new ArrayList<>();

	Wallet(BackendServer server) {
		this.store = server.store;
		server.on("discount", this::discount);
		server.on("user_coin_pay", this::coinPay);
		server.on("user_coin_history", this::coinHistory);
		server.on("auction_brand_get", this::freeBrands);
		server.on("auction_brand_buy", this::brandBuy);
		server.on("user_brand", this::userBrand);
		server.on("user_brand_return", this::brandReturn);
		server.on("anonymity", this::anonymity);
		server.on("wx_pre_pay", this::wxPrePay);
		server.on("ali_pay_order", this::aliPayOrder);
	}

	/** The listener hears of each payment as it becomes paid, on the server's thread. */
	public void whenPaid(Consumer<Payment> listener) {
		synchronized (store) {
			paidListeners.add(listener);
		}
	}

	/** The payment of the buyer's order, made the first time; an unpaid one takes the money given. */
	public Payment orderPayment(Store.Account buyer, String orderId, String money) {
		synchronized (store) {
			Payment payment = payments.get(orderId);
			if (payment == null) {
				payment = newPayment(buyer, Payment.ORDER, orderId);
			}
			if (!payment.paid) {
				payment.money = yuan(new BigDecimal(money));
			}
			return payment;
		}
	}

	public Payment payment(String id) {
		synchronized (store) {
			return payments.get(id);
		}
	}

	/**
	 * The pay service tells the backend the payment was paid. Refused for a payment that is unknown or
	 * whose terms never went to a pay service; a second notice changes nothing.
	 */
	public void notifyPaid(String paymentId) {
		synchronized (store) {
			Payment payment = payments.get(paymentId);
			if (payment == null || payment.payService == null) {
				throw new IllegalStateException("no pay service was asked to pay " + paymentId);
			}
			settle(payment);
		}
	}

	/** Credits (or with a negative amount, debits) the user's coins and records it under the kind. */
	public void addCoins(Store.Account user, int coins, String kind, String desc) {
		synchronized (store) {
			user.coin = String.valueOf(coins(user) + coins);
			CoinRecord record = new CoinRecord();
			record.userid = user.userid;
			record.kind = kind;
			record.desc = desc;
			record.coin = (coins >= 0 ? "+" : "") + coins;
			record.createdate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			coinRecords.add(record);
		}
	}

	public static int coins(Store.Account user) {
		try {
			return Integer.parseInt(user.coin);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private Payment newPayment(Store.Account user, String kind, String id) {
		Payment payment = new Payment();
		payment.id = id;
		payment.userid = user.userid;
		payment.kind = kind;
		payments.put(id, payment);
		return payment;
	}

	private void settle(Payment payment) {
		if (payment.paid) {
			return;
		}
		payment.paid = true;
		Store.Account user = store.accountById(payment.userid);
		if (Payment.COINS.equals(payment.kind)) {
			addCoins(user, payment.coins, COINS_BOUGHT, "购买藏币");
		} else if (Payment.PADDLE.equals(payment.kind)) {
			int used = Math.min(payment.coinsUsed, coins(user));
			if (used > 0) {
				addCoins(user, -used, COINS_SPENT, "购买竞购牌");
			}
			user.paddle = payment.brand;
			user.anonym = payment.anonym;
		}
		for (Consumer<Payment> listener : new ArrayList<>(paidListeners)) {
			listener.accept(payment);
		}
	}

	private static String yuan(BigDecimal money) {
		return money.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private JsonObject discount(Call call) {
		Map<String, String> item = new HashMap<>();
		item.put("type", "1");
		item.put("discount", coinDiscount);
		item.put("desc", coinDiscountDesc);
		return call.ok(Collections.singletonMap("list", Collections.singletonList(item)));
	}

	/** {order, money}, as the app's UserCoinPay reads it. */
	private JsonObject orderAnswer(Call call, Payment payment) {
		Map<String, String> result = new HashMap<>();
		result.put("order", payment.id);
		result.put("money", payment.money);
		return call.ok(result);
	}

	private JsonObject coinPay(Call call) throws Refused {
		Store.Account user = call.user();
		int coins = call.intParam("coin", 0);
		if (coins <= 0) {
			throw new Refused("请输入藏币数量");
		}
		Payment payment = newPayment(user, Payment.COINS, store.nextId());
		payment.coins = coins;
		payment.money = yuan(new BigDecimal(coins).multiply(new BigDecimal(coinDiscount)));
		return orderAnswer(call, payment);
	}

	private JsonObject coinHistory(Call call) throws Refused {
		Store.Account user = call.user();
		List<CoinRecord> rows = new ArrayList<>();
		for (CoinRecord record : coinRecords) {
			if (record.userid.equals(user.userid) && record.kind.equals(call.param("type"))) {
				rows.add(0, record);
			}
		}
		Map<String, Object> result = new HashMap<>();
		result.put("total", String.valueOf(rows.size()));
		result.put("list", call.page(rows, 20));
		return call.ok(result);
	}

	/** True when no user holds the number and no one else's unpaid payment is buying it. */
	private boolean free(String brand, Store.Account buyer) {
		for (Store.Account account : store.accounts) {
			if (brand.equals(account.paddle)) {
				return false;
			}
		}
		for (Payment payment : payments.values()) {
			if (Payment.PADDLE.equals(payment.kind) && !payment.paid && brand.equals(payment.brand)
					&& !payment.userid.equals(buyer.userid)) {
				return false;
			}
		}
		return true;
	}

	/** A batch of twelve free numbers, another each time; the whole envelope is IdList. */
	private JsonObject freeBrands(Call call) throws Refused {
		Store.Account user = call.user();
		List<Map<String, String>> ids = new ArrayList<>();
		int from = 100 + random.nextInt(900);
		for (int i = 0; i < 900 && ids.size() < 12; i++) {
			String brand = String.valueOf(100 + (from - 100 + i) % 900);
			if (free(brand, user)) {
				ids.add(Collections.singletonMap("id", brand));
			}
		}
		return call.ok(ids);
	}

	private JsonObject brandBuy(Call call) throws Refused {
		Store.Account user = call.user();
		String brand = call.required("brand", "请选择牌号");
		if (!user.paddle.isEmpty()) {
			throw new Refused("您已有竞购牌");
		}
		if (!free(brand, user)) {
			throw new Refused("该牌号已被占用");
		}
		Payment payment = newPayment(user, Payment.PADDLE, store.nextId());
		payment.brand = brand;
		payment.anonym = "1".equals(call.param("anonym")) ? "1" : "0";
		payment.coinsUsed = "1".equals(call.param("coin")) ? Math.min(coins(user), paddlePrice) : 0;
		payment.money = yuan(new BigDecimal(paddlePrice - payment.coinsUsed));
		if (payment.coinsUsed == paddlePrice) {
			payment.payService = "coins";
			settle(payment);
		}
		return orderAnswer(call, payment);
	}

	private JsonObject userBrand(Call call) throws Refused {
		return call.ok(Collections.singletonMap("brand", call.user().paddle));
	}

	private JsonObject brandReturn(Call call) throws Refused {
		Store.Account user = call.user();
		if (user.paddle.isEmpty() || !user.paddle.equals(call.param("brand"))) {
			throw new Refused("您没有该竞购牌");
		}
		user.paddle = "";
		return call.okSaying("竞购牌已退还");
	}

	private JsonObject anonymity(Call call) throws Refused {
		Store.Account user = call.user();
		user.anonym = "1".equals(call.param("anonymity")) ? "1" : "0";
		return call.okSaying("1".equals(user.anonym) ? "已开启匿名出价" : "已关闭匿名出价");
	}

	/** The user's unpaid payment of the product type, refused otherwise. */
	private Payment payable(Call call, String id, String productType) throws Refused {
		Payment payment = payments.get(id);
		if (payment == null || !payment.userid.equals(call.user().userid)) {
			throw new Refused("订单不存在");
		}
		if (!payment.kind.equals(productType)) {
			throw new Refused("订单类型不符");
		}
		if (payment.paid) {
			throw new Refused("该订单已支付");
		}
		return payment;
	}

	private JsonObject wxPrePay(Call call) throws Refused {
		Payment payment = payable(call, call.param("order_id"), call.param("type"));
		try {
			if (new BigDecimal(call.param("money")).compareTo(new BigDecimal(payment.money)) != 0) {
				throw new Refused("支付金额不符");
			}
		} catch (NumberFormatException e) {
			throw new Refused("支付金额不符");
		}
		payment.payService = "wx";
		Map<String, String> prePay = new HashMap<>();
		prePay.put("partnerid", "");
		prePay.put("prepayid", "wx" + payment.id);
		prePay.put("noncestr", store.newToken());
		prePay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		prePay.put("sign", "");
		return call.ok(prePay);
	}

	private JsonObject aliPayOrder(Call call) throws Refused {
		Payment payment = payable(call, call.param("order"), call.param("extra_type"));
		payment.payService = "ali";
		String info = "out_trade_no=\"" + payment.id + "\"&subject=\"藏家圈\"&total_fee=\"" + payment.money + "\"";
		return call.ok(Collections.singletonMap("order_info", info));
	}
}

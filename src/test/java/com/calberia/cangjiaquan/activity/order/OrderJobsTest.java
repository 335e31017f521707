/*
 * Robolectric tests of buying and order handling against the in-memory backend. Before each test a
 * seller, a buyer and one buyer's address exist. Helpers seed collections straight into the
 * backend and reach order lists through the pager of the buyer's or seller's order screen, reading
 * rows from each page's adapter. Payment is stubbed: WeChatPayUser.paysNext lets the next pay
 * succeed, and an order moves to WAIT_SEND only when server.wallet.notifyPaid is called, as the
 * pay service does. The tests read order state directly from the backend's Order objects after UI
 * actions.
 */
package com.calberia.cangjiaquan.activity.order;

import static com.calberia.cangjiaquan.AppDriver.click;
import static com.calberia.cangjiaquan.AppDriver.next;
import static com.calberia.cangjiaquan.AppDriver.toast;
import static com.calberia.cangjiaquan.AppDriver.type;
import static com.calberia.cangjiaquan.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.cangjiaquan.AppDriver;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.collection.CollectionDetailActivity;
import com.calberia.cangjiaquan.activity.collection.FixedPriceMakeSureOrderDetailAcitvity;
import com.calberia.cangjiaquan.activity.user.BuyerOrdersActivity;
import com.calberia.cangjiaquan.activity.user.MakeSureOrderDetailAcitvity;
import com.calberia.cangjiaquan.activity.user.PayActivity;
import com.calberia.cangjiaquan.activity.user.SellerCenterActivity;
import com.calberia.cangjiaquan.activity.user.SellerWaitSendActivity;
import com.calberia.cangjiaquan.activity.user.TradeOrderActivity;
import com.calberia.cangjiaquan.activity.user.UserCenterActivity;
import com.calberia.cangjiaquan.activity.user.WaitReceiveActivity;
import com.calberia.cangjiaquan.activity.user.WaitSendActivity;
import com.pulltorefresh.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WeChatPayUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Addresses;
import backend.Auctions;
import backend.BackendServer;
import backend.Collections;
import backend.Orders;
import backend.Store;

/**
 * The order jobs: buy at a fixed price and pay; my orders by state (a won lot's order given an address
 * and paid, remind the seller to ship, confirm receipt); the seller's orders by state (shipping
 * one with carrier and waybill), each from the user centre or the collection's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/**
	 * Set afresh by twoUsers before every test. Helpers read these fields, so they take no
	 * parameters for the two parties.
	 */
	private BackendServer server;
	private Store.Account seller;
	private Store.Account buyer;
	private Addresses.Address home;

	@Before
	public void twoUsers() throws Exception {
		server = AppDriver.server();
		seller = AppDriver.newAccount("secret1");
		buyer = AppDriver.newAccount("secret2");
		// The confirm screens fill their receiver fields from this address. One test removes it to
		// check buying without any address.
		home = server.addresses.add(buyer, "王小明", "13800001111", "北京市 北京市 东城区", "景山前街4号", "1");
	}

	@Test
	public void aCollectionBoughtAtItsFixedPriceIsPaidAndWaitsToBeShipped() throws Exception {
		// A fixed price of "880" makes the collection directly buyable from its detail screen.
		Collections.Item vase = item("青花缠枝莲纹瓶", "880");
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), buyer);
		CollectionDetailActivity detail = detail(vase);
		click(detail, R.id.buy_tv);
		FixedPriceMakeSureOrderDetailAcitvity confirm = next(detail);
		// The confirm screen loads the address asynchronously. Waiting for the receiver name
		// ensures the address arrived before the order is made.
		until(() -> "王小明".equals(text(confirm, R.id.name_tv)));
		assertEquals("青花缠枝莲纹瓶", text(confirm, R.id.order_title_tv));
		assertEquals("支付: ¥880", text(confirm, R.id.pay_price_tv));

		click(confirm, R.id.make_order_tv);
		until(() -> text(confirm, R.id.order_no_tv).length() > 0);
		// ordersOf finds the order by collection id, and the order number shown must equal the
		// backend's id.
		Orders.Order order = ordersOf(vase);
		assertEquals(order.id, text(confirm, R.id.order_no_tv));
		assertEquals("北京市 北京市 东城区 景山前街4号", text(confirm, R.id.address_tv));
		// After ordering, the price shows two decimals: "880" becomes ¥880.00, while the pay line
		// before ordering showed ¥880.
		assertEquals("¥880.00", text(confirm, R.id.price_tv));
		// Making the order marks the collection sold in the backend at once, before any payment.
		assertTrue(vase.sold);

		click(confirm, R.id.pay_tv);
		PayActivity pay = next(confirm);
		assertEquals("支付：¥880.00", text(pay, R.id.price_tv));
		// The next pay call will succeed. Even after the success toast, the order stays WAIT_PAY
		// until notifyPaid moves it to WAIT_SEND.
		WeChatPayUser.paysNext();
		click(pay, R.id.buy_tv);
		// Payment finishes on a callback, so the test waits for the pay screen to start its next
		// activity. next(pay) then consumes that activity.
		until(() -> shadowOf(pay).peekNextStartedActivity() != null);
		next(pay);
		assertTrue(toast().startsWith("订单支付成功"));
		assertEquals(Orders.WAIT_PAY, order.state);
		server.wallet.notifyPaid(order.id);
		assertEquals(Orders.WAIT_SEND, order.state);

		UserCenterActivity center = AppDriver.start(UserCenterActivity.class);
		// The wait-send badge shows the count padded with spaces, " 1 ". With no unpaid orders,
		// the wait-pay badge is gone.
		until(() -> " 1 ".equals(text(center, R.id.wait_send_num_tv)));
		assertEquals(View.GONE, center.findViewById(R.id.wait_pay_num_tv).getVisibility());
	}

	@Test
	public void aWonLotsOrderIsGivenAnAddressAndPaid() throws Exception {
		// An empty fixed price means the bowl can only be sold through the auction.
		Collections.Item bowl = item("斗彩鸡缸杯", "");
		// The auction starts now, so it can be finished straight away.
		Auctions.Auction auction = server.auctions.create(seller, "春季瓷器专场", "", Auctions.time(System.currentTimeMillis()));
		Auctions.Lot lot = server.auctions.addLot(auction, bowl, "1000");
		server.auctions.publish(auction);
		// The winning bid and buyer are set directly on the lot. finish then leaves the buyer an
		// unpaid order at 1500, which the wait-pay page lists.
		lot.bid = "1500";
		lot.buyer = buyer.userid;
		server.auctions.finish(auction);

		BuyerOrdersActivity orders = ordersFromTheUserCentre(R.id.wait_pay_tv);
		// First row of pager page 1, the page the wait-pay entry opens on.
		View row = row(orders, 1, 0);
		assertEquals("斗彩鸡缸杯", text(row, R.id.order_title_tv));
		// The row's price has a leading space and two decimals: " ¥1500.00".
		assertEquals(" ¥1500.00", text(row, R.id.price_tv));
		row.findViewById(R.id.pay_tv).performClick();
		MakeSureOrderDetailAcitvity confirm = next(orders);
		until(() -> "王小明".equals(text(confirm, R.id.name_tv)));
		assertEquals("确认订单", text(confirm, R.id.title_tv));

		click(confirm, R.id.make_order_tv);
		// The same screen becomes the unpaid-order view. Its title changes and an order number
		// appears, and the test waits for both together.
		until(() -> "待付款订单".equals(text(confirm, R.id.title_tv)) && text(confirm, R.id.order_no_tv).length() > 0);
		// The backend order is looked up by the number the screen displays. It must point at the
		// bowl and hold the full address.
		Orders.Order order = server.orders.order(text(confirm, R.id.order_no_tv));
		assertEquals(bowl.id, order.collection);
		assertEquals("北京市 北京市 东城区 景山前街4号", order.address);
		click(confirm, R.id.pay_tv);
		PayActivity pay = next(confirm);
		assertEquals("支付：¥1500.00", text(pay, R.id.price_tv));
		WeChatPayUser.paysNext();
		click(pay, R.id.buy_tv);
		until(() -> shadowOf(pay).peekNextStartedActivity() != null);
		server.wallet.notifyPaid(order.id);
		assertEquals(Orders.WAIT_SEND, order.state);
		// The order's seller comes from the auction's owner, not from the buyer.
		assertEquals(seller.userid, order.seller);
	}

	@Test
	public void theBuyerSeesOrdersByStateAndRemindsTheSellerToShip() throws Exception {
		// One unpaid order and one paid one. Page 0 should list both, and page 2, waiting to ship,
		// only the paid one.
		Orders.Order unpaid = server.orders.buy(buyer, item("紫砂壶", "300"), home);
		Orders.Order paid = paidOrder(item("田黄印章", "4200"));

		BuyerOrdersActivity orders = ordersFromTheUserCentre(R.id.look_all_orders_layout);
		assertEquals(2, rows(orders, 0).getCount());
		select(orders, 2);
		// A page's view exists only once the pager creates it, so rows returns null until then.
		// The wait covers both null and a list still loading.
		until(() -> rows(orders, 2) != null && rows(orders, 2).getCount() == 1);
		View row = row(orders, 2, 0);
		assertEquals("田黄印章", text(row, R.id.order_title_tv));
		assertEquals("等待卖家发货", text(row, R.id.order_status_tv));

		row.findViewById(R.id.remind_send_tv).performClick();
		WaitSendActivity waiting = next(orders);
		until(() -> paid.id.equals(text(waiting, R.id.order_no_tv)));
		assertEquals("提醒发货", text(waiting, R.id.pay_tv));
		click(waiting, R.id.pay_tv);
		until(() -> "已提醒".equals(text(waiting, R.id.pay_tv)));
		assertFalse(waiting.findViewById(R.id.pay_tv).isEnabled());
		// remind is a string flag: "1" on the reminded order and "0" left on the other, so a
		// reminder affects only its own order.
		assertEquals("1", paid.remind);
		assertEquals("0", unpaid.remind);
	}

	@Test
	public void theSellerShipsAPaidOrderAndTheBuyerConfirmsReceipt() throws Exception {
		Orders.Order order = paidOrder(item("黄花梨笔筒", "2600"));
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), seller);
		UserCenterActivity center = AppDriver.start(UserCenterActivity.class);
		click(center, R.id.am_seller_layout);
		SellerCenterActivity sellerCenter = next(center);
		click(sellerCenter, R.id.trade_orders_layout);
		TradeOrderActivity trade = next(sellerCenter);
		// Page 2 of the seller's trade screen lists paid orders waiting to ship.
		select(trade, 2);
		until(() -> rows(trade, 2) != null && rows(trade, 2).getCount() == 1);
		View row = row(trade, 2, 0);
		assertEquals("订单编号：" + order.id, text(row, R.id.order_id_tv));
		// On the seller's row, remind_send_tv is the ship action. Its intent is taken off the
		// queue and started by hand, so it can later be handed back as a result.
		row.findViewById(R.id.remind_send_tv).performClick();
		Intent shipIntent = shadowOf(trade).getNextStartedActivity();
		SellerWaitSendActivity ship = AppDriver.start(shipIntent);
		until(() -> "王小明".equals(text(ship, R.id.order_receiver_tv)));
		type(ship, R.id.logistics_name_et, "顺丰速运");
		type(ship, R.id.logistics_no_et, "SF1234567890");
		click(ship, R.id.sure_tv);
		// A successful ship closes the screen, and the order moves to WAIT_RECEIVE.
		until(ship::isFinishing);
		assertEquals(Orders.WAIT_RECEIVE, order.state);
		// Reporting RESULT_OK for the ship intent makes the trade screen reload. Page 3 then holds
		// the shipped order.
		shadowOf(trade).receiveResult(shipIntent, Activity.RESULT_OK, null);
		until(() -> rows(trade, 3) != null && rows(trade, 3).getCount() == 1);
		assertEquals("等待买家收货", text(row(trade, 3, 0), R.id.order_status_tv));
		select(trade, 2);
		// Page 2 keeps its old row until refreshed. After the pull it must be empty.
		AppDriver.pull(list(trade, 2));
		until(() -> rows(trade, 2).isEmpty());

		BuyerOrdersActivity orders = ordersFromTheUserCentre(R.id.wait_receive_tv);
		// The wait-receive entry opens the buyer's page 3. Its first row's confirm-receipt action
		// leads to the receive screen.
		row(orders, 3, 0).findViewById(R.id.make_sure_received_tv).performClick();
		WaitReceiveActivity receive = next(orders);
		until(() -> "顺丰速运".equals(text(receive, R.id.wuliu_name_tv)));
		assertEquals("SF1234567890", text(receive, R.id.wuliu_no_tv));
		click(receive, R.id.pay_tv);
		until(receive::isFinishing);
		assertEquals("确认收货成功", toast());
		assertEquals(Orders.FINISHED, order.state);
		// After receipt the buyer's orders screen moves its pager to page 4.
		until(() -> ((ViewPager) orders.findViewById(R.id.view_pager)).getCurrentItem() == 4);
	}

	@Test
	public void aCollectionCantBeBoughtByItsOwnerNorWithoutAnAddressNorTwice() throws Exception {
		Collections.Item vase = item("粉彩花卉盘", "650");
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), seller);
		// When the owner taps buy, the confirm screen still starts and is consumed by next. The
		// refusal arrives as a toast.
		CollectionDetailActivity own = detail(vase);
		click(own, R.id.buy_tv);
		next(own);
		until(() -> "不能购买自己的藏品".equals(toast()));

		// Taking the address out of the backend list leaves the buyer with none.
		server.addresses.addresses.remove(home);
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), buyer);
		CollectionDetailActivity detail = detail(vase);
		click(detail, R.id.buy_tv);
		FixedPriceMakeSureOrderDetailAcitvity confirm = next(detail);
		until(() -> "粉彩花卉盘".equals(text(confirm, R.id.order_title_tv)));
		// Lets the confirm screen finish loading, so the refusal comes from the missing address
		// and not from an unfinished load.
		AppDriver.idle();
		click(confirm, R.id.make_order_tv);
		assertEquals(confirm.getString(R.string.please_write_receive_address), toast());
		// No order may exist for the vase after the refused attempt.
		assertNull(ordersOf(vase));

		// A third account buys the vase in the backend. A freshly opened detail must then show the
		// buy button disabled.
		server.orders.buy(AppDriver.newAccount("secret3"), vase, home);
		assertFalse(detail(vase).findViewById(R.id.buy_tv).isEnabled());
	}

	// --- helpers

	/** A collection of the seller's, with that fixed price ("" for none). */
	private Collections.Item item(String name, String fixedPrice) {
		// Seeds a seller's collection at the front of the backend list. price is always "1000",
		// and fixed_price decides whether the item can be bought directly.
		Collections.Item item = new Collections.Item();
		item.id = server.store.nextId();
		item.userid = seller.userid;
		item.name = name;
		item.price = "1000";
		item.fixed_price = fixedPrice;
		item.createdate = "2024-05-01 10:00:00";
		server.collections.items.add(0, item);
		return item;
	}

	/** The buyer's order of the collection at its fixed price, paid (as the pay service tells the backend). */
	private Orders.Order paidOrder(Collections.Item item) {
		Orders.Order order = server.orders.buy(buyer, item, home);
		// The state is set directly instead of going through the pay screens. This matches what
		// notifyPaid produced in the first test.
		order.state = Orders.WAIT_SEND;
		return order;
	}

	/**
	 * Returns the first order whose collection equals the item's id, or null when the item has
	 * none.
	 */
	private Orders.Order ordersOf(Collections.Item item) {
		for (Orders.Order order : server.orders.orders) {
			if (order.collection.equals(item.id)) {
				return order;
			}
		}
		return null;
	}

	private static CollectionDetailActivity detail(Collections.Item item) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionDetailActivity.class);
		intent.putExtra("collection_id", item.id);
		CollectionDetailActivity detail = AppDriver.start(intent);
		// buy_tv becoming visible means the collection's details have loaded.
		until(() -> detail.findViewById(R.id.buy_tv).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** The buyer logs in, opens the user centre and taps the order entry; the orders tab of it, loaded. */
	private BuyerOrdersActivity ordersFromTheUserCentre(int entry) throws Exception {
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), buyer);
		UserCenterActivity center = AppDriver.start(UserCenterActivity.class);
		click(center, entry);
		BuyerOrdersActivity orders = next(center);
		// The tapped entry decides which page the screen opens on. The wait is for that page's
		// list to have rows.
		int tab = ((ViewPager) orders.findViewById(R.id.view_pager)).getCurrentItem();
		until(() -> rows(orders, tab) != null && rows(orders, tab).getCount() > 0);
		return orders;
	}

	private static void select(Activity activity, int tab) {
		((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(tab);
	}

	/** The list of the pager's page, or null while the page has no view. */
	private static ListView list(Activity activity, int tab) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		// instantiateItem hands back the fragment for the index. Its view stays null until the
		// pager has created the page.
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
		return page.getView() == null ? null
				: ((PullToRefreshListView) page.getView().findViewById(R.id.order_ptrlv)).getRefreshableView();
	}

	/** The list adapter of the pager's page, or null while the page has no view. */
	private static ListAdapter rows(Activity activity, int tab) {
		ListView list = list(activity, tab);
		return list == null ? null : AppDriver.rows(list);
	}

	private static View row(Activity activity, int tab, int position) {
		// A null convertView and null parent make the adapter inflate a new row on every call.
		return rows(activity, tab).getView(position, null, null);
	}

	/** The text of the screen's view, "" while the screen has none with the id. */
	private static String text(Activity activity, int id) {
		TextView view = (TextView) activity.findViewById(id);
		// A missing view reads as "", so waits can poll text before the screen has built the view.
		return view == null ? "" : view.getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}

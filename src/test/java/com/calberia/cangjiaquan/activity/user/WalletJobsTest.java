package com.calberia.cangjiaquan.activity.user;

import static com.calberia.cangjiaquan.AppDriver.click;
import static com.calberia.cangjiaquan.AppDriver.next;
import static com.calberia.cangjiaquan.AppDriver.nextAfterAnswer;
import static com.calberia.cangjiaquan.AppDriver.text;
import static com.calberia.cangjiaquan.AppDriver.toast;
import static com.calberia.cangjiaquan.AppDriver.type;
import static com.calberia.cangjiaquan.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.cangjiaquan.AppDriver;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.entity.Id;
import com.calberia.cangjiaquan.wxapi.WXPayEntryActivity;
import com.pulltorefresh.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WeChatPayUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.Store;
import backend.Wallet;

/**
 * The wallet jobs, coins (balance, records, buying) and paddles (buying, anonymous bidding, returning),
 * from the user centre, each purchase paid through PayActivity; an unpaid payment changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

	private BackendServer server;
	private Store.Account user;
	private UserCenterActivity center;

	@Before
	public void logIn() throws Exception {
		server = AppDriver.server();
		user = AppDriver.newAccount("secret1");
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), user);
		center = AppDriver.start(UserCenterActivity.class);
	}

	/** Buys coins on BuyCangBiActivity and returns the checkout it opens. */
	private PayActivity buyCoins(BuyCangBiActivity buy, String coins) throws Exception {
		until(() -> text(buy, R.id.tips_tv).equals(server.wallet.coinDiscountDesc));
		type(buy, R.id.coin_amount_et, coins);
		click(buy, R.id.buy_tv);
		return nextAfterAnswer(buy);
	}

	@Test
	public void coinsBoughtAndPaidShowInTheBalanceAndRecords() throws Exception {
		click(center, R.id.my_cang_bi_layout);
		ActivityController<MyCangBiActivity> balance = Robolectric.buildActivity(MyCangBiActivity.class,
				shadowOf(center).getNextStartedActivity()).setup();
		MyCangBiActivity coins = balance.get();
		until(() -> text(coins, R.id.current_coin_tv).equals("0"));

		click(coins, R.id.buy_cang_bi_tv);
		BuyCangBiActivity buy = next(coins);
		PayActivity pay = buyCoins(buy, "100");
		assertEquals("支付：¥95.00", text(pay, R.id.price_tv));
		String paymentId = pay.getIntent().getStringExtra("extra_order_id");

		WeChatPayUser.paysNext();
		click(pay, R.id.buy_tv);
		WXPayEntryActivity weChat = nextAfterAnswer(pay);
		assertEquals("藏币支付成功", toast());
		assertTrue(weChat.isFinishing());
		server.wallet.notifyPaid(paymentId);
		assertEquals("100", user.coin);

		balance.pause().resume();
		until(() -> text(coins, R.id.current_coin_tv).equals("100"));
		click(coins, R.id.buy_ammount_layout);
		CangBiRecordActivity records = next(coins);
		ListView list = ((PullToRefreshListView) records.findViewById(R.id.coin_ptrlv)).getRefreshableView();
		until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.record_tv)).getText().toString().startsWith("购买藏币"));
	}

	@Test
	public void aPaddleBoughtAndPaidCanBidAnonymouslyAndBeReturned() throws Exception {
		click(center, R.id.my_jinggou_layout);
		ActivityController<MyCompeteBuyCardActivity> cards = Robolectric.buildActivity(
				MyCompeteBuyCardActivity.class, shadowOf(center).getNextStartedActivity()).setup();
		MyCompeteBuyCardActivity card = cards.get();
		until(() -> card.findViewById(R.id.buy_immediately_tv).getVisibility() == View.VISIBLE);

		click(card, R.id.buy_immediately_tv);
		Intent buyIntent = shadowOf(card).getNextStartedActivity();
		BuyPaddleActivity buy = AppDriver.start(buyIntent);
		GridView grid = (GridView) buy.findViewById(R.id.grid_view);
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		// a number chosen before the list is switched is no longer chosen after it
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Object before = grid.getAdapter();
		click(buy, R.id.switch_tv);
		until(() -> grid.getAdapter() != before);
		click(buy, R.id.buy_btn);
		assertEquals("请选择牌号", AppDriver.toast());
		String brand = ((Id) grid.getAdapter().getItem(0)).getId();
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		click(buy, R.id.niming_layout);
		click(buy, R.id.buy_btn);
		PayActivity pay = nextAfterAnswer(buy);
		String paymentId = pay.getIntent().getStringExtra("extra_order_id");
		assertEquals("支付：¥" + server.wallet.paddlePrice + ".00", text(pay, R.id.price_tv));

		WeChatPayUser.paysNext();
		click(pay, R.id.buy_tv);
		nextAfterAnswer(pay);
		until(() -> toast() != null);
		assertTrue(toast().startsWith("竞购牌支付成功"));
		server.wallet.notifyPaid(paymentId);
		assertEquals(brand, user.paddle);
		assertEquals("1", user.anonym);

		shadowOf(card).receiveResult(buyIntent, Activity.RESULT_OK, null);
		until(() -> text(card, R.id.compete_buy_card_num_tv).equals(brand));
		CheckBox anonymous = (CheckBox) card.findViewById(R.id.niming_chk);
		click(card, R.id.niming_layout);
		until(() -> "已开启匿名出价".equals(toast()));
		// the screen opened again shows the setting just made
		MyCompeteBuyCardActivity again = Robolectric.buildActivity(MyCompeteBuyCardActivity.class, card.getIntent()).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.niming_chk)).isChecked());
		click(card, R.id.niming_layout);
		until(() -> "已关闭匿名出价".equals(toast()));
		assertFalse(anonymous.isChecked());
		assertEquals("0", user.anonym);

		click(card, R.id.return_immediately_tv);
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
		until(() -> card.findViewById(R.id.buy_immediately_tv).getVisibility() == View.VISIBLE);
		assertEquals("", user.paddle);
	}

	@Test
	public void anUnpaidPaymentChangesNothing() throws Exception {
		click(center, R.id.my_cang_bi_layout);
		MyCangBiActivity coins = next(center);
		click(coins, R.id.buy_cang_bi_tv);
		PayActivity pay = buyCoins(next(coins), "50");
		String paymentId = pay.getIntent().getStringExtra("extra_order_id");
		assertThrows(IllegalStateException.class, () -> server.wallet.notifyPaid(paymentId));

		((ListView) pay.findViewById(R.id.payment_lv)).performItemClick(null, 1, 1);
		click(pay, R.id.buy_tv);
		until(() -> "支付失败".equals(toast()));
		Wallet.Payment payment = server.wallet.payment(paymentId);
		assertEquals("ali", payment.payService);
		assertFalse(payment.paid);
		assertEquals("0", user.coin);
	}
}

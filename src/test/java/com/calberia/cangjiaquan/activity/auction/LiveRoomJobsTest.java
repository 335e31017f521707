package com.calberia.cangjiaquan.activity.auction;

import static com.calberia.cangjiaquan.AppDriver.nextAfterAnswer;
import static com.calberia.cangjiaquan.AppDriver.text;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.collection;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.enterPrice;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.find;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.list;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.openAuctionTab;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.page;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.running;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calberia.cangjiaquan.AppDriver;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.activity.user.BuyPaddleActivity;
import com.calberia.cangjiaquan.activity.user.PayActivity;
import com.calberia.cangjiaquan.entity.Auction;
import com.calberia.cangjiaquan.entity.ChatEntity;
import com.calberia.cangjiaquan.entity.Id;
import com.calberia.cangjiaquan.fragment.AuctioningFragment;
import com.calberia.cangjiaquan.utils.ChatUtils;
import com.pulltorefresh.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WeChatPayUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Auctions;
import backend.BackendServer;
import backend.Collections;
import backend.Store;
import calberia.cms.chat.TideChatManager;
import calberia.cms.tool.Constant;
import calberia.cms.view.ShowMessage;

/**
 * The live room of a running auction on the real chat server (stubs/xmpp/start.sh): entering
 * it behind a paddle, chatting and bidding there with a second bidder (another device, on the app's own
 * TideChatManager), and the running lots with a proxy bid. The room's history, lot and price are what the
 * backend holds: the lots and what was published on the auction's node.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomJobsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final List<Device> devices = new ArrayList<>();
	private BackendServer server;
	private Store.Account me;
	private Store.Account other;
	private Collections.Item vase;
	private Auctions.Auction auction;

	@Before
	public void aRunningAuction() throws Exception {
		server = AppDriver.server();
		Store.Account seller = AppDriver.newAccount("pw0");
		me = AppDriver.newAccount("pw1");
		other = AppDriver.newAccount("pw2");
		other.nick = "老李";
		other.paddle = "9";
		vase = collection(seller, "青花瓶", "2000");
		auction = running(seller, "夏季瓷器专场", vase, collection(seller, "紫砂壶", "800"));
	}

	@After
	public void hangUp() {
		ChatUtils.getInstance(app).disconnect();
		for (Device device : devices) {
			device.chat.closeConnection();
		}
	}

	/** Without a paddle the room offers one; bought and paid, the room shows its photos, history, lot and price. */
	@Test
	public void enterTheRoomBehindAPaddle() throws Exception {
		server.liveRoom.open(auction);
		Device theirs = device(other);
		theirs.say("大家好");
		theirs.bid("150");
		AppDriver.until(() -> "150".equals(auction.lot(vase.id).bid));
		AppDriver.loginAs(app, me);

		MainActivity main = openAuctionTab();
		android.widget.ExpandableListView rooms = list(page(main, AuctioningFragment.class));
		AppDriver.until(() -> find(rooms, "竞拍场", auction.id) != null);
		tap(rooms, "竞拍场", auction.id);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		offer.findViewById(R.id.sure_tv).performClick();
		BuyPaddleActivity buy = AppDriver.next(main);
		GridView paddles = (GridView) buy.findViewById(R.id.grid_view);
		AppDriver.until(() -> paddles.getAdapter() != null && paddles.getAdapter().getCount() > 0);
		String brand = ((Id) paddles.getAdapter().getItem(0)).getId();
		paddles.performItemClick(paddles.getAdapter().getView(0, null, paddles), 0, 0);
		AppDriver.click(buy, R.id.buy_btn);
		PayActivity pay = nextAfterAnswer(buy);
		WeChatPayUser.paysNext();
		AppDriver.click(pay, R.id.buy_tv);
		nextAfterAnswer(pay);
		AppDriver.until(() -> AppDriver.toast() != null && AppDriver.toast().startsWith("竞购牌支付成功"));
		server.wallet.notifyPaid(pay.getIntent().getStringExtra("extra_order_id"));
		assertEquals(brand, me.paddle);
		// the stored login learns the paddle as the user centre refreshes it
		AppDriver.loginAs(app, me);

		tap(rooms, "竞拍场", auction.id);
		AuctioningChatActivity room = AppDriver.next(main);
		ViewPager photos = (ViewPager) room.findViewById(R.id.view_pager);
		AppDriver.until(() -> photos.getAdapter().getCount() == 2 && "150".equals(text(room, R.id.price_tv)));
		assertEquals("青花瓶", text(room, R.id.name_tv));
		assertEquals("150", text(room, R.id.price_edit));
		AppDriver.until(() -> said(room).equals(List.of("4:青花瓶", "1:大家好", "3:150")));
		AppDriver.until(() -> TideChatManager.getInstance().getCallBack() == room);
	}

	/** My message and bids show for both of us, the price moves, and their higher bid shows for me. */
	@Test
	public void chatAndBidLiveWithAnotherBidder() throws Exception {
		AuctioningChatActivity room = enter();
		Device theirs = device(other);

		AppDriver.click(room, R.id.chat_layout);
		AppDriver.type(room, R.id.content_edit, "这件开门");
		AppDriver.click(room, R.id.send_btn);
		AppDriver.until(() -> said(room).equals(List.of("4:青花瓶", "0:这件开门")));
		assertEquals("", text(room, R.id.content_edit));
		AppDriver.until(() -> theirs.heard.contains("1:这件开门"));
		theirs.say("同意");
		AppDriver.until(() -> said(room).contains("1:同意"));

		AppDriver.click(room, R.id.bid_layout);
		assertEquals("100", text(room, R.id.price_edit));
		AppDriver.click(room, R.id.add_tv);
		AppDriver.click(room, R.id.add_tv);
		AppDriver.click(room, R.id.minus_tv);
		assertEquals("150", text(room, R.id.price_edit));
		AppDriver.click(room, R.id.bid_now_btn);
		AppDriver.until(() -> said(room).contains("2:150") && "150".equals(text(room, R.id.price_tv)));
		AppDriver.until(() -> theirs.heard.contains("2:150") && theirs.heard.contains("max:150"));
		assertEquals(me.userid, auction.lot(vase.id).buyer);
		assertTrue(auction.joined.contains(me.userid));

		theirs.bid("300");
		AppDriver.until(() -> said(room).contains("3:300") && "300".equals(text(room, R.id.price_tv)));
		AppDriver.click(room, R.id.minus_tv);
		assertEquals("不能低于当前价格", AppDriver.toast());
		assertEquals(other.userid, auction.lot(vase.id).buyer);

		server.liveRoom.hammer(auction);
		AppDriver.until(() -> "紫砂壶".equals(text(room, R.id.name_tv)) && "100".equals(text(room, R.id.price_tv)));
		assertEquals("300", auction.lot(vase.id).bid);
		assertEquals(other.userid, auction.lot(vase.id).buyer);

		// back in the room with the chat still connected: a send tapped before its history arrives
		// subscribes the room instead, and the text stays to be sent
		AuctioningChatActivity again = Robolectric.buildActivity(AuctioningChatActivity.class, roomIntent()).create().get();
		AppDriver.click(again, R.id.chat_layout);
		AppDriver.type(again, R.id.content_edit, "还有吗");
		AppDriver.click(again, R.id.send_btn);
		assertSame(again, TideChatManager.getInstance().getCallBack());
		assertEquals("还有吗", text(again, R.id.content_edit));
	}

	/** The room's lots, the next running auction, and a proxy bid that goes to the auction shown. */
	@Test
	public void theRunningLotsAndAProxyBid() throws Exception {
		Auctions.Auction later = running(other, "夏季杂项专场", collection(other, "铜香炉", "600"));
		// the same start minute: running auctions of earlier tests (some started since) can't fall between
		later.start = auction.start;
		AuctioningChatActivity room = enter();
		AppDriver.click(room, R.id.all_collections_tv);
		AuctioningCollectionProcessActivity lots = AppDriver.next(room);
		GridView grid = (GridView) lots.findViewById(R.id.grid_view);
		AppDriver.until(() -> grid.getAdapter().getCount() == 2);
		assertEquals("夏季瓷器专场", text(lots, R.id.title_tv));

		AppDriver.click(lots, R.id.next_tv);
		AppDriver.until(() -> "夏季杂项专场".equals(text(lots, R.id.title_tv)));
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.delegation_tv).performClick();
		enterPrice("700");
		AppDriver.until(() -> "委托出价成功".equals(AppDriver.toast()));
		assertEquals("700", later.lots.get(0).deputes.get(me.userid));
		assertTrue(auction.lot(vase.id).deputes.isEmpty());
	}

	/** Bids under the price or without a paddle don't count; the hammer sells to the highest bid; the last ends it. */
	@Test
	public void onlyBidsThatBeatThePriceCountAndTheLastLotEndsTheAuction() throws Exception {
		server.liveRoom.open(auction);
		Device theirs = device(other);
		Device mine = device(me);
		theirs.bid("90");
		mine.bid("500");
		theirs.bid("100");
		AppDriver.until(() -> theirs.heard.contains("max:100"));
		assertEquals("100", auction.lot(vase.id).bid);
		assertEquals(other.userid, auction.lot(vase.id).buyer);
		assertTrue(!theirs.heard.contains("max:500") && !theirs.heard.contains("max:90"));

		server.liveRoom.hammer(auction);
		Auctions.Lot pot = server.liveRoom.current(auction);
		assertEquals("紫砂壶", server.collections.item(pot.collection).name);
		server.liveRoom.hammer(auction);
		assertEquals(Auctions.ENDED, server.auctions.state(auction));
		assertEquals("", pot.buyer);
		assertEquals(other.userid, auction.lot(vase.id).buyer);
	}

	/** The room of the auction, entered with a paddle (given on the server) as the running list opens it. */
	private AuctioningChatActivity enter() throws Exception {
		me.paddle = "8";
		AppDriver.loginAs(app, me);
		AuctioningChatActivity room = AppDriver.start(roomIntent());
		AppDriver.until(() -> TideChatManager.getInstance().getCallBack() == room
				&& "青花瓶".equals(text(room, R.id.name_tv)));
		return room;
	}

	/** The room of the auction, as the running list opens it. */
	private Intent roomIntent() {
		Auction row = new Auction();
		row.setId(auction.id);
		row.setName(auction.name);
		row.setJid(auction.jid);
		return new Intent(app, AuctioningChatActivity.class).putExtra("auction", row);
	}

	/** The room's rows as type:text (chat body, bid price, lot title), time dividers left out. */
	private static List<String> said(AuctioningChatActivity room) {
		ListView list = ((PullToRefreshListView) room.findViewById(R.id.list_view)).getRefreshableView();
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> said = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			ChatEntity row = (ChatEntity) rows.getItem(i);
			if (row.getType() == ChatEntity.TYPE_COLLECTION) {
				said.add("4:" + row.getCollection().getTitle());
			} else if (row.getType() == ChatEntity.TYPE_BID_SELF || row.getType() == ChatEntity.TYPE_BID_OTHERS) {
				said.add(row.getType() + ":" + row.getReceiveMessage().getPrice());
			} else if (row.getType() != ChatEntity.TYPE_TIME) {
				said.add(row.getType() + ":" + row.getReceiveMessage().getBody());
			}
		}
		return said;
	}

	private Device device(Store.Account account) throws Exception {
		Device device = new Device(account);
		devices.add(device);
		return device;
	}

	/** Another bidder's phone in the room: the app's own chat manager, logged in and subscribed as the room does. */
	private class Device implements ShowMessage {
		final Store.Account account;
		final TideChatManager chat;
		/** What it heard: "1:body", "2:price" for a bid, "max:price" for the room's new price. */
		final List<String> heard = new CopyOnWriteArrayList<>();

		Device(Store.Account account) throws Exception {
			this.account = account;
			chat = new TideChatManager(account.phone, account.code);
			assertTrue(chat.isInit());
			chat.setCallBack(this);
			chat.subMessage(auction.jid);
		}

		void say(String body) throws Exception {
			assertTrue(chat.publishMessage(json().put("body", body), auction.jid));
		}

		void bid(String price) throws Exception {
			assertTrue(chat.bid(json().put("price", price), auction.jid));
		}

		private JSONObject json() throws Exception {
			return new JSONObject().put("phone", account.phone).put("user", account.userid).put("collection", vase.id)
					.put("avatar", "").put("auction", auction.id).put("brand", "").put("nick", account.nick);
		}

		@Override
		public void messageDeal(JSONObject message, int type) {
			if (type == Constant.CANGJIAQUAN_MESSAGE_AUCTION) {
				heard.add("1:" + message.optString("body"));
			} else if (type == Constant.CANGJIAQUAN_MESSAGE_PRICE) {
				int max = message.optInt("maxprice");
				heard.add(max > 0 ? "max:" + max : "2:" + message.optInt("price"));
			}
		}

		@Override
		public void singleMessage(String content, String from) {
		}
	}
}

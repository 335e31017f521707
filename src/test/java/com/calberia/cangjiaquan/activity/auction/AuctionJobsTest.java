/*
 * Drives each auction job through the app's own screens under Robolectric: accounts, collections
 * and auctions are seeded directly on the backend's stores through AuctionScreens, and then the
 * test logs in and reaches the job from the auction tab or from a started intent. A screen that
 * starts another for a result is chained by hand. The intent it started is taken from its shadow,
 * the next screen is started with that intent, and returnResult hands the finished screen's result
 * back, so these steps must run in that order. Before a list is read, AppDriver.until waits for
 * the row the test needs. Assertions check both what the screens draw and the rows the backend
 * holds.
 */
package com.calberia.cangjiaquan.activity.auction;

import static com.calberia.cangjiaquan.AppDriver.text;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.auctions;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.cell;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.collection;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.confirmWithPrice;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.enterPrice;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.find;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.list;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.openAuctionTab;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.page;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.parceled;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.pickTime;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.preview;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.returnResult;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.running;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calberia.cangjiaquan.AppDriver;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.album.PreviewActivity;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.entity.AuctionEnd;
import com.calberia.cangjiaquan.entity.AuctionEntity;
import com.calberia.cangjiaquan.fragment.AuctionOveredFragment;
import com.calberia.cangjiaquan.fragment.AuctionPreviewingFragment;
import com.calberia.cangjiaquan.fragment.AuctioningFragment;
import com.calberia.cangjiaquan.view.DragGridView;
import com.pulltorefresh.PullToRefreshGridView;
import com.pulltorefresh.PullToRefreshListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Auctions;
import backend.Collections;
import backend.Store;

import java.util.List;

/**
 * The auction jobs, each from the screen a user reaches it from: the running lists,
 * creating an auction, filling and publishing a draft, previews with a proxy bid, a lot's detail, and
 * ended auctions.
 */
@RunWith(RobolectricTestRunner.class)
public class AuctionJobsTest {

	/**
	 * HOUR is 3,600,000 ms and DAY is 86,400,000 ms; both are long, so sums with
	 * System.currentTimeMillis stay long.
	 */
	private static final long HOUR = 60 * 60 * 1000L;
	private static final long DAY = 24 * HOUR;

	/** The hub's running page lists my auctions, those I joined and all running ones. */
	@Test
	public void runningAuctionsMineJoinedAndAll() throws Exception {
		Store.Account me = AppDriver.newAccount("secret1");
		Store.Account other = AppDriver.newAccount("secret2");
		// Two accounts are needed so that one auction is mine and the other belongs to someone
		// else and is only joined by me.
		Auctions.Auction mine = running(me, "我的瓷器专场", collection(me, "青花碗", "500"));
		Auctions.Auction joined = running(other, "他的玉器专场", collection(other, "玉佩", "800"));
		// Joining is set up on the backend rows directly: a proxy bid of 900 under my id on the
		// other's lot, and my id added to joined.
		joined.lots.get(0).deputes.put(me.userid, "900");
		joined.joined.add(me.userid);
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), me);

		MainActivity main = openAuctionTab();
		ExpandableListView list = list(page(main, AuctioningFragment.class));
		// Only the all-running group is waited for; the other groups are read straight after it
		// from the same adapter.
		AppDriver.until(() -> find(list, "竞拍场", joined.id) != null);
		assertNotNull(find(list, "我的竞拍(1)", mine.id));
		assertNotNull(find(list, "我参与的竞拍(1)", joined.id));
		// My own auction appears in the all-running group as well as in mine, but the joined one
		// must stay out of my group.
		assertNotNull(find(list, "竞拍场", mine.id));
		assertNull(find(list, "我的竞拍(1)", joined.id));
	}

	/** The previews page's create button, name, a start two hours ahead and an introduction make a draft. */
	@Test
	public void createAnAuction() throws Exception {
		Store.Account me = AppDriver.newAccount("secret1");
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), me);
		MainActivity main = openAuctionTab();
		// The create button is found in the previews page's view, so the page must already be
		// attached by openAuctionTab.
		page(main, AuctionPreviewingFragment.class).getView().findViewById(R.id.create_auction_layout).performClick();

		CreateNewAuctionActivity create = AppDriver.next(main);
		AppDriver.type(create, R.id.auction_name_edit, "春季瓷器专场");
		AppDriver.click(create, R.id.auction_time_layout);
		// Two hours ahead passes the one-hour minimum that AuctionRulesTest checks from the other
		// side.
		pickTime(System.currentTimeMillis() + 2 * 60 * 60 * 1000L);
		// The start is read back as the screen formatted it, so comparing it with the backend and
		// the detail screen needs no knowledge of the time format.
		String start = ((TextView) create.findViewById(R.id.auction_time_tv)).getText().toString();
		AppDriver.type(create, R.id.introduction_edit, "明清青花");
		AppDriver.click(create, R.id.create_btn);
		AppDriver.until(create::isFinishing);

		// Entry 0 of the backend list is taken to be the auction just made.
		Auctions.Auction made = auctions().auctions.get(0);
		assertEquals(me.userid, made.userid);
		assertEquals("春季瓷器专场", made.name);
		assertEquals(start, made.start);
		// Creating does not publish, so the backend reports the new auction as a draft.
		assertEquals(Auctions.DRAFT, auctions().state(made));
		// The create screen goes on to the draft's detail, which shows the name once loaded and
		// the start in its end_time_tv field.
		AuctionDetailActivity detail = AppDriver.next(create);
		TextView name = (TextView) detail.findViewById(R.id.collect_name_edit);
		AppDriver.until(() -> "春季瓷器专场".equals(name.getText().toString()));
		assertEquals(start, ((TextView) detail.findViewById(R.id.end_time_tv)).getText().toString());
	}

	/**
	 * My draft, opened from my previews, takes two lots from my library (one with its start price
	 * set) and one from my collect, loses one, has the rest reordered by dragging, and is published.
	 */
	@Test
	public void fillADraftAndPublishIt() throws Exception {
		Store.Account me = AppDriver.newAccount("secret1");
		Store.Account other = AppDriver.newAccount("secret2");
		// Two collections of mine feed the library path; the other account's disc is submitted at
		// 1000 to my collect, which ends a day ahead, so it can be taken from there.
		Collections.Item bowl = collection(me, "青花碗", "500");
		Collections.Item vase = collection(me, "粉彩瓶", "800");
		Collections.Item disc = collection(other, "玉璧", "1200");
		Auctions.Collect collect = auctions().createCollect(me, "古玉征集", "征集古玉", Auctions.time(System.currentTimeMillis() + DAY));
		auctions().submit(collect, disc, "1000");
		// The draft starts three hours ahead, past the one-hour minimum, and stays unpublished, so
		// it is listed under my previews with a count of 1.
		Auctions.Auction draft = auctions().create(me, "春拍", "春季拍卖", Auctions.time(System.currentTimeMillis() + 3 * HOUR));
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), me);
		MainActivity main = openAuctionTab();
		ExpandableListView previews = list(page(main, AuctionPreviewingFragment.class));
		AppDriver.until(() -> find(previews, "我的预展(1)", draft.id) != null);
		tap(previews, "我的预展(1)", draft.id);
		AuctionDetailActivity detail = AppDriver.next(main);
		// lots is the detail's grid of the draft's lots; it is read again after each result is
		// handed back.
		GridView lots = ((PullToRefreshGridView) detail.findViewById(R.id.list_view)).getRefreshableView();
		AppDriver.until(() -> "春拍".equals(((TextView) detail.findViewById(R.id.collect_name_edit)).getText().toString()));

		// From my library: both, the bowl at a start price of 300.
		AppDriver.click(detail, R.id.add_collection_tv);
		// Robolectric only records the activity the detail asked for, so the chooser is started by
		// hand from that intent.
		Intent toChoose = shadowOf(detail).getNextStartedActivity();
		AuctionChooseCollectionActivity choose = AppDriver.start(toChoose);
		// A library count of 2 shows the chooser has loaded both my collections before the library
		// row is tapped.
		AppDriver.until(() -> "藏品库(2件)".equals(text(choose, R.id.my_collection_lib_tv)));
		AppDriver.click(choose, R.id.my_collection_lib_layout);
		Intent toLibrary = shadowOf(choose).getNextStartedActivity();
		ChooseCollectionActivity library = AppDriver.start(toLibrary);
		GridView shown = ((PullToRefreshGridView) library.findViewById(R.id.list_view)).getRefreshableView();
		AppDriver.until(() -> cell(shown, vase.id) != null);
		cell(shown, bowl.id).findViewById(R.id.select_chk).performClick();
		cell(shown, vase.id).findViewById(R.id.select_chk).performClick();
		// According to the assertions below, row 1 of the price screen is the bowl; the vase is
		// left unpriced and keeps its collection price of 800.
		confirmWithPrice(library, 1, "300");
		// Results are handed back innermost first, library to chooser and then chooser to detail,
		// the order in which the screens finish.
		returnResult(choose, toLibrary, library);
		returnResult(detail, toChoose, choose);
		// Once the detail has the result, the backend draft already holds both lots with their
		// start prices.
		assertEquals("300", draft.lot(bowl.id).startPrice);
		assertEquals("800", draft.lot(vase.id).startPrice);

		// From my collect: the jade disc.
		AppDriver.click(detail, R.id.add_tv);
		toChoose = shadowOf(detail).getNextStartedActivity();
		AuctionChooseCollectionActivity choose2 = AppDriver.start(toChoose);
		AppDriver.until(() -> "征集库(1件)".equals(text(choose2, R.id.my_collect_lib_tv)));
		AppDriver.click(choose2, R.id.my_collect_lib_layout);
		Intent toCollects = shadowOf(choose2).getNextStartedActivity();
		CollectListActivity collects = AppDriver.start(toCollects);
		ListView collectRows = ((PullToRefreshListView) collects.findViewById(R.id.ptrlv)).getRefreshableView();
		// Position 1 is tapped only after the list has two entries.
		AppDriver.until(() -> collectRows.getAdapter().getCount() == 2);
		collectRows.performItemClick(collectRows, 1, 0);
		Intent toEntries = shadowOf(collects).getNextStartedActivity();
		CollectCollectionListActivity entries = AppDriver.start(toEntries);
		GridView entryCells = ((PullToRefreshGridView) entries.findViewById(R.id.list_view)).getRefreshableView();
		AppDriver.until(() -> cell(entryCells, disc.id) != null);
		cell(entryCells, disc.id).findViewById(R.id.select_chk).performClick();
		AppDriver.click(entries, R.id.ok_tv);
		AppDriver.until(entries::isFinishing);
		// Three screens deep, so three results go back, again innermost first.
		returnResult(collects, toEntries, entries);
		returnResult(choose2, toCollects, collects);
		returnResult(detail, toChoose, choose2);
		assertNotNull(cell(lots, bowl.id));
		assertNotNull(cell(lots, disc.id));

		// Remove the vase; drag the disc before the bowl.
		cell(lots, vase.id).findViewById(R.id.gv_item_layout).performLongClick();
		cell(lots, vase.id).findViewById(R.id.del_iv).performClick();
		AppDriver.click(detail, R.id.sort_tv);
		Intent toSort = shadowOf(detail).getNextStartedActivity();
		// The sort screen gets its intent through parceled, so its extras arrive written and read
		// back the way they do between real screens.
		AuctionCollectionsSortActivity sort = AppDriver.start(parceled(toSort));
		// With the vase gone the cells are bowl then disc, so dragging cell 1 over cell 0 puts the
		// disc first.
		drag((DragGridView) sort.findViewById(R.id.collections_gv), 1, 0);
		AppDriver.click(sort, R.id.ok_tv);
		AppDriver.until(sort::isFinishing);
		returnResult(detail, toSort, sort);

		AppDriver.click(detail, R.id.send_tv);
		AppDriver.until(detail::isFinishing);
		// Publishing closes the detail and shows the success toast; the backend then reports the
		// draft as a preview.
		assertEquals("发布成功", AppDriver.toast());
		assertEquals(Auctions.PREVIEW, auctions().state(draft));
		// sorted() gives the lots in their set order. First comes the disc, with the collect as
		// its source and the 1000 it was submitted at, then the bowl at the 300 set earlier.
		List<Auctions.Lot> published = draft.sorted();
		assertEquals(2, published.size());
		assertEquals(disc.id, published.get(0).collection);
		assertEquals(collect.id, published.get(0).from);
		assertEquals("1000", published.get(0).startPrice);
		assertEquals(bowl.id, published.get(1).collection);
		assertEquals("300", published.get(1).startPrice);
		// Publishing ties the disc to the auction and gives the auction a jid of "auction_" plus
		// its id.
		assertEquals(draft.id, disc.auction);
		assertEquals("auction_" + draft.id, draft.jid);
	}

	/** Long-presses the cell at from and lets it go over the cell at to. */
	private static void drag(DragGridView grid, int from, int to) {
		// Cells are taken by child index, which matches the adapter position only while the grid
		// shows its first item at the top.
		View source = grid.getChildAt(from);
		View target = grid.getChildAt(to);
		// DOWN is dispatched before the long-click listener is called directly, so the grid has
		// the press point when the drag begins. MOVE and then UP over the target end it there.
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, source));
		grid.getOnItemLongClickListener().onItemLongClick(grid, source, from, from);
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, target));
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, target));
	}

	/**
	 * Builds an event at the view's centre in the grid's coordinates, with times and meta state 0:
	 * for a cell at left 120, top 0, width 120 and height 100 the point is (180, 50).
	 */
	private static MotionEvent touch(int action, View at) {
		return MotionEvent.obtain(0, 0, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0);
	}

	/** A preview opens its lots; next goes to the following auction; a proxy bid with a paddle is kept. */
	@Test
	public void previewsLotsAndAProxyBid() throws Exception {
		Store.Account me = AppDriver.newAccount("secret1");
		// A paddle is set so the proxy bid goes through, instead of opening the paddle dialog that
		// AuctionRulesTest covers.
		me.paddle = "8";
		Store.Account other = AppDriver.newAccount("secret2");
		// Starts lie 30 days out, shifted by a number of minutes drawn from System.nanoTime. The
		// second auction starts a minute after the first, so in start order it is the one next
		// moves to.
		long start = 30 * DAY + (System.nanoTime() % 1000) * 60 * 1000L;
		Auctions.Auction first = preview(other, "唐卡专场", start, collection(other, "绿度母唐卡", "5000"));
		Auctions.Auction second = preview(other, "木雕专场", start + 60 * 1000L, collection(other, "黄杨木雕", "700"));
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), me);

		MainActivity main = openAuctionTab();
		ExpandableListView previews = list(page(main, AuctionPreviewingFragment.class));
		AppDriver.until(() -> find(previews, "预展场", first.id) != null);
		tap(previews, "预展场", first.id);
		AuctionAuctionListActivity lots = AppDriver.next(main);
		TextView title = (TextView) lots.findViewById(R.id.title_tv);
		GridView grid = (GridView) lots.findViewById(R.id.grid_view);
		AppDriver.until(() -> grid.getAdapter().getCount() == 1);
		assertEquals("唐卡专场", title.getText().toString());
		AppDriver.click(lots, R.id.next_tv);
		AppDriver.until(() -> "木雕专场".equals(title.getText().toString()));

		// getView with no recycled view draws a fresh cell; its delegation control opens the price
		// dialog that enterPrice fills.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.delegation_tv).performClick();
		enterPrice("800");
		AppDriver.until(() -> "委托出价成功".equals(AppDriver.toast()));
		// The cell is drawn again after the toast, so its text shows the bid that was kept.
		TextView delegated = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.delegation_tv);
		assertEquals("已委托:¥ 800", delegated.getText().toString());
		// On the backend the 800 is stored under my id on the second auction's lot, and my id is
		// counted as joined.
		assertEquals("800", second.lots.get(0).deputes.get(me.userid));
		assertTrue(second.joined.contains(me.userid));
	}

	/**
	 * A lot's detail, on a phone-sized screen, draws each row down to its end, steps to the previous
	 * lot and to one of the strip, opens its photos and shares it.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void aLotsDetailStepsThroughLotsShowsPhotosAndShares() throws Exception {
		Store.Account me = AppDriver.newAccount("secret1");
		Store.Account other = AppDriver.newAccount("secret2");
		Collections.Item bowl = collection(other, "粉彩碗", "1500");
		Collections.Item vase = collection(other, "青花瓶", "2600");
		Collections.Item plate = collection(other, "五彩盘", "900");
		Auctions.Auction auction = preview(other, "清代瓷器专场", bowl, vase, plate);
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), me);
		// The lots screen is started directly with title_extra and auction_id, skipping the tab.
		AuctionAuctionListActivity lots = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(),
				AuctionAuctionListActivity.class).putExtra("title_extra", auction.name).putExtra("auction_id", auction.id));
		GridView grid = (GridView) lots.findViewById(R.id.grid_view);
		AppDriver.until(() -> grid.getAdapter().getCount() == 3);
		// Position 1 is the vase, the middle of the three lots in the order they were added, as
		// the name wait below confirms.
		grid.getAdapter().getView(1, null, grid).performClick();

		AuctionCollectionDetailActivity detail = AppDriver.next(lots);
		TextView name = (TextView) detail.findViewById(R.id.float_layout).findViewById(R.id.name_tv);
		AppDriver.until(() -> "青花瓶".equals(name.getText().toString()));
		ListView rows = ((PullToRefreshListView) detail.findViewById(R.id.list_view)).getRefreshableView();
		// Selecting each position in turn and letting the looper run lays out every row on the
		// phone-sized screen; afterwards the last visible position must be the last row.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			rows.setSelection(i);
			AppDriver.idle();
		}
		assertEquals(rows.getAdapter().getCount() - 1, rows.getLastVisiblePosition());
		// Previous from the vase gives the bowl. Previous again from the first lot leaves the bowl
		// in place and only shows the toast.
		AppDriver.click(detail, R.id.before_tv);
		AppDriver.until(() -> "粉彩碗".equals(name.getText().toString()));
		AppDriver.click(detail, R.id.before_tv);
		assertEquals("已经是第一件", AppDriver.toast());
		((ViewGroup) row(rows, 4).findViewById(R.id.same_auction_container)).getChildAt(2).performClick();
		AppDriver.until(() -> "五彩盘".equals(name.getText().toString()));

		// row() finds rows by view type; type 2 is the row with desc_img, which opens
		// PreviewActivity with the plate's photo URLs.
		row(rows, 2).findViewById(R.id.desc_img).performClick();
		Intent preview = shadowOf(detail).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(plate.photos, preview.getStringArrayListExtra("selected_path_extra"));

		AppDriver.click(detail, R.id.more_layout);
		// The more menu is a PopupWindow; its child 1 opens the share dialog.
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) more.getContentView()).getChildAt(1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.view_share_wx_tv).performClick();
		// The wait lasts until the recorded share is the plate's, so an earlier share cannot
		// satisfy it.
		AppDriver.until(() -> WXAPIFactory.lastShare() != null && "五彩盘".equals(WXAPIFactory.lastShare().message.title));
		SendMessageToWX.Req share = WXAPIFactory.lastShare();
		assertEquals(SendMessageToWX.Req.WXSceneSession, share.scene);
		String url = ((WXWebpageObject) share.message.mediaObject).webpageUrl;
		// The shared page's URL ends with the auction and collection ids as its query.
		assertTrue(url.endsWith("auction_id=" + auction.id + "&collection_id=" + plate.id));
	}

	/** The first row of the type (AuctionCollectionInfoEntity's) the list shows, as it draws it. */
	private static View row(ListView rows, int type) {
		// getView is called without a recycled view, so the row is drawn fresh. If no position has
		// the type, the lookup fails the test.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItemViewType(i) == type) {
				return rows.getAdapter().getView(i, null, rows);
			}
		}
		throw new AssertionError("no row of type " + type);
	}

	/** The ended page lists an ended auction with its counts; its results show what sold, without proxy bids. */
	@Test
	public void endedAuctionsAndTheirResults() throws Exception {
		Store.Account me = AppDriver.newAccount("secret1");
		Store.Account other = AppDriver.newAccount("secret2");
		// Of the two lots, only the first in sorted order gets a bid of 3500 and me as buyer
		// before finish, so one sells and the other does not.
		Auctions.Auction ended = running(other, "秋季书画专场", collection(other, "山水立轴", "3000"),
				collection(other, "花鸟扇面", "1200"));
		Auctions.Lot sold = ended.sorted().get(0);
		sold.bid = "3500";
		sold.buyer = me.userid;
		auctions().finish(ended);
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), me);

		MainActivity main = openAuctionTab();
		ListView list = ((PullToRefreshListView) page(main, AuctionOveredFragment.class).getView()
				.findViewById(R.id.list_view)).getRefreshableView();
		AppDriver.until(() -> position(list, ended.id) >= 0);
		int row = position(list, ended.id);
		View shown = list.getAdapter().getView(row, null, list);
		// The counts line reads 2 lots and 1 sold; the backslash is escaped in Java, so the screen
		// shows a single backslash.
		assertEquals("2个藏品 \\ 1个成交", ((TextView) shown.findViewById(R.id.total_count_tv)).getText().toString());
		list.performItemClick(shown, row, 0);

		AuctionEndListActivity results = AppDriver.next(main);
		GridView grid = (GridView) results.findViewById(R.id.grid_view);
		AppDriver.until(() -> grid.getAdapter().getCount() == 2);
		assertEquals("秋季书画专场", ((TextView) results.findViewById(R.id.title_tv)).getText().toString());
		// The time line is the backend's end text followed by the ended suffix.
		assertEquals(ended.end + " 已结束", ((TextView) results.findViewById(R.id.time_tv)).getText().toString());
		View lot = grid.getAdapter().getView(0, null, grid);
		assertEquals("¥3500", ((TextView) lot.findViewById(R.id.bid_price_tv)).getText().toString());
		// On ended lots the proxy-bid control is gone.
		assertEquals(View.GONE, lot.findViewById(R.id.delegation_tv).getVisibility());
		assertEquals(Auctions.SOLD, ((AuctionEntity) grid.getAdapter().getItem(0)).getState());
		assertEquals(Auctions.UNSOLD, ((AuctionEntity) grid.getAdapter().getItem(1)).getState());
	}

	/** The list position of the ended auction with the id, or -1. */
	private static int position(ListView list, String id) {
		// Rows that are not AuctionEnd are skipped. Until the list has loaded the auction this
		// returns -1, which is what the wait above polls on.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof AuctionEnd && id.equals(((AuctionEnd) row).getId())) {
				return i;
			}
		}
		return -1;
	}
}

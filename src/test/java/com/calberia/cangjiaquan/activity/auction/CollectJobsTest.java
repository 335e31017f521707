/*
 * Drives the auction area's collect screens under Robolectric against the backend that auctions()
 * exposes. Each test seeds accounts, collects and collections directly in the backend and logs in
 * through AppDriver. It then either taps through MainActivity's auction tab or starts one activity
 * by intent. It checks both what the screens show and what the backend stored. Lists fill
 * asynchronously, so AppDriver.until polls for a row before the assertions that depend on it.
 */
package com.calberia.cangjiaquan.activity.auction;

import static com.calberia.cangjiaquan.AppDriver.text;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.auctions;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.cell;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.collection;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.confirmWithPrice;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.find;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.list;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.openAuctionTab;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.page;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.pickTime;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.preview;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.returnResult;
import static com.calberia.cangjiaquan.activity.auction.AuctionScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.calberia.cangjiaquan.AppDriver;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.fragment.AuctionCollectFragment;
import com.pulltorefresh.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Auctions;
import backend.Collections;
import backend.Store;

/**
 * The auction area's other jobs: collects (the lists, creating one, adding my collections to one)
 * and the auction rules page; then the rules these jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectJobsTest {

	/**
	 * 24 * 60 * 60 = 86,400, times 1000L = 86,400,000 ms; end times are placed one or two days
	 * either side of now with it.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/**
	 * Creates the collect in the backend rather than on screen, ending one day from now. The
	 * introduction is the name plus a suffix, so "紫砂征集" gets "紫砂征集的介绍".
	 */
	private static Auctions.Collect collect(Store.Account owner, String name) throws Exception {
		return auctions().createCollect(owner, name, name + "的介绍", Auctions.time(System.currentTimeMillis() + DAY));
	}

	/** The collects page lists the collects I started, those I put a collection into, and all open ones. */
	@Test
	public void collectsMineJoinedAndAll() throws Exception {
		Store.Account me = AppDriver.newAccount("secret1");
		Store.Account other = AppDriver.newAccount("secret2");
		Auctions.Collect mine = collect(me, "我的铜镜征集");
		Auctions.Collect joined = collect(other, "他的砚台征集");
		auctions().submit(joined, collection(me, "端砚", "600"), "500");
		Auctions.Collect ended = auctions().createCollect(other, "旧征集", "已结束",
				Auctions.time(System.currentTimeMillis() - DAY));
		// Login comes before the tab is opened so the collect page loads for this account.
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), me);

		MainActivity main = openAuctionTab();
		ExpandableListView list = list(page(main, AuctionCollectFragment.class));
		// Waits for a row in two different groups before asserting, so the checks below run
		// against a loaded list.
		AppDriver.until(() -> find(list, "征集场", joined.id) != null && find(list, "我发起的征集(1)", mine.id) != null);
		assertNotNull(find(list, "我参与的征集(1)", joined.id));
		assertNotNull(find(list, "征集场", mine.id));
		assertNull(find(list, "征集场", ended.id));
		assertNull(find(list, "我发起的征集(1)", joined.id));
	}

	/** The collects page's create button, a name, an end a day ahead and an introduction make a collect. */
	@Test
	public void createACollect() throws Exception {
		Store.Account me = AppDriver.newAccount("secret1");
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), me);
		MainActivity main = openAuctionTab();
		// The create button lives in the collects fragment's own view, so it is clicked there
		// rather than through an activity.
		page(main, AuctionCollectFragment.class).getView().findViewById(R.id.create_layout).performClick();

		CreateAuctionCollectActivity create = AppDriver.next(main);
		AppDriver.type(create, R.id.collect_name_edit, "明清铜炉征集");
		AppDriver.click(create, R.id.end_time_layout);
		// Reads back the shown end text, so the backend comparison uses the screen's own format
		// instead of recomputing one.
		pickTime(System.currentTimeMillis() + 2 * DAY);
		String end = text(create, R.id.end_time_tv);
		AppDriver.type(create, R.id.introduction_edit, "征集宣德炉");
		AppDriver.click(create, R.id.create_tv);
		// The create screen finishes only after the collect has been made, so the backend read
		// below is safe to do.
		AppDriver.until(create::isFinishing);

		// Index 0 is taken as the collect just made, so a newly created collect must sit at the
		// front of the backend's list.
		Auctions.Collect made = auctions().collects.get(0);
		assertEquals(me.userid, made.userid);
		assertEquals("明清铜炉征集", made.name);
		assertEquals(end, made.end);
		assertEquals("征集宣德炉", made.desc);
		// Finishing the create screen opens the detail of the new collect, showing the same name
		// and end.
		CollectDetailActivity detail = AppDriver.next(create);
		assertEquals("明清铜炉征集", text(detail, R.id.collect_name_edit));
		assertEquals(end, text(detail, R.id.end_time_tv));
	}

	/** My collect, opened from my collects, takes one of my collections at the price I set. */
	@Test
	public void addMyCollectionsToACollect() throws Exception {
		Store.Account me = AppDriver.newAccount("secret1");
		Store.Account other = AppDriver.newAccount("secret2");
		Auctions.Collect mine = collect(me, "紫砂征集");
		// Another account's item, already submitted at "800", gives the grid one entry before
		// mine. It also makes the participant count come out at two.
		Collections.Item theirs = collection(other, "仿古壶", "900");
		auctions().submit(mine, theirs, "800");
		Collections.Item pot = collection(me, "石瓢壶", "2000");
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), me);
		MainActivity main = openAuctionTab();
		ExpandableListView list = list(page(main, AuctionCollectFragment.class));
		AppDriver.until(() -> find(list, "我发起的征集(1)", mine.id) != null);
		tap(list, "我发起的征集(1)", mine.id);

		CollectDetailActivity detail = AppDriver.next(main);
		// The pull-to-refresh wrapper holds the real GridView whose cells are searched.
		GridView cells = ((PullToRefreshGridView) detail.findViewById(R.id.list_view)).getRefreshableView();
		AppDriver.until(() -> cell(cells, theirs.id) != null);
		assertEquals("紫砂征集", text(detail, R.id.collect_name_edit));
		AppDriver.click(detail, R.id.add_collection_tv);
		// The chooser's intent is captured so it can be started by hand and its result handed back
		// to detail for the same request.
		Intent toChoose = shadowOf(detail).getNextStartedActivity();
		ChooseCollectionActivity choose = AppDriver.start(toChoose);
		GridView shown = ((PullToRefreshGridView) choose.findViewById(R.id.list_view)).getRefreshableView();
		AppDriver.until(() -> cell(shown, pot.id) != null);
		cell(shown, pot.id).findViewById(R.id.select_chk).performClick();
		confirmWithPrice(choose, 2, "1800");
		// Delivers the chooser's result to detail as the answer to toChoose, which makes detail
		// reload its grid.
		returnResult(detail, toChoose, choose);

		AppDriver.until(() -> cell(cells, pot.id) != null);
		assertEquals("¥1800", ((TextView) cell(cells, pot.id).findViewById(R.id.compete_price_tv1)).getText().toString());
		// Two items, the other account's and mine, from two people.
		assertEquals("目前此征集场共2件藏品,2人参与", text(detail, R.id.num_tv));
		// Each entry keeps its own price: adding mine at 1800 leaves theirs at 800.
		assertEquals("1800", mine.entry(pot.id).price);
		assertEquals("800", mine.entry(theirs.id).price);

		// opened by the starter that passes the name, it still lists the collections
		CollectDetailActivity.startActivity(detail, mine.id, mine.name, mine.end, mine.desc);
		CollectDetailActivity named = AppDriver.next(detail);
		GridView namedCells = ((PullToRefreshGridView) named.findViewById(R.id.list_view)).getRefreshableView();
		AppDriver.until(() -> cell(namedCells, pot.id) != null);
	}

	/** The help icon of an auction's lot list opens the rules, whose page the proxy answers. */
	@Test
	public void theRulesOpenFromTheLotList() throws Exception {
		Store.Account me = AppDriver.newAccount("secret1");
		Store.Account other = AppDriver.newAccount("secret2");
		Auctions.Auction auction = preview(other, "竹雕专场", collection(other, "竹雕笔筒", "1500"));
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), me);
		// The lot list needs the auction's name and id as extras, the same pair the auction list
		// passes.
		AuctionAuctionListActivity lots = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(),
				AuctionAuctionListActivity.class).putExtra("title_extra", auction.name).putExtra("auction_id", auction.id));
		AppDriver.click(lots, R.id.right_img);

		RuleActivity rules = AppDriver.next(lots);
		assertEquals("竞购规则", text(rules, R.id.title_tv));
		WebView web = (WebView) rules.findViewById(R.id.web_view);
		assertEquals("http://app.rules-host.example/h/1441597414184.html", shadowOf(web).getLastLoadedUrl());
		// Reads the loaded address back with java.net.URL, so its host must answer during the
		// test. The page body is then checked for one rule's text.
		byte[] page = new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes();
		assertTrue(new String(page, StandardCharsets.UTF_8).contains("委托价不能低于拍品的起拍价"));
	}

	// The rules these jobs rest on.

	/** An end time already past is refused on the create screen; nothing reaches the backend. */
	@Test
	public void anEndInThePastIsRefusedOnTheScreen() throws Exception {
		Store.Account me = AppDriver.newAccount("secret1");
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), me);
		// The count before the attempt shows afterwards that the backend gained no collect.
		int before = auctions().collects.size();
		CreateAuctionCollectActivity create = AppDriver.start(CreateAuctionCollectActivity.class);
		AppDriver.type(create, R.id.collect_name_edit, "过期征集");
		AppDriver.click(create, R.id.end_time_layout);
		pickTime(System.currentTimeMillis() - DAY);
		AppDriver.type(create, R.id.introduction_edit, "昨天结束");
		AppDriver.click(create, R.id.create_tv);
		// Runs pending main-looper work so the toast and any queued result are in place before
		// asserting.
		AppDriver.idle();

		assertEquals("结束时间须晚于当前时间", AppDriver.toast());
		// The screen stays open after the refusal, so the user can correct the end time.
		assertFalse(create.isFinishing());
		assertEquals(before, auctions().collects.size());
	}

	/** A collection already in another collect is taken out of the choice, and OK must be pressed again. */
	@Test
	public void aCollectionInAnotherCollectIsDeselected() throws Exception {
		Store.Account me = AppDriver.newAccount("secret1");
		Auctions.Collect first = collect(me, "瓷器征集");
		Auctions.Collect second = collect(me, "杂项征集");
		Collections.Item bowl = collection(me, "青花碗", "500");
		// The bowl is already in the first collect when the chooser opens for the second.
		auctions().submit(first, bowl, "400");
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), me);
		// These extras put the chooser in collect mode for the second collect, as the detail
		// screen would.
		ChooseCollectionActivity choose = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(),
				ChooseCollectionActivity.class).putExtra("extra_from", "from_collect").putExtra("extra_collect_id", second.id));
		GridView shown = ((PullToRefreshGridView) choose.findViewById(R.id.list_view)).getRefreshableView();
		AppDriver.until(() -> cell(shown, bowl.id) != null);
		cell(shown, bowl.id).findViewById(R.id.select_chk).performClick();
		AppDriver.click(choose, R.id.ok_tv);
		// Waits on the toast's prefix only, since the rest of its text is not fixed by this test.
		AppDriver.until(() -> AppDriver.toast() != null && AppDriver.toast().startsWith("已帮您取消"));

		// The bowl is unticked, no next screen starts, and the second collect gets no entry.
		assertFalse(((CheckBox) cell(shown, bowl.id).findViewById(R.id.select_chk)).isChecked());
		assertNull(shadowOf(choose).getNextStartedActivity());
		assertNull(second.entry(bowl.id));
	}
}

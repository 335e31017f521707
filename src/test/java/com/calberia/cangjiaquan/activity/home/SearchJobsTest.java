/*
 * Robolectric tests drive the search screen as a user would. They seed the backend with a
 * collection, a circle, a collect and a preview whose names share one keyword, open the screen
 * from the Home tab's search icon, and search on each of its four pager tabs. The helpers build on
 * each other: open starts Main and follows the icon; search types the keyword and triggers the
 * tab's query; found waits until the tab's list holds its single match. Rows are inflated straight
 * from each list's adapter. opened takes the next started activity off the application's queue, so
 * every tap must be checked before the next tap starts another screen.
 */
package com.calberia.cangjiaquan.activity.home;

import static com.calberia.cangjiaquan.AppDriver.idle;
import static com.calberia.cangjiaquan.AppDriver.newAccount;
import static com.calberia.cangjiaquan.AppDriver.next;
import static com.calberia.cangjiaquan.AppDriver.server;
import static com.calberia.cangjiaquan.AppDriver.start;
import static com.calberia.cangjiaquan.AppDriver.type;
import static com.calberia.cangjiaquan.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.auction.AuctionAuctionListActivity;
import com.calberia.cangjiaquan.activity.auction.CollectDetailActivity;
import com.calberia.cangjiaquan.activity.circle.CircleChatActivity;
import com.calberia.cangjiaquan.activity.collection.CollectionDetailActivity;
import com.calberia.cangjiaquan.fragment.HomeFragment;
import com.calberia.cangjiaquan.fragment.SearchCircleFragment;
import com.calberia.cangjiaquan.fragment.SearchCollectFragment;
import com.calberia.cangjiaquan.fragment.SearchCollectionListFragment;
import com.calberia.cangjiaquan.fragment.SearchPreviewFragment;
import com.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import backend.Auctions;
import backend.Collections;
import backend.Social;
import backend.Store;

/**
 * The search screen, opened from a tab's search icon; each of its four tabs lists what the keyword
 * matches and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	/**
	 * Search tabs in pager order: 0 collections, 1 circles, 2 collects, 3 previews. search, found
	 * and the empty-text array in the second test all index by this same position.
	 */
	private static final List<Class<? extends Fragment>> TABS = Arrays.asList(SearchCollectionListFragment.class,
			SearchCircleFragment.class, SearchCollectFragment.class, SearchPreviewFragment.class);
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. The trailing L makes the last
	 * multiplication long.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/** One keyword on the four tabs lists the collection, circle, collect and preview it names; each opens. */
	@Test
	public void eachTabListsWhatTheKeywordMatchesAndOpensIt() throws Exception {
		// The account number is appended to every seeded name, so the keyword matches only what
		// this test creates.
		Store.Account owner = newAccount("pw");
		String word = "青花" + owner.number;
		Collections.Item vase = collection(owner, word + "梅瓶");
		// This second collection lacks the keyword, so the collections tab has to filter rather
		// than list everything.
		collection(owner, "粉彩碗" + owner.number);
		Social.Circle circle = circle(owner, word + "藏友圈");
		Auctions.Collect collect = server().auctions.createCollect(owner, word + "征集", "", later());
		Auctions.Auction preview = preview(owner, word + "专场");
		SearchActivity screen = open();

		// found waits for exactly two adapter rows: row 0 is the pull-to-refresh header and row 1
		// the one match. A second match, such as the bowl, would never satisfy the wait.
		ListView list = found(screen, 0, word);
		assertEquals(vase.name, text(row(list, 1), R.id.compete_buy_title_tv1));
		// The click goes to the row's compete_left_layout child rather than the row. The started
		// intent must carry the vase's id as collection_id.
		row(list, 1).findViewById(R.id.compete_left_layout).performClick();
		assertEquals(vase.id, opened(CollectionDetailActivity.class).getStringExtra("collection_id"));

		list = found(screen, 1, word);
		assertEquals(circle.name, text(row(list, 1), R.id.circle_name_tv));
		// Circle rows take a plain click on the row view. The chat screen gets both the circle's
		// id and its node as extras.
		row(list, 1).performClick();
		Intent chat = opened(CircleChatActivity.class);
		assertEquals(circle.id, chat.getStringExtra("id_extra"));
		assertEquals(circle.node, chat.getStringExtra("node_extra"));

		list = found(screen, 2, word);
		assertEquals(collect.name, text(row(list, 1), R.id.auction_name_tv));
		row(list, 1).performClick();
		assertEquals(collect.id, opened(CollectDetailActivity.class).getStringExtra("extra_collect_id"));

		list = found(screen, 3, word);
		// Preview rows are checked by their start time, shown as the auction's start string
		// followed by a suffix, not by name.
		assertEquals(preview.start + " 开始", text(row(list, 1), R.id.start_tv));
		// performItemClick at position 1 with id 1 fires the list's item click listener, which is
		// what opens a preview's lots.
		list.performItemClick(row(list, 1), 1, 1);
		Intent lots = opened(AuctionAuctionListActivity.class);
		assertEquals(preview.id, lots.getStringExtra("auction_id"));
		assertEquals(preview.name, lots.getStringExtra("title_extra"));
	}

	/** On each tab, a new keyword that matches nothing empties the list and shows the tab's empty text. */
	@Test
	public void keywordMatchingNothingGivesAnEmptyList() throws Exception {
		// Each item below is named exactly the keyword, so every tab has one match before the
		// unmatched search.
		Store.Account owner = newAccount("pw");
		String word = "端砚" + owner.number;
		collection(owner, word);
		circle(owner, word);
		server().auctions.createCollect(owner, word, "", later());
		preview(owner, word);
		SearchActivity screen = open();

		// Each tab first proves the keyword matches through found, then searches a word nothing
		// has. An empty list therefore comes from the new query, not from a list that never
		// loaded.
		for (int tab = 0; tab < TABS.size(); tab++) {
			ListView list = found(screen, tab, word);
			// This keyword also carries the account number, so nothing seeded by this or any other
			// account can match it.
			search(screen, tab, "无此物" + owner.number);
			until(() -> list.getAdapter().isEmpty());
			// The list's empty view must become visible. Its text is a fixed prefix plus the tab's
			// noun, picked from the array in TABS order.
			assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
			assertEquals("抱歉，没有找到相关的" + new String[] { "藏品", "藏圈", "征集", "预展" }[tab],
					text(list.getEmptyView(), R.id.empty_tv));
		}
	}

	// --- helpers

	/** The search screen, as the Home tab's search icon opens it. */
	private static SearchActivity open() throws Exception {
		server();
		MainActivity main = start(MainActivity.class);
		idle();
		// Main shows Home first. Its left_img is the search icon, and its click starts the search
		// screen that next(main) builds.
		fragment(main, HomeFragment.class).getView().findViewById(R.id.left_img).performClick();
		SearchActivity screen = next(main);
		idle();
		return screen;
	}

	/** Types the keyword and searches on the tab: going to another tab searches there, on the same one the IME key. */
	private static ListView search(SearchActivity screen, int tab, String keyword) throws Exception {
		type(screen, R.id.search_key_et, keyword);
		// If the pager already shows the tab, clicking that tab would not change pages, so the
		// editor's search action is fired instead.
		if (((ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem() == tab) {
			((EditText) screen.findViewById(R.id.search_key_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		} else {
			// The indicator wraps its tab views in its first child. Child index tab is that tab's
			// view, in TABS order.
			ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.page_indicator)).getChildAt(0);
			tabs.getChildAt(tab).performClick();
		}
		idle();
		// The tab's fragment is found by class. Its list is a pull-to-refresh view with id
		// collection_ptrlv, and getRefreshableView returns the ListView inside it.
		View view = fragment(screen, TABS.get(tab)).getView().findViewById(R.id.collection_ptrlv);
		return ((PullToRefreshListView) view).getRefreshableView();
	}

	/** The tab's list once it shows the one row the keyword matches. */
	private static ListView found(SearchActivity screen, int tab, String keyword) throws Exception {
		ListView list = search(screen, tab, keyword);
		until(() -> list.getAdapter().getCount() == 2);
		return list;
	}

	/**
	 * Puts a collection owned by the account at the front of the backend's list, with a fixed
	 * price and category, and returns it for id and name checks.
	 */
	private static Collections.Item collection(Store.Account owner, String name) throws Exception {
		Collections.Item item = new Collections.Item();
		item.id = server().store.nextId();
		item.userid = owner.userid;
		item.name = name;
		item.price = "800";
		item.category = "瓷器";
		item.createdate = "2024-05-01 10:00:00";
		server().collections.items.add(0, item);
		return item;
	}

	/**
	 * The node is derived from the id, so id 7 gives circle_7. The owner is the circle's first
	 * member.
	 */
	private static Social.Circle circle(Store.Account owner, String name) throws Exception {
		Social.Circle circle = new Social.Circle();
		circle.id = server().store.nextId();
		circle.name = name;
		circle.owner = owner.userid;
		circle.node = "circle_" + circle.id;
		circle.members.add(owner.userid);
		server().social.circles.add(circle);
		return circle;
	}

	/** A published auction of the owner's that starts tomorrow. */
	private static Auctions.Auction preview(Store.Account owner, String name) throws Exception {
		// Created to start a day from now and then published, so the circle of events counts as an
		// upcoming preview.
		Auctions.Auction auction = server().auctions.create(owner, name, "", later());
		server().auctions.publish(auction);
		return auction;
	}

	/**
	 * Start time one day ahead, formatted by Auctions.time, so collects and previews stay upcoming
	 * throughout a test.
	 */
	private static String later() {
		return Auctions.time(System.currentTimeMillis() + DAY);
	}

	/**
	 * Returns the first fragment in the support fragment manager that is an instance of type. The
	 * unchecked cast cannot fail because isInstance checked it, and no match fails the test with
	 * the type's simple name.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return (T) fragment;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The row the list shows at the position (0 is the pull-to-refresh header). */
	private static View row(ListView list, int position) {
		// A null convertView makes the adapter inflate a fresh row, which can be read and clicked
		// without the list laying it out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Pops the application's next started activity, so each call consumes one intent. It fails if
	 * nothing was started or if another class was targeted.
	 */
	private static Intent opened(Class<? extends Activity> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}
}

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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.collection.CollectionDetailActivity;
import com.calberia.cangjiaquan.fragment.HomeFragment;
import com.calberia.cangjiaquan.fragment.SearchCollectionListFragment;
import com.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import backend.Collections;
import backend.Store;

/**
 * Job D8: the search screen, opened from a tab's search icon; each of its four tabs lists what the keyword
 * matches and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	/** D8, collections: a keyword lists the collections it matches; a cell opens the collection's detail. */
	@Test
	public void searchListsCollectionsAndOpensOne() throws Exception {
		Store.Account owner = newAccount("pw");
		Collections.Item vase = collection(owner, "青花梅瓶" + owner.number);
		collection(owner, "粉彩碗" + owner.number);

		ListView list = search(open(), 0, "梅瓶" + owner.number);
		until(() -> list.getAdapter().getCount() == 2);

		View row = row(list, 1);
		assertEquals(vase.name, text(row, R.id.compete_buy_title_tv1));
		row.findViewById(R.id.compete_left_layout).performClick();
		assertEquals(vase.id, started(CollectionDetailActivity.class).getStringExtra("collection_id"));
	}

	/** D8: a new keyword that matches nothing empties the list and shows the page's empty text. */
	@Test
	public void keywordMatchingNothingGivesAnEmptyList() throws Exception {
		Store.Account owner = newAccount("pw");
		collection(owner, "端砚" + owner.number);
		SearchActivity screen = open();
		ListView list = search(screen, 0, "端砚" + owner.number);
		until(() -> list.getAdapter().getCount() == 2);

		search(screen, 0, "无此物" + owner.number);
		until(() -> list.getAdapter().isEmpty());
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		assertEquals("抱歉，没有找到相关的藏品", text(list.getEmptyView(), R.id.empty_tv));
	}

	// --- helpers

	/** The search screen, as the Home tab's search icon opens it. */
	private static SearchActivity open() throws Exception {
		server();
		MainActivity main = start(MainActivity.class);
		idle();
		fragment(main, HomeFragment.class).getView().findViewById(R.id.left_img).performClick();
		SearchActivity screen = next(main);
		idle();
		return screen;
	}

	/** Types the keyword, goes to the tab and searches there; returns the tab's list. */
	private static ListView search(SearchActivity screen, int tab, String keyword) throws Exception {
		type(screen, R.id.search_key_et, keyword);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.page_indicator)).getChildAt(0);
		tabs.getChildAt(tab).performClick();
		((EditText) screen.findViewById(R.id.search_key_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		List<Class<? extends Fragment>> pages = Arrays.asList(SearchCollectionListFragment.class);
		View view = fragment(screen, pages.get(tab)).getView().findViewById(R.id.collection_ptrlv);
		return ((PullToRefreshListView) view).getRefreshableView();
	}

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

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return (T) fragment;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The row the list shows at the position (0 is the pull-to-refresh header). */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static Intent started(Class<? extends Activity> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}
}

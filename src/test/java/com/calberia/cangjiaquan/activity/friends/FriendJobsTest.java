/*
 * Drives the friend features through the screens and checks both the views and the backend's
 * social store. Covers a friend's profile with remark and delete, finding a user and sending a
 * request that is then accepted, matching phone contacts to app users, and requests the server
 * turns down. Each test creates accounts on the server, opens Main as one of them, and reaches the
 * contacts page through contactsPage: it taps the tab, swipes the pager and finds the child
 * fragment. It then follows whichever activity the last tap opened. Static helpers read a search
 * view's names and rows by going through its inner list's adapter. PhoneBook is registered as the
 * contacts provider so the app's phone-book query returns the rows the test sets.
 */
package com.calberia.cangjiaquan.activity.friends;

import static com.calberia.cangjiaquan.AppDriver.main;
import static com.calberia.cangjiaquan.AppDriver.rows;
import static com.calberia.cangjiaquan.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calberia.cangjiaquan.AppDriver;
import com.calberia.cangjiaquan.Providers;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.entity.Collection;
import com.calberia.cangjiaquan.fragment.CollectionFriendsFragment;
import com.calberia.cangjiaquan.fragment.FriendsContactsFragment;
import com.calberia.cangjiaquan.view.MyTabWidget;
import com.calberia.cangjiaquan.view.searchview.IContentItem;
import com.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Collections;
import backend.Store;

/**
 * My friends, a friend's profile with their collections, remark and delete; finding a user,
 * the request and its acceptance; phone contacts who use the app. Each starts at Main's friends tab.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

	@Test
	public void myFriendsProfileRemarkAndDelete() throws Exception {
		BackendServer server = AppDriver.server();
		Store.Account me = AppDriver.newAccount("pw1");
		Store.Account friend = AppDriver.newFriend(me, "老张");
		// Builds the item by hand with a fresh store id and the friend as owner, so it appears in
		// the friend's profile list.
		Collections.Item vase = new Collections.Item();
		vase.id = server.store.nextId();
		vase.userid = friend.userid;
		vase.name = "青花瓷瓶";
		server.collections.items.add(0, vase);

		MainActivity main = main(me);
		View contacts = contactsPage(main).getView();
		// The contacts list fills asynchronously, so the test polls until the friend's name
		// appears before tapping it.
		AppDriver.until(() -> names(contacts).contains("老张"));
		tapRow(contacts, names(contacts).indexOf("老张"));
		FriendInfoActivity info = AppDriver.next(main);
		AppDriver.until(() -> text(info, R.id.circle_num_tv).equals("藏家圈号：" + friend.number));
		assertEquals("老张", text(info, R.id.name_tv));
		// The "more" menu is shown for an existing friend; the stranger case later in the file
		// expects it hidden.
		assertEquals(View.VISIBLE, info.findViewById(R.id.more_layout).getVisibility());
		ListAdapter collections = rows(((PullToRefreshListView) info.findViewById(R.id.list_view)).getRefreshableView());
		assertEquals(1, collections.getCount());
		assertEquals("青花瓷瓶", ((Collection) collections.getItem(0)).getName());

		// Menu item 0 opens the remark editor for a result; its intent is taken from the profile's
		// shadow.
		menu(info, 0);
		Intent remark = shadowOf(info).getNextStartedActivityForResult().intent;
		// Starts the captured intent directly so the editor gets the same extras the profile sent.
		CommentModifyActivity modify = AppDriver.start(remark);
		AppDriver.type(modify, R.id.name_edit, "张老师");
		AppDriver.click(modify, R.id.right_tv);
		AppDriver.until(modify::isFinishing);
		assertEquals("张老师", server.social.friendsOf(me.userid).get(friend.userid));
		// The editor was started separately, so its result is delivered to the profile by hand;
		// the profile then shows the new remark.
		shadowOf(info).receiveResult(remark, Activity.RESULT_OK, null);
		AppDriver.until(() -> text(info, R.id.name_tv).equals("张老师"));
		// The contacts page also picks up the remark in place of the friend's nickname.
		AppDriver.until(() -> names(contacts).contains("张老师"));

		// Menu item 1 is delete, which asks for confirmation in a dialog.
		menu(info, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
		AppDriver.until(info::isFinishing);
		assertEquals("删除成功", AppDriver.toast());
		// Checked from the friend's side, so the friendship is gone in that direction too.
		assertFalse(server.social.areFriends(friend.userid, me.userid));
		AppDriver.until(() -> names(contacts).isEmpty());
	}

	@Test
	public void findSomeoneAddThemAndTheyAccept() throws Exception {
		BackendServer server = AppDriver.server();
		Store.Account me = AppDriver.newAccount("pw1");
		Store.Account other = AppDriver.newAccount("pw2");
		// The nickname is set on the server's account record, so the search result shows it.
		other.nick = "小李";

		MainActivity main = main(me);
		contactsPage(main).getView().findViewById(R.id.add_friends_layout).performClick();
		AddFriendsActivity add = AppDriver.next(main);
		AppDriver.type(add, R.id.number_edit, other.phone);
		// Advances the main looper's clock by 250 ms so that work posted with a delay after the
		// text change can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		ListView found = ((PullToRefreshListView) add.findViewById(R.id.ptrlv)).getRefreshableView();
		AppDriver.until(() -> rows(found).getCount() == 1);
		View row = row(found, 0);
		assertEquals("小李", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
		// In a search row, agree_tv sends the friend request.
		row.findViewById(R.id.agree_tv).performClick();
		AppDriver.until(() -> "好友请求已发送".equals(AppDriver.toast()));

		MainActivity theirMain = main(other);
		contactsPage(theirMain).getView().findViewById(R.id.new_friend_layout).performClick();
		NewCollectionFriendActivity requests = AppDriver.next(theirMain);
		ListView list = ((PullToRefreshListView) requests.findViewById(R.id.ptrlv)).getRefreshableView();
		AppDriver.until(() -> rows(list).getCount() == 1);
		View request = row(list, 0);
		// Before acceptance the button reads 接受; after it, the same row reads 已添加.
		assertEquals("接受", ((TextView) request.findViewById(R.id.agree_tv)).getText().toString());
		request.findViewById(R.id.agree_tv).performClick();
		AppDriver.until(() -> "已接受!".equals(AppDriver.toast()));
		AppDriver.until(() -> "已添加".equals(((TextView) row(list, 0).findViewById(R.id.agree_tv)).getText().toString()));

		// Acceptance makes the friendship hold in both directions.
		assertTrue(server.social.areFriends(me.userid, other.userid));
		assertTrue(server.social.areFriends(other.userid, me.userid));
		// A fresh Main for the other account loads contacts that now include the requester.
		View theirContacts = contactsPage(main(other)).getView();
		AppDriver.until(() -> names(theirContacts).contains(me.nick));
	}

	@Test
	public void phoneContactsWhoUseTheApp() throws Exception {
		BackendServer server = AppDriver.server();
		Store.Account me = AppDriver.newAccount("pw1");
		Store.Account known = AppDriver.newAccount("pw2");
		PhoneBook book = new PhoneBook();
		// The stored number carries a +86 prefix and spaces, yet the list expects it to match the
		// known account. The unregistered number must not be listed.
		book.rows.add(new Object[] { "王五", "+86 " + known.phone.substring(0, 3) + " " + known.phone.substring(3) });
		book.rows.add(new Object[] { "没注册", "13000000000" });
		// Registering at the contacts authority routes the app's contact queries to PhoneBook.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, book);

		MainActivity main = main(me);
		contactsPage(main).getView().findViewById(R.id.add_friends_layout).performClick();
		AddFriendsActivity add = AppDriver.next(main);
		AppDriver.click(add, R.id.add_layout);
		ContactFriendsActivity phoneBook = AppDriver.next(add);
		View search = phoneBook.findViewById(R.id.search_lv);
		AppDriver.until(() -> names(search).equals(List.of("王五")));

		ListView list = contentList(search);
		View row = row(list, 0);
		row.findViewById(R.id.view_add_tv).performClick();
		AppDriver.until(() -> "好友请求已发送".equals(AppDriver.toast()));
		// Fetches the row again instead of reusing the earlier view, so it reflects the adapter's
		// state after the request.
		TextView added = (TextView) row(list, 0).findViewById(R.id.view_add_tv);
		assertFalse(added.isEnabled());
		// Exactly one request is expected from me to the matched user.
		assertEquals(1, server.social.requests.stream()
				.filter(r -> r.from.equals(me.userid) && r.to.equals(known.userid)).count());
	}

	@Test
	public void requestsTheServerTurnsDownAreShown() throws Exception {
		BackendServer server = AppDriver.server();
		Store.Account me = AppDriver.newAccount("pw1");
		Store.Account friend = AppDriver.newAccount("pw2");
		// The friendship is created directly on the server, so the next onAdd should be refused as
		// already friends.
		server.social.befriend(me.userid, friend.userid);
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), me);

		AddFriendsActivity add = AppDriver.start(AddFriendsActivity.class);
		// Calls onAdd without going through the UI; each refusal from the server surfaces as a
		// toast.
		add.onAdd(friend.userid);
		AppDriver.until(() -> "你们已经是好友了".equals(AppDriver.toast()));
		add.onAdd(me.userid);
		AppDriver.until(() -> "不能添加自己为好友".equals(AppDriver.toast()));

		// A stranger's profile offers "add", not the friend's menu; the add is a request, not a friendship.
		Store.Account stranger = AppDriver.newAccount("pw3");
		// Opens the profile with only the id and name extras that a search result would pass.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), FriendInfoActivity.class)
				.putExtra("id_extra", stranger.userid).putExtra("name_extra", stranger.nick);
		FriendInfoActivity info = AppDriver.start(open);
		AppDriver.until(() -> info.findViewById(R.id.add_img).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, info.findViewById(R.id.more_layout).getVisibility());
		AppDriver.click(info, R.id.add_img);
		// The expected toast is the add_friend_s string formatted with the stranger's nickname.
		AppDriver.until(() -> info.getString(R.string.add_friend_s, stranger.nick).equals(AppDriver.toast()));
		assertEquals(1, server.social.requests.stream().filter(r -> r.to.equals(stranger.userid)).count());
		assertFalse(server.social.areFriends(me.userid, stranger.userid));
	}

	/** Main's friends tab, swiped to its contacts page. */
	public static FriendsContactsFragment contactsPage(MainActivity main) throws Exception {
		((MyTabWidget) main.findViewById(R.id.tab_widget)).getChildAt(4).performClick();
		// Lets the tab switch finish so the friends fragment is attached before the manager is
		// searched.
		AppDriver.idle();
		CollectionFriendsFragment friends = fragment(main.getSupportFragmentManager(), CollectionFriendsFragment.class);
		((ViewPager) friends.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
		// After the pager moves to page 1, idling lets the contacts fragment attach to the child
		// manager.
		AppDriver.idle();
		return fragment(friends.getChildFragmentManager(), FriendsContactsFragment.class);
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
		// Returns the first fragment of the given type. If none is found it throws an
		// AssertionError naming the type, so the test fails at this point.
		for (Fragment fragment : manager.getFragments()) {
			if (type.isInstance(fragment)) {
				return (T) fragment;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	static ListView contentList(View searchView) {
		// content_list is a PullToRefreshListView; the rows live in its inner refreshable
		// ListView.
		return ((PullToRefreshListView) searchView.findViewById(R.id.content_list)).getRefreshableView();
	}

	/** The view of the list's row, as the list shows it. */
	static View row(ListView list, int index) {
		// No view is passed for reuse, so the adapter builds the row from its current data at each
		// call.
		return rows(list).getView(index, null, list);
	}

	/** The names a search view lists, in order. */
	public static List<String> names(View searchView) {
		// The adapter can be null before data arrives; the loop's guard then returns an empty
		// list.
		ListAdapter adapter = rows(contentList(searchView));
		List<String> names = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each item must implement IContentItem; any other type throws a ClassCastException.
			names.add(((IContentItem) adapter.getItem(i)).getName());
		}
		return names;
	}

	/** Taps the row of a search view's list (after its header). */
	public static void tapRow(View searchView, int index) {
		ListView list = contentList(searchView);
		// Position index + 1 skips the list header, while the id passed is the plain index.
		list.performItemClick(null, index + 1, index);
	}

	/** Opens the friend page's "more" menu and taps its item. */
	private static void menu(FriendInfoActivity info, int item) {
		AppDriver.click(info, R.id.more_layout);
		// The menu is a PopupWindow. Its items are taken as the children of its content view, in
		// order, so indexes 0 and 1 follow the menu's layout.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) popup.getContentView()).getChildAt(item).performClick();
	}

	/** The device's phone book: the contacts provider's phone rows, as the test fills them. */
	static class PhoneBook extends Providers.QueryOnly {
		/**
		 * Each row is a display name and a number, in the same order as the cursor's two columns.
		 */
		final List<Object[]> rows = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Ignores the uri, projection, selection and sort order, and returns every row for
			// every query.
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER });
			for (Object[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}

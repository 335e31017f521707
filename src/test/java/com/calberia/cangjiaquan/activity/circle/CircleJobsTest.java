/*
 * Drives the circle screens under Robolectric against an in-process backend, and checks both what
 * the screens show and the server's `Social` state. Each test builds its accounts and friends
 * through `AppDriver`, opens `MainActivity` for one account and starts from the circle tab.
 * `circleTab` and `groupInfo` are the shared routes. `groupInfo` goes from the tab to the first
 * circle row, then to its chat, then to the info screen. Server state is read only after the
 * acting screen is finishing, so each assertion follows the request it checks.
 */
package com.calberia.cangjiaquan.activity.circle;

import static com.calberia.cangjiaquan.AppDriver.main;
import static com.calberia.cangjiaquan.AppDriver.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.cangjiaquan.AppDriver;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.friends.CommentModifyActivity;
import com.calberia.cangjiaquan.activity.friends.ContactSelectActivity;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.fragment.CircleFragment;
import com.calberia.cangjiaquan.fragment.CircleListFragment;
import com.calberia.cangjiaquan.view.MyTabWidget;
import com.calberia.cangjiaquan.view.searchview.IContentItem;
import com.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;
import backend.Social;
import backend.Store;

/**
 * The circles, without their chat: a circle made from chosen friends, the lists of my circles and those I am in,
 * and managing one from its info screen (rename, avatar, invite, remove, leave, delete). Each starts at
 * Main's circle tab.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {

	@Test
	public void createACircleFromChosenFriends() throws Exception {
		BackendServer server = AppDriver.server();
		Store.Account me = AppDriver.newAccount("pw1");
		Store.Account a = AppDriver.newFriend(me, "阿甲");
		Store.Account b = AppDriver.newFriend(me, "阿乙");

		MainActivity main = main(me);
		View tab = circleTab(main);
		tab.findViewById(R.id.create_circle_layout).performClick();
		ContactSelectActivity select = AppDriver.next(main);
		ListView list = ((PullToRefreshListView) select.findViewById(R.id.search_lv)
				.findViewById(R.id.content_list)).getRefreshableView();
		// Both friends fill the chooser. Clicking each row marks it chosen, and the confirm label
		// counts the picks, so two picks read "确定(2)".
		AppDriver.until(() -> rows(list).getCount() == 2);
		rows(list).getView(0, null, list).performClick();
		rows(list).getView(1, null, list).performClick();
		assertEquals("确定(2)", text(select.findViewById(R.id.right_tv)));
		AppDriver.click(select, R.id.right_tv);
		AppDriver.until(select::isFinishing);

		// The new circle is the last entry of the server's list. Its members are the creator
		// first, then the chosen friends in row order.
		Social.Circle circle = server.social.circles.get(server.social.circles.size() - 1);
		assertEquals(List.of(me.userid, a.userid, b.userid), circle.members);
		// Confirming starts the new circle's chat, passing the circle's id and node as the extras
		// the chat reads.
		Intent chat = shadowOf(select).getNextStartedActivity();
		assertEquals(CircleChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(circle.id, chat.getStringExtra("id_extra"));
		assertEquals(circle.node, chat.getStringExtra("node_extra"));
		LinearLayout mine = (LinearLayout) tab.findViewById(R.id.my_circle_container);
		AppDriver.until(() -> mine.getChildCount() == 1);
		assertEquals(circle.name, text(mine.getChildAt(0).findViewById(R.id.name_tv)));

		// A second `MainActivity`, logged in as friend a, shows the same circle in the joined
		// container rather than in the mine container.
		LinearLayout joined = (LinearLayout) circleTab(main(a)).findViewById(R.id.part_circle_container);
		AppDriver.until(() -> joined.getChildCount() == 1);
		assertEquals(circle.name, text(joined.getChildAt(0).findViewById(R.id.name_tv)));

		// the circle list's "create new circle" footer starts the same choosing
		CircleListFragment circles = new CircleListFragment();
		// `commit` only queues the transaction. `executePendingTransactions` runs it, so `getView`
		// is not null on the next line.
		main.getSupportFragmentManager().beginTransaction().add(circles, "circles").commit();
		main.getSupportFragmentManager().executePendingTransactions();
		circles.getView().findViewById(R.id.create_new_circle_layout).performClick();
		assertEquals(ContactSelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theOwnerRenamesTheCircleAndChangesItsAvatar() throws Exception {
		BackendServer server = AppDriver.server();
		Store.Account me = AppDriver.newAccount("pw1");
		Social.Circle circle = server.social.createCircle(me, List.of(AppDriver.newFriend(me, "阿甲").userid));
		ActivityController<GroupInfoActivity> info = groupInfo(me);
		GroupInfoActivity screen = info.get();

		AppDriver.click(screen, R.id.circle_name_layout);
		CommentModifyActivity modify = AppDriver.next(screen);
		AppDriver.type(modify, R.id.name_edit, "古玩小组");
		AppDriver.click(modify, R.id.right_tv);
		AppDriver.until(modify::isFinishing);
		assertEquals("古玩小组", circle.name);
		// The new name is looked for only after a pause and resume of the info screen, which is
		// when the test expects the screen to show it.
		info.pause().resume();
		AppDriver.until(() -> text(screen.findViewById(R.id.circle_name_tv)).equals("古玩小组"));

		AppDriver.click(screen, R.id.circle_avatar_layout);
		// The avatar is picked through the album entry of the dialog the avatar row opens. The
		// stored URL must start with `UPLOAD_URL`, and the rest of it is the key of the uploaded
		// bytes in the server's file store.
		AppDriver.pickFromAlbum(screen, ShadowDialog.getLatestDialog().findViewById(R.id.album_tv));
		AppDriver.until(() -> "上传成功".equals(AppDriver.toast()));
		assertTrue(circle.photo.startsWith(BackendServer.UPLOAD_URL));
		assertTrue(server.store.files.containsKey(circle.photo.substring(BackendServer.UPLOAD_URL.length())));
	}

	@Test
	public void theOwnerInvitesAFriendAndRemovesAMember() throws Exception {
		BackendServer server = AppDriver.server();
		Store.Account me = AppDriver.newAccount("pw1");
		Store.Account a = AppDriver.newFriend(me, "阿甲");
		Store.Account c = AppDriver.newFriend(me, "阿丙");
		Social.Circle circle = server.social.createCircle(me, List.of(a.userid));
		ActivityController<GroupInfoActivity> info = groupInfo(me);
		GridView grid = (GridView) info.get().findViewById(R.id.grid_view);
		// the two members, then "add" and (for the owner) "minus"
		AppDriver.until(() -> grid.getAdapter().getCount() == 4);

		// Cells run owner, member, then "add", so position 2 is "add". It starts the chooser for a
		// result, and that intent is launched directly.
		grid.performItemClick(null, 2, 2);
		ContactSelectActivity select = AppDriver.start(shadowOf(info.get()).getNextStartedActivityForResult().intent);
		ListView list = ((PullToRefreshListView) select.findViewById(R.id.search_lv)
				.findViewById(R.id.content_list)).getRefreshableView();
		AppDriver.until(() -> rows(list).getCount() == 2);
		// Row order is not fixed, so the row for 阿丙 is found by name. The two rows are the owner's
		// two friends, 阿甲 and 阿丙.
		int row = "阿丙".equals(((IContentItem) rows(list).getItem(0))
				.getName()) ? 0 : 1;
		rows(list).getView(row, null, list).performClick();
		AppDriver.click(select, R.id.right_tv);
		AppDriver.until(select::isFinishing);
		assertEquals(List.of(me.userid, a.userid, c.userid), circle.members);

		info.pause().resume();
		// Three members plus "add" and "minus" give 5 cells. Position 4 is "minus", which turns on
		// remove mode: the exit text shows and every member cell shows its delete icon.
		AppDriver.until(() -> grid.getAdapter().getCount() == 5);
		grid.performItemClick(null, 4, 4);
		TextView exitEdit = (TextView) info.get().findViewById(R.id.right_tv);
		assertEquals(View.VISIBLE, exitEdit.getVisibility());
		// Position 0 is the owner, so position 1 is the first invited member, 阿甲.
		View member = grid.getAdapter().getView(1, null, grid);
		assertEquals("阿甲", text(member.findViewById(R.id.name_tv)));
		assertEquals(View.VISIBLE, member.findViewById(R.id.delete_img).getVisibility());
		member.findViewById(R.id.delete_img).performClick();
		AppDriver.until(() -> "已移除".equals(AppDriver.toast()));
		assertEquals(List.of(me.userid, c.userid), circle.members);
		AppDriver.until(() -> grid.getAdapter().getCount() == 4);
		// Remove mode stays on after a removal, and ends only when the exit text is tapped, which
		// hides it and the delete icons again.
		assertEquals(View.VISIBLE, exitEdit.getVisibility());
		exitEdit.performClick();
		assertEquals(View.GONE, exitEdit.getVisibility());
		assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.delete_img).getVisibility());
	}

	@Test
	public void aMemberLeavesAndTheOwnerDeletesTheCircle() throws Exception {
		BackendServer server = AppDriver.server();
		Store.Account me = AppDriver.newAccount("pw1");
		Store.Account a = AppDriver.newFriend(me, "阿甲");
		Store.Account b = AppDriver.newFriend(me, "阿乙");
		Social.Circle circle = server.social.createCircle(me, List.of(a.userid, b.userid));

		// Seen by member a, the bottom action reads "退出藏圈" and the name row is disabled. The owner
		// sees "删除并退出" on the same view.
		GroupInfoActivity theirs = groupInfo(a).get();
		assertEquals("退出藏圈", text(theirs.findViewById(R.id.delete_tv)));
		assertFalse(theirs.findViewById(R.id.circle_name_layout).isEnabled());
		AppDriver.click(theirs, R.id.delete_tv);
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
		AppDriver.until(theirs::isFinishing);
		// A member leaving only drops their id from the member list. The owner's delete below
		// takes the whole circle out of the server's list.
		assertEquals(List.of(me.userid, b.userid), circle.members);

		GroupInfoActivity mine = groupInfo(me).get();
		assertEquals("删除并退出", text(mine.findViewById(R.id.delete_tv)));
		AppDriver.click(mine, R.id.delete_tv);
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
		AppDriver.until(mine::isFinishing);
		assertFalse(server.social.circles.contains(circle));
	}

	/** Main's circle tab, shown. */
	static View circleTab(MainActivity main) throws Exception {
		((MyTabWidget) main.findViewById(R.id.tab_widget)).getChildAt(2).performClick();
		// Clicking child 2 of the tab widget selects the circle tab. Once idle, its fragment is
		// expected among the support fragments, and the lookup fails the test if none is a
		// `CircleFragment`.
		AppDriver.idle();
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof CircleFragment) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no circle tab");
	}

	/** The info screen of the account's first circle, reached from the circle tab through its chat. */
	static ActivityController<GroupInfoActivity> groupInfo(Store.Account account) throws Exception {
		MainActivity main = main(account);
		View tab = circleTab(main);
		LinearLayout mine = (LinearLayout) tab.findViewById(R.id.my_circle_container);
		LinearLayout joined = (LinearLayout) tab.findViewById(R.id.part_circle_container);
		// Either container may hold the account's circle. The owner's circles are in mine and
		// others' in joined, and the first row of whichever is filled is opened.
		AppDriver.until(() -> mine.getChildCount() + joined.getChildCount() > 0);
		(mine.getChildCount() > 0 ? mine : joined).getChildAt(0).performClick();
		CircleChatActivity chat = AppDriver.next(main);
		// The chat's right image starts the info screen. That intent is rebuilt as a controller so
		// callers can pause and resume it.
		AppDriver.click(chat, R.id.right_img);
		ActivityController<GroupInfoActivity> info = Robolectric.buildActivity(GroupInfoActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup();
		// Callers read the screen's fields only after its whole layout turns visible, which the
		// test takes as the sign that the circle's data has been shown.
		AppDriver.until(() -> info.get().findViewById(R.id.whole_layout).getVisibility() == View.VISIBLE);
		return info;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}

/*
 * Runs the app under Robolectric against the test backend and checks three rules. The upload
 * screen refuses a submission with no photo or no name before anything reaches the server. A
 * logged-out Collection tab shows a login prompt on both of its child pages. The home feed loads
 * twenty rows at a time. Each test starts activities through AppDriver, acts on views by id, and
 * then reads toasts, view visibility, row text or the server's stores. Seeding and row helpers
 * come from CollectionJobsTest.
 */
package com.calberia.cangjiaquan.activity.collection;

import static com.calberia.cangjiaquan.AppDriver.click;
import static com.calberia.cangjiaquan.AppDriver.idle;
import static com.calberia.cangjiaquan.AppDriver.loginAs;
import static com.calberia.cangjiaquan.AppDriver.newAccount;
import static com.calberia.cangjiaquan.AppDriver.png;
import static com.calberia.cangjiaquan.AppDriver.pull;
import static com.calberia.cangjiaquan.AppDriver.server;
import static com.calberia.cangjiaquan.AppDriver.start;
import static com.calberia.cangjiaquan.AppDriver.toast;
import static com.calberia.cangjiaquan.AppDriver.until;
import static com.calberia.cangjiaquan.activity.collection.CollectionJobsTest.child;
import static com.calberia.cangjiaquan.activity.collection.CollectionJobsTest.list;
import static com.calberia.cangjiaquan.activity.collection.CollectionJobsTest.row;
import static com.calberia.cangjiaquan.activity.collection.CollectionJobsTest.seed;
import static com.calberia.cangjiaquan.activity.collection.CollectionJobsTest.started;
import static com.calberia.cangjiaquan.activity.collection.CollectionJobsTest.tab;
import static com.calberia.cangjiaquan.activity.collection.CollectionJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calberia.cangjiaquan.AppDriver;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.activity.user.LoginRegisterActivity;
import com.calberia.cangjiaquan.album.AlbumActivity;
import com.calberia.cangjiaquan.fragment.CollectionFragment;
import com.calberia.cangjiaquan.fragment.CollectionListFragment;
import com.calberia.cangjiaquan.fragment.HomeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import backend.Collections;
import backend.Store;

/**
 * The rules the collection jobs rest on: the upload screen's own checks, the logged-out Collection page,
 * and the home feed's pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionRulesTest {

	/**
	 * Gives each test a fresh directory that is removed afterwards; it holds the PNG returned as
	 * the album's choice.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Without a photo, then without a name, the upload is refused on the screen and nothing is sent. */
	@Test
	public void uploadWithoutPhotoOrNameIsRefusedOnTheScreen() throws Exception {
		Store.Account me = newAccount("pw");
		loginAs(RuntimeEnvironment.getApplication(), me);
		// The photo count is taken before any action, so the last assertions can show that no
		// photo and no item was stored.
		int photos = server().collections.photos.size();
		CollectionUploadActivity upload = start(CollectionUploadActivity.class);
		AppDriver.type(upload, R.id.collection_name_et, "青花盘");
		// A name is set but no photo is chosen, so the first check to fail is the photo rule.
		click(upload, R.id.upload_now_tv);
		assertTrue(toast().startsWith("请您至少添加1张藏品图片"));

		click(upload, R.id.center_camera_img);
		ShadowDialog.getLatestDialog().findViewById(R.id.album_tv).performClick();
		// started returns the album intent; receiveResult needs that same intent to match the
		// pending request.
		Intent toAlbum = started(AlbumActivity.class);
		File file = folder.newFile("plate.png");
		Files.write(file.toPath(), png(40, 30));
		ArrayList<String> chosen = new ArrayList<>();
		chosen.add(file.getAbsolutePath());
		// Returns the result as the album would, with the chosen absolute paths as a string list
		// under "selected_path_extra".
		shadowOf(upload).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putExtra("selected_path_extra", chosen));
		// Clears the name so that, with a photo now present, the name rule is the one that
		// refuses.
		AppDriver.type(upload, R.id.collection_name_et, "");
		click(upload, R.id.upload_now_tv);
		// Lets queued work run, so any send that started would already have reached the server
		// before the asserts.
		idle();
		assertTrue(toast().startsWith("请您输入藏品名称"));
		assertFalse(upload.isFinishing());
		assertEquals(photos, server().collections.photos.size());
		assertTrue(server().collections.ownedBy(me.userid).isEmpty());
	}

	/** Logged out, both Collection pages ask to log in, and the link opens the login screen. */
	@Test
	public void loggedOutCollectionPagesAskToLogIn() throws Exception {
		server();
		MainActivity main = start(MainActivity.class);
		CollectionFragment page = tab(main, CollectionFragment.class);
		// Page 0 and page 1 are the fragment's two child lists; both must show the warning and the
		// login link.
		for (int type = 0; type < 2; type++) {
			View view = child(page, type).getView();
			assertEquals(View.VISIBLE, view.findViewById(R.id.collections_warn_layout).getVisibility());
			assertEquals(View.VISIBLE, view.findViewById(R.id.warn_login_tv).getVisibility());
		}
		CollectionListFragment mine = child(page, 0);
		assertEquals(main.getString(R.string.collection_list_warn_not_login1), text(mine.getView(), R.id.warn_tv1));
		mine.getView().findViewById(R.id.warn_login_tv).performClick();
		started(LoginRegisterActivity.class);
	}

	/** The home feed shows 20 rows a page; a pull shows the newest again, the last row loads the next page. */
	@Test
	public void homeFeedPagesByTwentyWithPullAndLoadMore() throws Exception {
		Store.Account owner = newAccount("pw");
		// Seeds items named 藏品0 through 藏品24; the feed lists the newest first.
		for (int i = 0; i < 25; i++) {
			seed(owner, "藏品" + i, 1);
		}
		MainActivity main = start(MainActivity.class);
		ListView list = list(tab(main, HomeFragment.class));
		// The adapter's count includes one header, so a full first page is 21.
		until(() -> list.getAdapter().getCount() == 1 + 20);
		// Row 0 is the header, so row 1 is the newest item, 藏品24.
		assertEquals("藏品24", text(row(list, 1), R.id.title_tv));

		Collections.Item newest = seed(owner, "新到藏品", 1);
		// After a 26th item is seeded, the pull reloads only the first page: the new item is on
		// top and the count stays at 21.
		pull(list);
		until(() -> text(row(list, 1), R.id.title_tv).equals(newest.name));
		assertEquals(1 + 20, list.getAdapter().getCount());

		int total = server().collections.items.size();
		// Selecting the last row triggers loading the next page.
		list.setSelection(list.getCount() - 1);
		// The next page adds at most twenty more rows, capped by what the store holds. With only
		// these 26 items, the wait is for 27 rows.
		until(() -> list.getAdapter().getCount() == 1 + Math.min(40, total));
		// After the pull, page one is 新到藏品 and 藏品24 down to 藏品6, so the first row of page two, at
		// 1 + 20, is 藏品5.
		assertEquals("藏品5", text(row(list, 1 + 20), R.id.title_tv));
	}
}

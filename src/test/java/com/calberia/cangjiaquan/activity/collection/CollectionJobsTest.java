/*
 * Drives the collection screens under Robolectric against an in-process backend. Collections are
 * put straight into `server.collections` by `seed`. Screens are opened from the intents they
 * start, found by `started`, and results are passed back by `answer`, which replays a finished
 * screen's result into its caller. `Media` serves the device image store from the static list
 * `paths`, and records in `scanned` the file the camera flow asks it to scan; both are shared
 * between tests. List rows are built through the adapter, where position 0 is the pull-to-refresh
 * header.
 */
package com.calberia.cangjiaquan.activity.collection;

import static com.calberia.cangjiaquan.AppDriver.click;
import static com.calberia.cangjiaquan.AppDriver.idle;
import static com.calberia.cangjiaquan.AppDriver.loginAs;
import static com.calberia.cangjiaquan.AppDriver.newAccount;
import static com.calberia.cangjiaquan.AppDriver.png;
import static com.calberia.cangjiaquan.AppDriver.server;
import static com.calberia.cangjiaquan.AppDriver.settle;
import static com.calberia.cangjiaquan.AppDriver.start;
import static com.calberia.cangjiaquan.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.cangjiaquan.AppDriver;
import com.calberia.cangjiaquan.Providers;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.album.AlbumActivity;
import com.calberia.cangjiaquan.album.PreviewActivity;
import com.calberia.cangjiaquan.activity.auction.AuctionCollectionDetailActivity;
import com.calberia.cangjiaquan.activity.friends.FriendInfoActivity;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.fragment.CollectionFragment;
import com.calberia.cangjiaquan.fragment.CollectionListFragment;
import com.calberia.cangjiaquan.fragment.HomeFragment;
import com.calberia.cangjiaquan.view.MyTabWidget;
import com.pulltorefresh.PullToRefreshListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.Collections;
import backend.Store;

/**
 * The collection jobs, each from the screen a user reaches it from.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionJobsTest {

	/**
	 * Holds the PNG files written for the album in the upload test. JUnit deletes the folder after
	 * each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The home feed lays rows out by photo count; a row opens the detail or the lot, the avatar the owner. */
	@Test
	public void homeFeedShowsEveryonesCollectionsAndOpensThem() throws Exception {
		Store.Account owner = newAccount("pw");
		owner.nick = "藏家" + owner.number;
		// `seed` inserts at index 0, so the feed lists the newest first. Row 1 is the five-photo
		// item, row 2 the pair and row 3 the single-photo lot, after the header at 0.
		Collections.Item lot = seed(owner, "青花碗", 1);
		// An auction id makes this row open the auction detail with `auction_id` set, instead of
		// the plain detail.
		lot.auction = "9001";
		Collections.Item pair = seed(owner, "玉佩", 2);
		Collections.Item five = seed(owner, "五帝钱", 5);

		MainActivity main = start(MainActivity.class);
		ListView list = list(tab(main, HomeFragment.class));
		// More than 3 rows means the header plus all three seeded items.
		until(() -> list.getAdapter().getCount() > 3);

		View row = row(list, 1);
		assertEquals("五帝钱", text(row, R.id.title_tv));
		assertEquals(owner.nick, text(row, R.id.user_name_tv));
		assertEquals(5, ((GridView) row.findViewById(R.id.photos_grid)).getAdapter().getCount());
		assertEquals(pair.name, text(row(list, 2), R.id.title_tv));
		assertEquals(2, ((GridView) row(list, 2).findViewById(R.id.photos_grid)).getAdapter().getCount());
		// A one-photo row shows a single image view, while rows with more photos use a grid
		// holding one cell per photo.
		assertNotNull(row(list, 3).findViewById(R.id.item_iv));

		row.performClick();
		Intent detail = started(CollectionDetailActivity.class);
		assertEquals(five.id, detail.getStringExtra("collection_id"));
		row(list, 3).performClick();
		Intent auction = started(AuctionCollectionDetailActivity.class);
		assertEquals(lot.id, auction.getStringExtra("collection_id"));
		assertEquals("9001", auction.getStringExtra("auction_id"));
		// Tapping the avatar opens the owner's profile, with the owner's userid as `id_extra`.
		row(list, 2).findViewById(R.id.avatar_img).performClick();
		assertEquals(owner.userid, started(FriendInfoActivity.class).getStringExtra("id_extra"));
	}

	/** My collections and the ones I follow, two pages of the Collection tab; a cell opens the detail. */
	@Test
	public void collectionTabListsMineAndTheOnesIFollow() throws Exception {
		Store.Account me = newAccount("pw");
		Store.Account other = newAccount("pw");
		Collections.Item vase = seed(me, "粉彩瓶", 1);
		seed(me, "端砚", 1);
		Collections.Item followed = seed(other, "铜镜", 1);
		// Adding my userid to the followers is what puts the other user's item on my followed
		// page.
		followed.followers.add(me.userid);
		loginAs(RuntimeEnvironment.getApplication(), me);

		MainActivity main = start(MainActivity.class);
		CollectionFragment page = tab(main, CollectionFragment.class);
		idle();
		ListView mine = list(child(page, 0));
		ListView focused = list(child(page, 1));
		// Each list row holds two collections side by side, so two of mine make one row; with the
		// header, both counts are 2. 端砚 was seeded last, so it comes first, in the left slot.
		until(() -> mine.getAdapter().getCount() == 2 && focused.getAdapter().getCount() == 2);

		View row = row(mine, 1);
		assertEquals("端砚", text(row, R.id.compete_buy_title_tv1));
		assertEquals("粉彩瓶", text(row, R.id.compete_buy_title_tv2));
		assertEquals("铜镜", text(row(focused, 1), R.id.compete_buy_title_tv1));
		assertEquals("1", text(row(focused, 1), R.id.compete_collection_count_tv1));

		// The right half of the row is the second item, 粉彩瓶, so the detail opened is the vase's.
		row.findViewById(R.id.compete_right_layout).performClick();
		assertEquals(vase.id, started(CollectionDetailActivity.class).getStringExtra("collection_id"));
	}

	/**
	 * From my empty Collection page, upload one: photos picked in the album (one dropped in the preview), a
	 * category found by typing, a field chosen from its list, sizes and prices; each photo is uploaded, then
	 * the collection is created and the page shows it.
	 */
	@Test
	public void uploadACollectionFromTheCollectionTab() throws Exception {
		Store.Account me = newAccount("pw");
		loginAs(RuntimeEnvironment.getApplication(), me);
		// `paths` is static and outlives a test, so it is cleared before the three album files are
		// added.
		Media.paths.clear();
		for (int i = 0; i < 3; i++) {
			File file = folder.newFile("album-" + i + ".png");
			Files.write(file.toPath(), png(40, 30));
			Media.paths.add(file.getAbsolutePath());
		}
		// Registers `Media` under the authority "media", the authority of the platform's media
		// store URIs, so the album queries it.
		Robolectric.buildContentProvider(Media.class).create("media");

		MainActivity main = start(MainActivity.class);
		CollectionListFragment mine = child(tab(main, CollectionFragment.class), 0);
		// An empty list shows the warning layout, and its upload button starts the uploader.
		until(() -> mine.getView().findViewById(R.id.collections_warn_layout).getVisibility() == View.VISIBLE);
		mine.getView().findViewById(R.id.upload_new_collection_layout).performClick();
		Intent toUpload = started(CollectionUploadActivity.class);
		CollectionUploadActivity upload = start(toUpload);

		click(upload, R.id.center_camera_img);
		ShadowDialog.getLatestDialog().findViewById(R.id.album_tv).performClick();
		Intent toAlbum = started(AlbumActivity.class);
		AlbumActivity album = start(toAlbum);
		GridView grid = (GridView) album.findViewById(R.id.photo_grid);
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		// Checking all three cells selects them, and the preview then opens on that selection.
		for (int i = 0; i < 3; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.album_toggle_cb).performClick();
		}
		click(album, R.id.preview_tv);
		Intent toPreview = started(PreviewActivity.class);
		PreviewActivity preview = start(toPreview);
		// In the preview, the right image drops the photo shown and the left one goes back. Of
		// three picks, two reach the uploader, hence two pager pages.
		click(preview, R.id.right_img);
		click(preview, R.id.left_img);
		answer(album, toPreview, preview);
		click(album, R.id.right_tv);
		answer(upload, toAlbum, album);
		assertEquals(2, ((ViewPager) upload.findViewById(R.id.view_pager)).getAdapter().getCount());

		click(upload, R.id.category_layout);
		Intent toCategory = started(CategorySelectActivity.class);
		CategorySelectActivity categories = start(toCategory);
		ListView categoryList = (ListView) categories.findViewById(R.id.category_lv);
		// The test waits for at least 4 categories before searching. A key with no match empties
		// the list and shows a toast; "玉" leaves one match, 玉器.
		until(() -> categoryList.getCount() >= 4);
		AppDriver.type(categories, R.id.search_key_et, "无此类");
		until(() -> "没有找到相关类别".equals(AppDriver.toast()));
		assertEquals(0, categoryList.getCount());
		AppDriver.type(categories, R.id.search_key_et, "玉");
		until(() -> categoryList.getCount() == 1);
		categoryList.performItemClick(null, 0, 0);
		answer(upload, toCategory, categories);
		LinearLayout fields = (LinearLayout) upload.findViewById(R.id.upload_info_layout);
		// The field rows appear only once a category is chosen. Child 0 of that layout is the row
		// the "times" value comes from.
		until(() -> fields.getVisibility() == View.VISIBLE);
		assertEquals("玉器", text(upload.getWindow().getDecorView(), R.id.category_tv));

		fields.getChildAt(0).performClick();
		Intent toTimes = started(CategoryFieldsSelectActivity.class);
		CategoryFieldsSelectActivity times = start(toTimes);
		ListView timesList = (ListView) times.findViewById(R.id.category_fields_lv);
		// The position of "清" in the field list is not fixed, so each entry is compared and the
		// match is clicked.
		for (int i = 0; i < timesList.getCount(); i++) {
			if ("清".equals(timesList.getAdapter().getItem(i))) {
				timesList.performItemClick(null, i, i);
			}
		}
		answer(upload, toTimes, times);
		AppDriver.type(upload, R.id.collection_name_et, "白玉佩");
		AppDriver.type(upload, R.id.collection_evaluate_et, "8800");
		AppDriver.type(upload, R.id.collection_desc_et, "和田白玉，雕工精细");
		AppDriver.type(upload, R.id.chang_et, "6.5");
		AppDriver.type(upload, R.id.kuan_et, "4");
		AppDriver.type(upload, R.id.fixed_price_edit, "9900");
		click(upload, R.id.upload_now_tv);
		until(upload::isFinishing);

		Collections.Item item = server().collections.ownedBy(me.userid).get(0);
		assertEquals("白玉佩", item.name);
		// The evaluate field is stored as `price` and the fixed price as `fixed_price`. The length
		// field becomes `info["length"]`, next to the chosen `times`.
		assertEquals("8800", item.price);
		assertEquals("9900", item.fixed_price);
		assertEquals("玉器", item.category);
		assertEquals("清", item.info.get("times"));
		assertEquals("6.5", item.info.get("length"));
		assertEquals(2, item.photos.size());
		for (String url : item.photos) {
			byte[] bytes = server().store.files.get(url.substring(BackendServer.UPLOAD_URL.length()));
			// The photos were written as PNG, but every stored upload must begin with FF D8, the
			// JPEG start-of-image marker. So each photo is re-encoded before it is sent.
			assertEquals(0xff, bytes[0] & 0xff);
			assertEquals(0xd8, bytes[1] & 0xff);
		}
		// Passing the uploader's result back to Main refreshes my list: the header plus one row
		// with the new item gives 2.
		answer(main, toUpload, upload);
		ListView list = list(mine);
		until(() -> list.getAdapter().getCount() == 2);
		assertEquals("白玉佩", text(row(list, 1), R.id.compete_buy_title_tv1));
	}

	/**
	 * From my collection's detail, its menu's edit: the editor shows it, a photo taken with the camera is
	 * added, the name and price change; the detail shows the change. Then delete after the confirm dialog.
	 */
	@Test
	public void editThenDeleteMyCollectionFromItsDetail() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildContentProvider(Media.class).create("media");
		Store.Account me = newAccount("pw");
		Collections.Item item = seed(me, "斗彩杯", 2);
		item.fixed_price = "5000";
		item.info.put("times", "明");
		loginAs(RuntimeEnvironment.getApplication(), me);
		CollectionDetailActivity detail = detail(item);

		// `menu` returns the intent the edit entry started, and that intent is then launched as
		// the editor.
		Intent toEdit = menu(detail, R.string.view_menu_edit, CollectionUploadActivity.class);
		CollectionUploadActivity editor = start(toEdit);
		// The editor fills its fields after it opens, so the test waits for both the name and the
		// field rows. The stored `times` value 明 shows in the first field row.
		until(() -> "斗彩杯".equals(text(editor.getWindow().getDecorView(), R.id.collection_name_et))
				&& editor.findViewById(R.id.upload_info_layout).getVisibility() == View.VISIBLE);
		assertEquals("5000", text(editor.getWindow().getDecorView(), R.id.fixed_price_edit));
		assertEquals("明", text(((ViewGroup) editor.findViewById(R.id.upload_info_layout)).getChildAt(0),
				R.id.radio_content_tv));
		click(editor, R.id.camera_img);
		ShadowDialog.getLatestDialog().findViewById(R.id.camera_tv).performClick();
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// No camera runs. The image bytes are written to the file the app had `Media` scan, and
		// then `RESULT_OK` is delivered with no data. The two photos plus this one make 3 pages.
		Files.write(Media.scanned.toPath(), png(40, 30));
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(3, ((ViewPager) editor.findViewById(R.id.view_pager)).getAdapter().getCount());
		AppDriver.type(editor, R.id.collection_name_et, "明斗彩杯");
		AppDriver.type(editor, R.id.collection_evaluate_et, "6600");
		click(editor, R.id.ok_tv);
		until(editor::isFinishing);
		assertEquals("明斗彩杯", item.name);
		assertEquals(3, item.photos.size());
		assertEquals("明", item.info.get("times"));
		// Once the editor's result reaches the detail, the detail shows the new price as "¥" plus
		// the evaluate value, here "¥6600".
		answer(detail, toEdit, editor);
		until(() -> "¥6600".equals(text(detail.getWindow().getDecorView(), R.id.price_tv)));
		assertEquals("明斗彩杯", text(detail.getWindow().getDecorView(), R.id.name_tv));

		toEdit = menu(detail, R.string.view_menu_edit, CollectionUploadActivity.class);
		CollectionUploadActivity again = start(toEdit);
		until(() -> "明斗彩杯".equals(text(again.getWindow().getDecorView(), R.id.collection_name_et)));
		// Delete needs the confirm dialog. After the editor's result is passed on, the detail must
		// also be finishing, and the server must have neither the item nor any item of mine.
		click(again, R.id.del_tv);
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
		until(again::isFinishing);
		answer(detail, toEdit, again);
		assertTrue(detail.isFinishing());
		assertNull(server().collections.item(item.id));
		assertTrue(server().collections.ownedBy(me.userid).isEmpty());
	}

	/** A collection's detail: top, description, five photos then load more, followers; a photo opens the preview. */
	@Test
	public void detailShowsPhotosFollowersAndPreview() throws Exception {
		Store.Account owner = newAccount("pw");
		Store.Account fan = newAccount("pw");
		Collections.Item item = seed(owner, "乾隆通宝", 7);
		item.followers.add(fan.userid);
		CollectionDetailActivity detail = detail(item);
		ListView list = list(detail);

		// Rows run: header 0, top 1 (name and the seeded price, shown as "¥1200"), description 2,
		// then photos. Only five of the seven photos show (rows 3–7), then load more at 8 and
		// followers at 9.
		assertEquals("乾隆通宝", text(row(list, 1), R.id.name_tv));
		assertEquals("¥1200", text(row(list, 1), R.id.price_tv));
		assertEquals("乾隆通宝，品相完好", text(row(list, 2), R.id.desc_tv));
		assertEquals(5, rows(list, R.id.desc_img));
		assertEquals("1", text(row(list, 9), R.id.focus_nums_tv));
		row(list, 8).findViewById(R.id.load_more_tv).performClick();
		assertEquals(7, rows(list, R.id.desc_img));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.contact_focus_layout).getVisibility());

		// Row 5 is the third photo row (3, 4, 5), so the preview title reads "3 / 7". The right
		// image, used to drop a photo when choosing, is hidden here.
		row(list, 5).findViewById(R.id.desc_img).performClick();
		Intent toPreview = started(PreviewActivity.class);
		assertEquals(item.photos, toPreview.getSerializableExtra("selected_path_extra"));
		PreviewActivity preview = start(toPreview);
		assertEquals("3 / 7", text(preview.getWindow().getDecorView(), R.id.title_tv));
		assertEquals(View.GONE, preview.findViewById(R.id.right_img).getVisibility());
		// a preview given no pictures closes
		assertTrue(start(new Intent(preview, PreviewActivity.class)).isFinishing());
	}

	/** Follow a collection, see its followers, ask one to be a friend, then unfollow. */
	@Test
	public void followACollectionAndAddAFollowerAsFriend() throws Exception {
		Store.Account owner = newAccount("pw");
		Store.Account other = newAccount("pw");
		Store.Account me = newAccount("pw");
		me.nick = "我" + me.number;
		other.nick = "他" + other.number;
		Collections.Item item = seed(owner, "紫砂壶", 1);
		item.followers.add(other.userid);
		loginAs(RuntimeEnvironment.getApplication(), me);
		CollectionDetailActivity detail = detail(item);
		TextView focus = (TextView) detail.findViewById(R.id.focus_tv);
		assertEquals("关注藏品", focus.getText().toString());

		// With one photo, the followers row is 4: header, top, description, photo, followers.
		// Following appends me after the existing follower, making the count 2.
		focus.performClick();
		ListView list = list(detail);
		until(() -> "2".equals(text(row(list, 4), R.id.focus_nums_tv)));
		assertEquals("已关注", focus.getText().toString());
		assertEquals(Arrays.asList(other.userid, me.userid), item.followers);

		row(list, 4).findViewById(R.id.focused_user_layout).performClick();
		FocusedUserListActivity followers = start(started(FocusedUserListActivity.class));
		ListView users = list(followers);
		// Three rows are the header plus the two followers. Row 2 is me, so it offers no add
		// button.
		until(() -> users.getAdapter() != null && users.getAdapter().getCount() == 3);
		View him = row(users, 1);
		assertEquals(other.nick, text(him, R.id.name_tv));
		assertEquals(View.GONE, row(users, 2).findViewById(R.id.add_tv).getVisibility());
		him.findViewById(R.id.add_tv).performClick();
		until(() -> "已添加".equals(text(row(users, 1), R.id.add_tv)));
		assertEquals("好友请求已发送", AppDriver.toast());
		assertTrue(server().social.askedOrFriends(me.userid, other.userid));

		// A second tap unfollows, removing only my id and keeping the other follower.
		focus.performClick();
		until(() -> "关注藏品".equals(focus.getText().toString()));
		assertEquals(Arrays.asList(other.userid), item.followers);
	}

	/** Share to a WeChat chat, then to Moments; WeChat is not installed, so nothing answers and the detail stays. A share tapped before the detail arrives does nothing. */
	@Test
	public void shareACollectionToWeChatAndMoments() throws Exception {
		Store.Account owner = newAccount("pw");
		Collections.Item item = seed(owner, "竹雕笔筒", 1);
		// `lastShare` is taken before any tap, so "nothing shared" is checked as the same object
		// still being there.
		SendMessageToWX.Req before = WXAPIFactory.lastShare();
		// Only created: its answer is not run on the main looper before the taps below.
		CollectionDetailActivity early = Robolectric.buildActivity(CollectionDetailActivity.class, detailIntent(item)).create().get();
		click(early, R.id.relay_layout);
		ShadowDialog.getLatestDialog().findViewById(R.id.view_share_wx_tv).performClick();
		settle();
		// A share tapped before the detail has loaded sends no request and leaves the screen open.
		assertSame(before, WXAPIFactory.lastShare());
		assertFalse(early.isFinishing());
		CollectionDetailActivity detail = detail(item);

		click(detail, R.id.relay_layout);
		ShadowDialog.getLatestDialog().findViewById(R.id.view_share_wx_tv).performClick();
		until(() -> WXAPIFactory.lastShare() != null);
		SendMessageToWX.Req share = WXAPIFactory.lastShare();
		assertEquals(SendMessageToWX.Req.WXSceneSession, share.scene);
		assertEquals("竹雕笔筒", share.message.title);
		assertEquals("竹雕笔筒，品相完好", share.message.description);
		// The shared page's URL ends with the collection's id, and the title and description come
		// from the item.
		assertTrue(((WXWebpageObject) share.message.mediaObject).webpageUrl.endsWith("id=" + item.id));

		// The menu's share entry opens the same share dialog; passing null skips looking for a
		// started screen. Choosing Moments sends a request with the timeline scene.
		menu(detail, R.string.view_menu_share, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.view_share_wx_circle_tv).performClick();
		until(() -> WXAPIFactory.lastShare() != share);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastShare().scene);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(detail.isFinishing());
	}

	// --- helpers

	/** The detail of the collection, as a row of a list opens it, once its answer is shown. */
	static CollectionDetailActivity detail(Collections.Item item) throws Exception {
		CollectionDetailActivity detail = start(detailIntent(item));
		ListView list = list(detail);
		// More than 2 rows means the header plus at least the top and description rows have
		// arrived.
		until(() -> list.getAdapter().getCount() > 2);
		return detail;
	}

	private static Intent detailIntent(Collections.Item item) {
		return new Intent(RuntimeEnvironment.getApplication(), CollectionDetailActivity.class)
				.putExtra("collection_id", item.id);
	}

	/** Opens the detail's menu and taps the item; returns what it started, if a screen is expected. */
	static Intent menu(CollectionDetailActivity detail, int label, Class<? extends Activity> opens) {
		click(detail, R.id.more_layout);
		// The menu is the latest popup window. Its children are `TextView`s matched by their label
		// text, and the test fails if no label matches.
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		for (int i = 0; i < items.getChildCount(); i++) {
			TextView item = (TextView) items.getChildAt(i);
			if (item.getText().toString().equals(detail.getString(label))) {
				item.performClick();
				return opens == null ? null : started(opens);
			}
		}
		throw new AssertionError("no menu item " + detail.getString(label));
	}

	static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.list_view)).getRefreshableView();
	}

	/** How many of the list's rows hold a view with the id. */
	static int rows(ListView list, int id) {
		int rows = 0;
		// Each row is built fresh through `getView` with no convert view, so every position is
		// counted, not only those on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (row(list, i).findViewById(id) != null) {
				rows++;
			}
		}
		return rows;
	}

	/** Hands the result the screen finished with to the screen that started it. */
	static void answer(Activity to, Intent request, Activity from) throws Exception {
		// The screen giving the result must already be finishing. Its result code and intent are
		// replayed to the caller, and `idle` lets the caller handle them before the next step.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	/**
	 * The phone's media store: the images a test put there, all in one album; a file the platform has it scan
	 * (a camera's output file) is kept in scanned.
	 */
	public static class Media extends Providers.QueryOnly {
		static final List<String> paths = new ArrayList<>();
		static File scanned;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has exactly the caller's projection. Each path becomes a row with `_ID` i
			// + 1, all in bucket "1" named "Camera", and any projected column not set here is
			// null.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < paths.size(); i++) {
				Map<String, Object> row = new HashMap<>();
				row.put(MediaStore.Images.Media._ID, i + 1);
				row.put(MediaStore.Images.Media.DATA, paths.get(i));
				row.put(MediaStore.Images.Media.BUCKET_ID, "1");
				row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
				Object[] values = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					values[c] = row.get(projection[c]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Records the file named by `arg` as `scanned`, and returns a media URI numbered one
			// past the stored paths. With three paths, it ends in /4.
			scanned = new File(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + (paths.size() + 1)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a PNG image, matching the files the tests write.
			return "image/png";
		}
	}

	/** A stored collection of the owner with that many photos, their bytes kept as uploads are. */
	static Collections.Item seed(Store.Account owner, String name, int photos) throws Exception {
		BackendServer server = server();
		Collections.Item item = new Collections.Item();
		// Ids come from the store's counter, so items and photos never share one.
		item.id = server.store.nextId();
		item.userid = owner.userid;
		item.name = name;
		item.price = "1200";
		item.form_id = "1";
		item.category = "瓷器";
		item.desc = name + "，品相完好";
		item.createdate = "2024-05-01 10:00:00";
		for (int i = 0; i < photos; i++) {
			Collections.Photo photo = new Collections.Photo();
			photo.id = server.store.nextId();
			photo.userid = owner.userid;
			// Each photo's bytes are kept under "<id>.png", and the URL is `UPLOAD_URL` plus that
			// name, the same form the upload test reads uploads back in.
			server.store.files.put(photo.id + ".png", png(40, 30));
			photo.photo = BackendServer.UPLOAD_URL + photo.id + ".png";
			server.collections.photos.put(photo.id, photo);
			item.photoIds.add(photo.id);
			item.photos.add(photo.photo);
		}
		// Inserting at 0 keeps the newest item first in the server's list.
		server.collections.items.add(0, item);
		return item;
	}

	/** Selects the Main tab that shows the fragment and returns it. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T tab(MainActivity main, Class<T> type) throws Exception {
		// Only the home tab (0) and the collection tab (1) are known. Any other type clicks no tab
		// and is looked for among the fragments already shown.
		Class<?>[] tabs = { HomeFragment.class, CollectionFragment.class };
		MyTabWidget widget = (MyTabWidget) main.findViewById(R.id.tab_widget);
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == type) {
				widget.getChildAt(i).performClick();
			}
		}
		idle();
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return (T) fragment;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	static CollectionListFragment child(CollectionFragment page, int type) {
		return (CollectionListFragment) page.getChildFragmentManager().getFragments().get(type);
	}

	static ListView list(Fragment fragment) {
		// The list is looked up by `list_view` first, then by `collection_ptrlv`.
		View view = fragment.getView().findViewById(R.id.list_view);
		if (view == null) {
			view = fragment.getView().findViewById(R.id.collection_ptrlv);
		}
		return ((PullToRefreshListView) view).getRefreshableView();
	}

	/** The row the list shows at the position (0 is the pull-to-refresh header). */
	static View row(ListView list, int position) {
		// No convert view is passed, so a new row view is built on every call. Clicks made on one
		// built row do not change another built for the same position.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static Intent started(Class<? extends Activity> type) {
		// Takes the next intent started from the application, so each call consumes one, and it
		// fails unless that intent names the expected activity.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}
}

package com.calberia.cangjiaquan.activity.collection;

import static com.calberia.cangjiaquan.AppDriver.click;
import static com.calberia.cangjiaquan.AppDriver.idle;
import static com.calberia.cangjiaquan.AppDriver.loginAs;
import static com.calberia.cangjiaquan.AppDriver.newAccount;
import static com.calberia.cangjiaquan.AppDriver.server;
import static com.calberia.cangjiaquan.AppDriver.start;
import static com.calberia.cangjiaquan.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.cangjiaquan.AppDriver;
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.Collections;
import backend.Store;

/**
 * The collection jobs D1-D7, each from the screen a user reaches it from.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** D1: the home feed lays rows out by photo count; a row opens the detail or the lot, the avatar the owner. */
	@Test
	public void homeFeedShowsEveryonesCollectionsAndOpensThem() throws Exception {
		Store.Account owner = newAccount("pw");
		owner.nick = "藏家" + owner.number;
		Collections.Item lot = seed(owner, "青花碗", 1);
		lot.auction = "9001";
		Collections.Item pair = seed(owner, "玉佩", 2);
		Collections.Item five = seed(owner, "五帝钱", 5);

		MainActivity main = start(MainActivity.class);
		ListView list = list(tab(main, HomeFragment.class));
		until(() -> list.getAdapter().getCount() > 3);

		View row = row(list, 1);
		assertEquals("五帝钱", text(row, R.id.title_tv));
		assertEquals(owner.nick, text(row, R.id.user_name_tv));
		assertEquals(5, ((GridView) row.findViewById(R.id.photos_grid)).getAdapter().getCount());
		assertEquals(2, ((GridView) row(list, 2).findViewById(R.id.photos_grid)).getAdapter().getCount());
		assertNotNull(row(list, 3).findViewById(R.id.item_iv));

		row.performClick();
		Intent detail = started(CollectionDetailActivity.class);
		assertEquals(five.id, detail.getStringExtra("collection_id"));
		row(list, 3).performClick();
		Intent auction = started(AuctionCollectionDetailActivity.class);
		assertEquals(lot.id, auction.getStringExtra("collection_id"));
		assertEquals("9001", auction.getStringExtra("auction_id"));
		row(list, 2).findViewById(R.id.avatar_img).performClick();
		assertEquals(owner.userid, started(FriendInfoActivity.class).getStringExtra("id_extra"));
		assertEquals(pair.userid, owner.userid);
	}

	/** D2: my collections and the ones I follow, two pages of the Collection tab; a cell opens the detail. */
	@Test
	public void collectionTabListsMineAndTheOnesIFollow() throws Exception {
		Store.Account me = newAccount("pw");
		Store.Account other = newAccount("pw");
		Collections.Item vase = seed(me, "粉彩瓶", 1);
		seed(me, "端砚", 1);
		Collections.Item followed = seed(other, "铜镜", 1);
		followed.followers.add(me.userid);
		loginAs(RuntimeEnvironment.getApplication(), me);

		MainActivity main = start(MainActivity.class);
		CollectionFragment page = tab(main, CollectionFragment.class);
		idle();
		ListView mine = list(child(page, 0));
		ListView focused = list(child(page, 1));
		until(() -> mine.getAdapter().getCount() == 2 && focused.getAdapter().getCount() == 2);

		View row = row(mine, 1);
		assertEquals("端砚", text(row, R.id.compete_buy_title_tv1));
		assertEquals("粉彩瓶", text(row, R.id.compete_buy_title_tv2));
		assertEquals("铜镜", text(row(focused, 1), R.id.compete_buy_title_tv1));
		assertEquals("1", text(row(focused, 1), R.id.compete_collection_count_tv1));

		row.findViewById(R.id.compete_right_layout).performClick();
		assertEquals(vase.id, started(CollectionDetailActivity.class).getStringExtra("collection_id"));
	}

	/**
	 * D3: from my empty Collection page, upload one: photos picked in the album (one dropped in the preview), a
	 * category found by typing, a field chosen from its list, sizes and prices; each photo is uploaded, then
	 * the collection is created and the page shows it.
	 */
	@Test
	public void uploadACollectionFromTheCollectionTab() throws Exception {
		Store.Account me = newAccount("pw");
		loginAs(RuntimeEnvironment.getApplication(), me);
		Media.paths.clear();
		for (int i = 0; i < 3; i++) {
			File file = folder.newFile("album-" + i + ".png");
			Files.write(file.toPath(), png());
			Media.paths.add(file.getAbsolutePath());
		}
		Robolectric.buildContentProvider(Media.class).create("media");

		MainActivity main = start(MainActivity.class);
		CollectionListFragment mine = child(tab(main, CollectionFragment.class), 0);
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
		for (int i = 0; i < 3; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.album_toggle_cb).performClick();
		}
		click(album, R.id.preview_tv);
		Intent toPreview = started(PreviewActivity.class);
		PreviewActivity preview = start(toPreview);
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
		until(() -> categoryList.getCount() >= 4);
		AppDriver.type(categories, R.id.search_key_et, "玉");
		until(() -> categoryList.getCount() == 1);
		categoryList.performItemClick(null, 0, 0);
		answer(upload, toCategory, categories);
		LinearLayout fields = (LinearLayout) upload.findViewById(R.id.upload_info_layout);
		until(() -> fields.getVisibility() == View.VISIBLE);
		assertEquals("玉器", text(upload.getWindow().getDecorView(), R.id.category_tv));

		fields.getChildAt(0).performClick();
		Intent toTimes = started(CategoryFieldsSelectActivity.class);
		CategoryFieldsSelectActivity times = start(toTimes);
		ListView timesList = (ListView) times.findViewById(R.id.category_fields_lv);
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
		assertEquals("8800", item.price);
		assertEquals("9900", item.fixed_price);
		assertEquals("玉器", item.category);
		assertEquals("清", item.info.get("times"));
		assertEquals("6.5", item.info.get("length"));
		assertEquals(2, item.photos.size());
		for (String url : item.photos) {
			byte[] bytes = server().store.files.get(url.substring(BackendServer.UPLOAD_URL.length()));
			assertEquals(0xff, bytes[0] & 0xff);
			assertEquals(0xd8, bytes[1] & 0xff);
		}
		answer(main, toUpload, upload);
		ListView list = list(mine);
		until(() -> list.getAdapter().getCount() == 2);
		assertEquals("白玉佩", text(row(list, 1), R.id.compete_buy_title_tv1));
	}

	// --- helpers

	/** Hands the result the screen finished with to the screen that started it. */
	static void answer(Activity to, Intent request, Activity from) throws Exception {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	/** The phone's media store: the images a test put there, all in one album. */
	public static class Media extends ContentProvider {
		static final List<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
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
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A stored collection of the owner with that many photos, their bytes kept as uploads are. */
	static Collections.Item seed(Store.Account owner, String name, int photos) throws Exception {
		BackendServer server = server();
		Collections.Item item = new Collections.Item();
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
			server.store.files.put(photo.id + ".png", png());
			photo.photo = BackendServer.UPLOAD_URL + photo.id + ".png";
			server.collections.photos.put(photo.id, photo);
			item.photoIds.add(photo.id);
			item.photos.add(photo.photo);
		}
		server.collections.items.add(0, item);
		return item;
	}

	static byte[] png() {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366aa);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Selects the Main tab that shows the fragment and returns it. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T tab(MainActivity main, Class<T> type) throws Exception {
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
		View view = fragment.getView().findViewById(R.id.list_view);
		if (view == null) {
			view = fragment.getView().findViewById(R.id.collection_ptrlv);
		}
		return ((com.pulltorefresh.PullToRefreshListView) view).getRefreshableView();
	}

	/** The row the list shows at the position (0 is the pull-to-refresh header). */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static Intent started(Class<? extends Activity> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}
}

package com.calberia.cangjiaquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.entity.Login;
import com.calberia.cangjiaquan.utils.GsonUtils;
import com.calberia.cangjiaquan.utils.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;

/**
 * Drives the app as a user would under Robolectric: the backend replacement started in-process and reached
 * through the proxy setting, screens started from the intents the app sends, text typed, buttons pressed,
 * and the main looper run until a request's answer was handled.
 */
public final class AppDriver {

	private static BackendServer server;
	private static final Random RANDOM = new Random();

	private AppDriver() {
	}

	/** The backend replacement, started once, with the app's requests pointed at it. */
	public static synchronized BackendServer server() throws IOException {
		if (server == null) {
			server = new BackendServer();
			server.start();
		}
		server.pointAppAtThis();
		return server;
	}

	/** A phone number no test has used yet. */
	public static String newPhone() {
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** A registered account with a password, made on the replacement as register.php makes it. */
	public static Store.Account newAccount(String password) throws IOException {
		return server().accounts.create(newPhone(), password);
	}

	/** A registered account with that nickname, made a friend of the other. */
	public static Store.Account newFriend(Store.Account of, String nick) throws IOException {
		Store.Account friend = newAccount("pw");
		friend.nick = nick;
		server().social.befriend(of.userid, friend.userid);
		return friend;
	}

	/** Stores a login of the account in the app as its login screen stores it. */
	public static void loginAs(Context context, Store.Account account) throws IOException {
		Login login = GsonUtils.getInstance().fromJson(server().accounts.login(account).toString(), Login.class);
		Preferences.storeLogin(context, login);
	}

	/** Main, started as the launcher would, with the account logged in. */
	public static MainActivity main(Store.Account account) throws Exception {
		loginAs(RuntimeEnvironment.getApplication(), account);
		MainActivity main = start(MainActivity.class);
		idle();
		return main;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("the screen never got there");
	}

	/** Runs the main looper a while, for what needs no answer to wait for. */
	public static void idle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** Waits for every request the app has in flight, then runs their answers on the main looper. */
	public static void settle() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if ("FinalHttp".equals(thread.getName())) {
				thread.join(10000);
			}
		}
		idle();
	}

	/** Starts and shows the activity the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		assertNotNull("no screen was started", intent);
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Starts the screen the activity started last. */
	public static <T extends Activity> T next(Activity from) {
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** The screen's next started activity, once a request's answer started it. */
	public static <T extends Activity> T nextAfterAnswer(Activity from) throws InterruptedException {
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The list's own rows, without the header the pull-to-refresh list adds. */
	public static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Drags the list down from its top and lets go, as a pull to refresh. */
	public static void pull(ListView list) throws Exception {
		View layout = (View) list.getParent();
		long time = SystemClock.uptimeMillis();
		float[] ys = { 50, 80, 200, 500, 500 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent event = MotionEvent.obtain(time, time + i * 20, actions[i], 100, ys[i], 0);
			layout.dispatchTouchEvent(event);
			event.recycle();
		}
		idle();
	}

	/** Answers the album the screen opens (after the tap) with a picture the test wrote. */
	public static void pickFromAlbum(Activity screen, View albumButton) throws Exception {
		albumButton.performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File file = new File(screen.getCacheDir(), "album.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(png(64, 64));
		out.close();
		Providers.Album.path = file.getAbsolutePath();
		Robolectric.setupContentProvider(Providers.Album.class, "media");
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
	}

	/** A picture of that size, as the bytes of a PNG file. */
	public static byte[] png(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The text of the last toast shown, or null. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}

/*
 * Runs the launcher flow under Robolectric with native graphics: Splash, the three-page guide,
 * Main and each of its five tabs, then a second Splash that goes straight to Main. endSplash
 * builds Splash, advances the main looper three seconds and returns the intent Splash started.
 * Each returned intent is passed to buildActivity to build the next screen. Every screen is drawn
 * into a bitmap and written as a PNG under target/screens. The second start expects Main only
 * because the guide was completed earlier in the same test, so the steps must stay in this order.
 */
package com.calberia.cangjiaquan.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.calberia.cangjiaquan.AppDriver;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.fragment.AuctionFragment;
import com.calberia.cangjiaquan.fragment.CircleFragment;
import com.calberia.cangjiaquan.fragment.CollectionFragment;
import com.calberia.cangjiaquan.fragment.CollectionFriendsFragment;
import com.calberia.cangjiaquan.fragment.HomeFragment;
import com.calberia.cangjiaquan.view.MyTabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Job S1, the start, as the launcher runs it: Splash, the three-page guide, then Main with its five tabs;
 * a second start goes from Splash straight to Main. Leaves a PNG of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/**
	 * Expected fragment class for each bottom-tab index, 0 to 4. assertShown compares the single
	 * visible fragment against this table.
	 */
	private static final Class<?>[] TAB_PAGES = { HomeFragment.class, CollectionFragment.class,
			CircleFragment.class, AuctionFragment.class, CollectionFriendsFragment.class };

	@Test
	public void firstStartShowsTheGuideThenMainAndItsTabs() throws Exception {
		AppDriver.server();
		Intent next = endSplash();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		// Building the guide from Splash's intent gives it whatever extras Splash sent.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		Button go = (Button) guide.findViewById(R.id.go_btn);
		assertEquals(3, pager.getAdapter().getCount());
		screenshot(guide, "2-guide-1");
		// Pages 1 and 2: before each page change the go button must still be hidden. After the
		// loop the pager is on its last page, index 2, and the button shows.
		for (int page = 1; page < 3; page++) {
			assertTrue(go.getVisibility() != View.VISIBLE);
			pager.setCurrentItem(page);
			idle();
		}
		assertEquals(View.VISIBLE, go.getVisibility());
		screenshot(guide, "3-guide-3");
		go.performClick();
		next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle();
		assertShown(main, 0);
		MyTabWidget tabs = (MyTabWidget) main.findViewById(R.id.tab_widget);
		// Visits tabs 1 to 4 and then returns to 0, so coming back to Home after other tabs is
		// checked too.
		for (int tab : new int[] { 1, 2, 3, 4, 0 }) {
			tabs.getChildAt(tab).performClick();
			idle();
			assertShown(main, tab);
			assertTrue(tabs.getChildAt(tab).isSelected());
			screenshot(main, "4-main-tab-" + tab);
		}

		// A second Splash now goes to Main, because the guide has already been passed once.
		next = endSplash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Starts the launcher's activity, lets its animation end, and returns what it started. */
	private Intent endSplash() throws IOException {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		screenshot(splash, "1-splash");
		// Advances the paused main looper three seconds of virtual time, enough for Splash's
		// delayed step to run. Splash must then be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	/**
	 * Counts visible fragments, skipping null entries, and requires exactly one. That fragment
	 * must be of the tab's class and have a visible root view.
	 */
	private void assertShown(MainActivity main, int tab) {
		int shown = 0;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.isVisible()) {
				shown++;
				assertEquals(TAB_PAGES[tab], fragment.getClass());
				assertEquals(View.VISIBLE, fragment.getView().getVisibility());
			}
		}
		assertEquals(1, shown);
	}

	/**
	 * Idles the main looper 20 times with 5 ms sleeps, about 100 ms of real time. Work that other
	 * threads post between passes still gets run.
	 */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	private static void screenshot(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// A zero width or height means the window was never laid out. createBitmap would throw on
		// it, so the size is asserted first.
		assertFalse(decor.getWidth() == 0 || decor.getHeight() == 0);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		// PNG is lossless, so the quality value 100 has no effect. mkdirs above creates
		// target/screens when it is missing.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}

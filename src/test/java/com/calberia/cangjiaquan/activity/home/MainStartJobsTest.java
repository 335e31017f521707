package com.calberia.cangjiaquan.activity.home;

import static com.calberia.cangjiaquan.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calberia.cangjiaquan.AppDriver;
import com.calberia.cangjiaquan.activity.user.LoginRegisterActivity;
import com.calberia.cangjiaquan.utils.CommonUtils;
import com.calberia.cangjiaquan.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import backend.Store;

/**
 * Main's start-up requests (S2): the stored login re-verified, and the profile refreshed on every resume;
 * a login the server no longer knows is logged out; a newer version offered.
 */
@RunWith(RobolectricTestRunner.class)
public class MainStartJobsTest {

	private BackendServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.server();
		app = RuntimeEnvironment.getApplication();
	}

	/** S2: a stored login is verified at start-up and stays; the profile is read again on each resume. */
	@Test
	public void theStoredLoginIsVerifiedAndTheProfileRefreshedOnResume() throws Exception {
		Store.Account account = AppDriver.newAccount("secret1");
		AppDriver.loginAs(app, account);
		account.nick = "掌柜";
		account.wechat = "1";
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// wechat is stored only by the verify's answer; the resume's refresh does not merge it
		until(() -> "1".equals(Preferences.getLogin(app).getWechat()) && "掌柜".equals(Preferences.getNick(app)));
		assertTrue(Preferences.isLogin(app));
		assertEquals(account.phone, Preferences.getPhone(app));
		// the first resume's refresh may answer after the verify: let it land before the profile changes
		AppDriver.settle();

		account.coin = "30";
		account.email = "shop@example.com";
		main.pause().resume();
		until(() -> "30".equals(Preferences.getLogin(app).getCoin()));
		assertEquals("shop@example.com", Preferences.getLogin(app).getEmail());
		assertEquals(account.userid, Preferences.getUserId(app));
	}

	/** A stored login whose session the server dropped is cleared at start-up, and the login screen opens. */
	@Test
	public void aLoginTheServerNoLongerKnowsIsLoggedOut() throws Exception {
		Store.Account account = AppDriver.newAccount("secret1");
		AppDriver.loginAs(app, account);
		server.store.sessions.values().removeIf(a -> a == account);
		MainActivity main = AppDriver.start(MainActivity.class);
		until(() -> !Preferences.isLogin(app));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(main.isFinishing());
	}

	/** S2: a newer version on the server opens the update dialog at start-up, also when a part has more digits; the same version doesn't. */
	@Test
	public void aNewerVersionOpensTheUpdateDialog() throws Exception {
		String current = server.settings.version.version;
		try {
			server.settings.version.version = "9.9.9";
			MainActivity main = AppDriver.start(MainActivity.class);
			until(() -> DialogActivity.class.getName().equals(startedNext(main)));
			server.settings.version.version = "1.10.0";
			MainActivity later = AppDriver.start(MainActivity.class);
			until(() -> DialogActivity.class.getName().equals(startedNext(later)));
			server.settings.version.version = CommonUtils.getVersionName(app);
			MainActivity again = AppDriver.start(MainActivity.class);
			AppDriver.idle();
			Thread.sleep(300);
			AppDriver.idle();
			assertEquals(null, startedNext(again));
		} finally {
			server.settings.version.version = current;
		}
	}

	private static String startedNext(MainActivity main) {
		Intent next = shadowOf(main).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}
}

/*
 * Drives the app's register, login, password-reset, user-centre and profile screens under
 * Robolectric against an in-process backend server. It then checks what the screens show, what the
 * server's store holds and what Preferences keeps. Each test opens screens through AppDriver's
 * start, next and click, and types into fields. It waits on asynchronous answers with until before
 * asserting. The private helpers share one path: avatar taps Main's visible page to open the next
 * screen, smsCode asks for a code and reads it back from the server's accounts, and logIn fills
 * the login panel.
 */
package com.calberia.cangjiaquan.activity.user;

import static com.calberia.cangjiaquan.AppDriver.click;
import static com.calberia.cangjiaquan.AppDriver.idle;
import static com.calberia.cangjiaquan.AppDriver.next;
import static com.calberia.cangjiaquan.AppDriver.pickFromAlbum;
import static com.calberia.cangjiaquan.AppDriver.png;
import static com.calberia.cangjiaquan.AppDriver.start;
import static com.calberia.cangjiaquan.AppDriver.text;
import static com.calberia.cangjiaquan.AppDriver.toast;
import static com.calberia.cangjiaquan.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calberia.cangjiaquan.AppDriver;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragment;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;
import backend.Store;

/**
 * The account jobs from the app's screens: register (with a password, or with a code only), log in
 * (password, SMS code, WeChat with linking a phone), reset a password, the user centre and log out, the
 * profile's avatar and nickname; then the refusals they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

	/**
	 * The backend whose store, accounts and files the tests read to check what the screens sent;
	 * taken in setUp before each test.
	 */
	private BackendServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.server();
		app = RuntimeEnvironment.getApplication();
	}

	/** Main's avatar, register with code and password, then an avatar from the album and a nickname. */
	@Test
	public void registerWithCodeAndPasswordThenFillInTheProfile() throws Exception {
		// Opens Main, taps its avatar and takes the screen that tap started, which must be the
		// combined login/register screen.
		LoginRegisterActivity screen = next(avatar(start(MainActivity.class)));
		screen.findViewById(R.id.login_layout).findViewById(R.id.right_tv).performClick();
		// Advances the main looper by one second so work posted by the panel switch runs before
		// the two panels' visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View register = screen.findViewById(R.id.register_layout);
		assertEquals(View.VISIBLE, register.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.login_layout).getVisibility());

		String phone = AppDriver.newPhone();
		// Fills the register panel's own phone field, asks for a code and returns the code the
		// server issued for that phone.
		String code = smsCode(register, phone);
		type(register, R.id.code_edit, code);
		type(register, R.id.password_edit, "secret1");
		register.findViewById(R.id.have_read_chk).performClick();
		register.findViewById(R.id.register_btn).performClick();
		// Registration answers asynchronously, so this polls until Preferences holds a login; only
		// then are the toast and the finishing screen checked.
		until(() -> Preferences.isLogin(app));
		assertEquals("注册成功", toast());
		assertTrue(screen.isFinishing());
		// The account looked up by phone is the store's record; it is read again after the profile
		// step, so the nick and photo checks below see what the server saved.
		Store.Account account = server.store.account(phone);
		assertEquals(account.userid, Preferences.getUserId(app));

		// The finished register screen starts the profile screen, and next takes it.
		WritePrivateInfoActivity info = next(screen);
		click(info, R.id.set_avatar_layout);
		// Picks a picture through the dialog's album entry, which the avatar row opened.
		pickFromAlbum(info, ShadowDialog.getLatestDialog().findViewById(R.id.album_tv));
		type(info, R.id.nickname_edit, "青花瓷");
		click(info, R.id.complete_btn);
		until(info::isFinishing);
		assertEquals("青花瓷", account.nick);
		assertUploaded(account.photo);
	}

	/** The older login screen's register, with phone and SMS code only. */
	@Test
	public void registerWithCodeOnly() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.register_btn);
		// The register button starts its screen for a result; the intent is kept so that result
		// can be handed back further down.
		Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterActivity screen = start(asked);
		String phone = AppDriver.newPhone();
		type(screen, R.id.code_edit, smsCode(screen.findViewById(android.R.id.content), phone));
		click(screen, R.id.have_read_chk);
		click(screen, R.id.register_btn);
		until(() -> Preferences.isLogin(app));
		assertEquals(phone, Preferences.getPhone(app));
		// A code-only registration leaves the stored login's passwd as "0".
		assertEquals("0", Preferences.getLogin(app).getPasswd());
		assertNotNull(server.store.account(phone));
		assertEquals(WritePrivateInfoActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// Feeds the register screen's result code back to the login screen as the answer to its
		// request, which makes the login screen finish with RESULT_OK.
		shadowOf(login).receiveResult(asked, shadowOf(screen).getResultCode(), null);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	/**
	 * Log in with the 藏家圈 number and password; Main's avatar then opens the user centre, and the next start
	 * keeps the login.
	 */
	@Test
	public void logInWithNumberAndPassword() throws Exception {
		Store.Account account = AppDriver.newAccount("secret1");
		MainActivity main = start(MainActivity.class);
		LoginRegisterActivity screen = next(avatar(main));
		// Logs in with the account's number, not its phone; other tests pass the phone to the same
		// field.
		logIn(screen, account.number, "secret1");
		until(() -> Preferences.isLogin(app));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(account.userid, Preferences.getUserId(app));
		// The login must also have broadcast the login-state change that other screens listen for.
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> BaseFragment.LOGIN_STATE_CHANGE_ACTION.equals(i.getAction())));
		// Once logged in, the same avatar tap opens the user centre instead of the login screen.
		assertEquals(UserCenterActivity.class.getName(),
				shadowOf(avatar(main)).getNextStartedActivity().getComponent().getClassName());

		// A fresh start of Main, settled, must still find the same user id, so the login persists
		// in Preferences.
		start(MainActivity.class);
		AppDriver.settle();
		assertEquals(account.userid, Preferences.getUserId(app));
	}

	/** The older login screen, with phone and an SMS code. */
	@Test
	public void logInWithPhoneAndSmsCode() throws Exception {
		Store.Account account = AppDriver.newAccount("secret1");
		LoginActivity screen = start(LoginActivity.class);
		// This screen's fields sit directly in its content view, so that view serves as the form
		// for smsCode.
		type(screen, R.id.code_edit, smsCode(screen.findViewById(android.R.id.content), account.phone));
		click(screen, R.id.login_btn);
		until(() -> Preferences.isLogin(app));
		assertEquals(account.userid, Preferences.getUserId(app));
		assertEquals(account.phone, Preferences.getPhone(app));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	/** WeChat sign-in; first time the WeChat user is linked to a phone, the second time logged in. */
	@Test
	public void logInWithWeChatLinkingAPhoneFirst() throws Exception {
		// Installs a package under WeChat's package name in the shadow package manager, so the app
		// finds it for the WeChat sign-in that follows.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(wechat);
		MainActivity main = start(MainActivity.class);
		LoginRegisterActivity screen = signInWithWeChat(main);
		// A WeChat user with no linked account is sent on to the relate screen to link a phone.
		RelateUserActivity relate = next(screen);
		String nick = ((TextView) relate.findViewById(R.id.name_tv)).getText().toString();
		// The name reads "亲爱的：" followed by the WeChat nick; the prefix is stripped below and the
		// rest must match the linked account's nick.
		assertTrue(nick, nick.startsWith("亲爱的：微信用户"));
		String phone = AppDriver.newPhone();
		type(relate, R.id.code_edit, smsCode(relate.findViewById(android.R.id.content), phone));
		click(relate, R.id.relate_btn);
		until(() -> Preferences.isLogin(app));
		Store.Account account = server.store.account(phone);
		assertEquals(account.userid, Preferences.getUserId(app));
		// After the link, the account's wechat flag is "1".
		assertEquals("1", account.wechat);
		assertEquals(nick.substring("亲爱的：".length()), account.nick);

		// Clears the stored login so the second WeChat sign-in starts logged out.
		Preferences.storeLogin(app, null);
		screen = signInWithWeChat(main);
		assertTrue(Preferences.isLogin(app));
		assertEquals(account.userid, Preferences.getUserId(app));
		assertEquals("登录成功", toast());
		// The second time, the user is logged in at once and no relate screen is started.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/** Reset a forgotten password; the new one logs in, the old one doesn't. */
	@Test
	public void resetAForgottenPassword() throws Exception {
		Store.Account account = AppDriver.newAccount("oldpass1");
		MainActivity main = start(MainActivity.class);
		LoginRegisterActivity screen = next(avatar(main));
		screen.findViewById(R.id.login_layout).findViewById(R.id.forget_tv).performClick();
		FindPasswordActivity find = next(screen);
		type(find, R.id.code_edit, smsCode(find.findViewById(android.R.id.content), account.phone));
		type(find, R.id.password_edit, "newpass1");
		type(find, R.id.confirm_password_edit, "newpass1");
		click(find, R.id.submit_btn);
		until(find::isFinishing);
		assertEquals("密码已重置", toast());
		// A successful reset also logs the user in as that account.
		assertEquals(account.userid, Preferences.getUserId(app));
		assertTrue(screen.isFinishing());

		// Clears the login again so the old and new passwords can each be tried.
		Preferences.storeLogin(app, null);
		screen = next(avatar(main));
		// The old password must now be refused with the server's message, and nothing may be
		// stored.
		logIn(screen, account.phone, "oldpass1");
		until(() -> "密码或验证码错误".equals(toast()));
		assertFalse(Preferences.isLogin(app));
		// The same screen stays open after the refusal, so the new password is tried on it.
		logIn(screen, account.phone, "newpass1");
		until(() -> Preferences.isLogin(app));
	}

	/** The user centre shows the profile, coins, paddle and no order badges; clear the cache; log out. */
	@Test
	public void userCentreShowsTheProfileAndLogsOut() throws Exception {
		Store.Account account = AppDriver.newAccount("secret1");
		AppDriver.loginAs(app, account);
		// These fields are set on the store's record after login, so the user centre's own profile
		// request returns them.
		account.nick = "古董商";
		account.coin = "25";
		account.paddle = "8";
		// upload stores a 40x40 PNG in the server's files and gives back the URL that serves it.
		account.photo = upload(png(40, 40));
		MainActivity main = start(MainActivity.class);
		UserCenterActivity centre = next(avatar(main));
		until(() -> "古董商".equals(text(centre, R.id.user_nick_tv)));
		assertEquals("25", text(centre, R.id.my_cang_bi_num_tv));
		assertEquals("8", text(centre, R.id.my_jing_gou_pai_num_tv));
		assertEquals(account.photo, Preferences.getPhoto(app));
		// A width of 40 shows that the uploaded picture itself was loaded into the avatar view,
		// not a placeholder.
		until(() -> avatarWidth(centre, R.id.avatar_img) == 40);
		// The new account has no orders, so each order badge stays hidden.
		for (int badge : new int[] { R.id.wait_pay_num_tv, R.id.wait_send_num_tv, R.id.wait_receive_num_tv,
				R.id.return_of_goods_num_tv }) {
			assertEquals(View.GONE, centre.findViewById(badge).getVisibility());
		}
		click(centre, R.id.clear_cache_layout);
		assertEquals("清理成功!", toast());

		// the screen's own profile request may still be answering: let it land before logging out
		AppDriver.settle();
		// Logging out clears the login and finishes the centre at once; the avatar then leads back
		// to the login screen.
		click(centre, R.id.logout_tv);
		assertFalse(Preferences.isLogin(app));
		assertTrue(centre.isFinishing());
		assertEquals(LoginRegisterActivity.class.getName(),
				shadowOf(avatar(main)).getNextStartedActivity().getComponent().getClassName());
	}

	/** The profile screen: a new avatar from the album, then a new nickname. */
	@Test
	public void changeTheAvatarAndTheNickname() throws Exception {
		Store.Account account = AppDriver.newAccount("secret1");
		AppDriver.loginAs(app, account);
		UserCenterActivity centre = next(avatar(start(MainActivity.class)));
		click(centre, R.id.user_info_layout);
		UserInfoActivity info = next(centre);
		until(() -> account.number.equals(text(info, R.id.cang_jia_no_tv)));
		assertEquals(account.phone, text(info, R.id.mobile_no_tv));

		click(info, R.id.current_heade_photo_layout);
		pickFromAlbum(info, ShadowDialog.getLatestDialog().findViewById(R.id.album_tv));
		// Waits for the upload to land on the server's record.
		until(() -> !account.photo.isEmpty());
		assertUploaded(account.photo);
		// Changing the avatar leaves the nickname equal to the phone number.
		assertEquals(account.phone, account.nick);

		click(info, R.id.nick_layout);
		// The nick row starts its screen for a result; that result is fed back so the profile
		// shows the new nick.
		Intent asked = shadowOf(info).getNextStartedActivityForResult().intent;
		ModifyNickActivity modify = start(asked);
		type(modify, R.id.nick_et, "玉器行");
		click(modify, R.id.right_tv);
		until(modify::isFinishing);
		assertEquals("玉器行", account.nick);
		assertEquals("玉器行", Preferences.getNick(app));
		shadowOf(info).receiveResult(asked, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		assertEquals("玉器行", text(info, R.id.nick_tv));
	}

	/** Register refuses a phone already registered (at the code) and a wrong code, showing the server's word. */
	@Test
	public void registerRefusesARegisteredPhoneAndAWrongCode() throws Exception {
		Store.Account account = AppDriver.newAccount("secret1");
		LoginRegisterActivity screen = next(avatar(start(MainActivity.class)));
		View register = screen.findViewById(R.id.register_layout);
		type(register, R.id.phone_edit, account.phone);
		register.findViewById(R.id.get_code_tv).performClick();
		until(() -> "该手机号已注册".equals(toast()));
		// No code may be issued for a phone that is already registered.
		assertNull(server.accounts.smsCode(account.phone));

		String phone = AppDriver.newPhone();
		String code = smsCode(register, phone);
		// Sends a code that cannot match: if the real code is "000000" it sends "111111",
		// otherwise "000000".
		type(register, R.id.code_edit, code.equals("000000") ? "111111" : "000000");
		type(register, R.id.password_edit, "secret1");
		register.findViewById(R.id.have_read_chk).performClick();
		register.findViewById(R.id.register_btn).performClick();
		until(() -> "验证码错误".equals(toast()));
		// The refused registration creates no account and no login, and the screen stays open.
		assertNull(server.store.account(phone));
		assertFalse(Preferences.isLogin(app));
		assertFalse(screen.isFinishing());
	}

	/** A wrong password is refused with the server's message shown; nothing is stored. */
	@Test
	public void aWrongPasswordIsRefusedWithTheMessageShown() throws Exception {
		Store.Account account = AppDriver.newAccount("secret1");
		LoginRegisterActivity screen = next(avatar(start(MainActivity.class)));
		// Sends "secret2" for an account whose password is "secret1".
		logIn(screen, account.phone, "secret2");
		until(() -> "密码或验证码错误".equals(toast()));
		assertFalse(Preferences.isLogin(app));
		assertFalse(screen.isFinishing());
	}

	/** Taps the avatar at the top of Main's shown tab page; returns Main. */
	private static MainActivity avatar(MainActivity main) throws InterruptedException {
		// Lets Main's pages attach before its fragments are searched.
		idle();
		for (Fragment page : main.getSupportFragmentManager().getFragments()) {
			// Skips null entries and hidden pages, so only the shown tab's avatar is tapped.
			if (page != null && page.isVisible()) {
				page.getView().findViewById(R.id.right_img).performClick();
			}
		}
		return main;
	}

	/**
	 * Fills the login panel and presses login without waiting; callers wait on the outcome with
	 * until. The name may be the account's number or its phone.
	 */
	private static void logIn(LoginRegisterActivity screen, String name, String password) {
		View login = screen.findViewById(R.id.login_layout);
		type(login, R.id.phone_edit, name);
		type(login, R.id.password_edit, password);
		login.findViewById(R.id.login_btn).performClick();
	}

	/** Main's avatar, then WeChat on the login panel, WeChat's answer, and wx_login's answer handled. */
	private static LoginRegisterActivity signInWithWeChat(MainActivity main) throws Exception {
		LoginRegisterActivity screen = next(avatar(main));
		screen.findViewById(R.id.login_layout).findViewById(R.id.weixin_tv).performClick();
		WXEntryActivity wechat = next(screen);
		// The WeChat entry screen finishes as soon as it has handed its answer over.
		assertTrue(wechat.isFinishing());
		// The login screen then finishes once the wx_login answer is handled.
		until(screen::isFinishing);
		return screen;
	}

	/** Types the phone, asks for a code, and reads it as the user would on the phone. */
	private String smsCode(View form, String phone) throws InterruptedException {
		type(form, R.id.phone_edit, phone);
		form.findViewById(R.id.get_code_tv).performClick();
		// The code button is disabled once the request has been answered, so this waits for that
		// before the toast and the server's code are read.
		until(() -> !form.findViewById(R.id.get_code_tv).isEnabled());
		assertEquals("验证码已发送", toast());
		return server.accounts.smsCode(phone);
	}

	/** The URL is one the server handed out and serves a picture. */
	private void assertUploaded(String url) {
		assertTrue(url, url.startsWith(BackendServer.UPLOAD_URL));
		// Strips the upload prefix to get the file name the server keys the bytes by.
		byte[] bytes = server.store.files.get(url.substring(BackendServer.UPLOAD_URL.length()));
		assertNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
	}

	/**
	 * Saves bytes in the server's files under a fresh name and returns the URL that serves them;
	 * for example, if nextId gives 7, the file is "7-avatar.png" at UPLOAD_URL plus that name.
	 */
	private String upload(byte[] bytes) {
		String name = server.store.nextId() + "-avatar.png";
		server.store.files.put(name, bytes);
		return BackendServer.UPLOAD_URL + name;
	}

	/**
	 * Returns the source bitmap's width when the view holds a RoundedDrawable, and 0 otherwise, so
	 * a poll on it keeps waiting until the picture has loaded.
	 */
	private static int avatarWidth(Activity screen, int id) {
		android.graphics.drawable.Drawable drawable = ((android.widget.ImageView) screen.findViewById(id)).getDrawable();
		return drawable instanceof com.makeramen.roundedimageview.RoundedDrawable
				? ((com.makeramen.roundedimageview.RoundedDrawable) drawable).getSourceBitmap().getWidth() : 0;
	}

	/**
	 * The Activity overload searches the whole screen through AppDriver.
	 */
	private static void type(Activity screen, int id, String text) {
		AppDriver.type(screen, id, text);
	}

	/**
	 * The View overload sets a field inside one panel, as the login and register panels both carry
	 * fields with the same ids, such as phone_edit.
	 */
	private static void type(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}
}

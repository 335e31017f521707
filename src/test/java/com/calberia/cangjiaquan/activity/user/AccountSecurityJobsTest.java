package com.calberia.cangjiaquan.activity.user;

import static com.calberia.cangjiaquan.AppDriver.click;
import static com.calberia.cangjiaquan.AppDriver.text;
import static com.calberia.cangjiaquan.AppDriver.type;
import static com.calberia.cangjiaquan.AppDriver.toast;
import static com.calberia.cangjiaquan.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.calberia.cangjiaquan.AppDriver;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.utils.Preferences;
import com.calberia.cangjiaquan.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.Store;

/**
 * The account-security job from the settings screen: bind a mobile (with its SMS code), bind an email,
 * set a password and change it, bind WeChat and unbind it; then the refusals they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityJobsTest {

	private BackendServer server;
	private Application app;
	private ActivityController<AccountSecurityActivity> security;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.server();
		app = RuntimeEnvironment.getApplication();
	}

	/** An account with no mobile binds one: number, confirm, the SMS code; the overview then shows it. */
	@Test
	public void bindAMobile() throws Exception {
		Store.Account account = AppDriver.newAccount("secret1");
		account.phone = null; // signed up before a phone was asked for
		AccountSecurityActivity screen = openSecurity(account);
		assertEquals("未绑定", text(screen, R.id.mobile_no_tv));
		click(screen, R.id.mobile_layout);
		BindMobileActivity bind = AppDriver.next(screen);
		click(bind, R.id.bind_mobile_tv);
		String phone = AppDriver.newPhone();
		BindMobileWriteCodeActivity code = askCode(AppDriver.next(bind), phone);
		assertEquals(phone, text(code, R.id.mobile_et));
		type(code, R.id.confirm_code_et, server.accounts.smsCode(phone));
		click(code, R.id.submit_btn);
		until(code::isFinishing);
		assertEquals("绑定成功", toast());
		assertEquals(phone, account.phone);
		assertEquals(account, server.store.account(phone));

		back();
		until(() -> phone.equals(text(screen, R.id.mobile_no_tv)));
		assertEquals(phone, Preferences.getPhone(app));
	}

	/** Bind an email; the overview shows it and the server keeps it. */
	@Test
	public void bindAnEmail() throws Exception {
		Store.Account account = AppDriver.newAccount("secret1");
		AccountSecurityActivity screen = openSecurity(account);
		click(screen, R.id.email_address_layout);
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		BindEmailAddressActivity email = AppDriver.start(asked);
		type(email, R.id.email_et, "wang@example.com");
		click(email, R.id.right_tv);
		until(email::isFinishing);
		assertEquals("绑定成功!", toast());
		assertEquals("wang@example.com", account.email);

		shadowOf(screen).receiveResult(asked, shadowOf(email).getResultCode(), shadowOf(email).getResultIntent());
		assertEquals("wang@example.com", text(screen, R.id.email_address_tv));
		back();
		until(() -> "wang@example.com".equals(Preferences.getLogin(app).getEmail()));
	}

	/** An account registered with a code only sets a password, then changes it; each logs in after. */
	@Test
	public void setThenChangeThePassword() throws Exception {
		Store.Account account = AppDriver.newAccount("");
		AccountSecurityActivity screen = openSecurity(account);
		click(screen, R.id.pwd_layout);
		SetPasswordActivity set = AppDriver.next(screen);
		type(set, R.id.new_pwd_et, "first11");
		type(set, R.id.make_sure_new_pwd_et, "first11");
		click(set, R.id.right_tv);
		until(set::isFinishing);
		assertEquals("设置成功", toast());
		assertTrue(server.accounts.passwordIs(account, "first11"));

		back();
		until(() -> "1".equals(Preferences.getLogin(app).getPasswd()));
		click(screen, R.id.pwd_layout);
		ModifyPasswordActivity modify = AppDriver.next(screen);
		type(modify, R.id.orignal_pwd_et, "first11");
		type(modify, R.id.new_pwd_et, "second2");
		type(modify, R.id.make_sure_new_pwd_et, "second2");
		click(modify, R.id.right_tv);
		until(modify::isFinishing);
		assertEquals("密码修改成功", toast());
		assertTrue(server.accounts.passwordIs(account, "second2"));
	}

	/** Bind the device's WeChat user to the account, then unbind it. */
	@Test
	public void bindThenUnbindWeChat() throws Exception {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(wechat);
		Store.Account account = AppDriver.newAccount("secret1");
		AccountSecurityActivity screen = openSecurity(account);
		assertEquals("未绑定", text(screen, R.id.wei_xin_no_tv));
		WeiXinNumActivity bind = openWeChat(screen);
		assertEquals(app.getString(R.string.start_bind), text(bind, R.id.w_x_btn_tv));
		click(bind, R.id.w_x_btn_tv);
		WXEntryActivity entry = AppDriver.next(bind);
		assertTrue(entry.isFinishing());
		until(bind::isFinishing);
		assertEquals("绑定成功", toast());
		assertEquals("1", account.wechat);
		assertTrue(server.accounts.wechatUsers.containsValue(account));

		back();
		until(() -> "已绑定".equals(text(screen, R.id.wei_xin_no_tv)));
		WeiXinNumActivity unbind = openWeChat(screen);
		assertEquals("解除绑定", text(unbind, R.id.w_x_btn_tv));
		click(unbind, R.id.w_x_btn_tv);
		until(() -> "解除绑定成功!".equals(toast()));
		assertEquals(app.getString(R.string.start_bind), text(unbind, R.id.w_x_btn_tv));
		assertEquals("0", account.wechat);
		assertFalse(server.accounts.wechatUsers.containsValue(account));
	}

	/** A wrong old password and a wrong SMS code are refused with the server's word; nothing changes. */
	@Test
	public void aWrongOldPasswordAndAWrongCodeAreRefused() throws Exception {
		Store.Account account = AppDriver.newAccount("secret1");
		AccountSecurityActivity screen = openSecurity(account);
		click(screen, R.id.pwd_layout);
		ModifyPasswordActivity modify = AppDriver.next(screen);
		type(modify, R.id.orignal_pwd_et, "secret9");
		type(modify, R.id.new_pwd_et, "second2");
		type(modify, R.id.make_sure_new_pwd_et, "second2");
		click(modify, R.id.right_tv);
		until(() -> "原密码错误".equals(toast()));
		assertFalse(modify.isFinishing());
		assertTrue(server.accounts.passwordIs(account, "secret1"));

		String phone = AppDriver.newPhone();
		BindMobileWriteCodeActivity code = askCode(AppDriver.start(BindMobileWriteMobileActivity.class), phone);
		type(code, R.id.confirm_code_et, server.accounts.smsCode(phone).equals("000000") ? "111111" : "000000");
		click(code, R.id.submit_btn);
		until(() -> "验证码错误".equals(toast()));
		assertFalse(code.isFinishing());
		assertNull(server.store.account(phone));
	}

	/** Logs the account in, then Settings → account security, with the overview's first refresh handled. */
	private AccountSecurityActivity openSecurity(Store.Account account) throws Exception {
		AppDriver.loginAs(app, account);
		SettingActivity setting = AppDriver.start(SettingActivity.class);
		click(setting, R.id.protected_layout);
		security = Robolectric.buildActivity(AccountSecurityActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup();
		AccountSecurityActivity screen = security.get();
		until(() -> account.number.equals(text(screen, R.id.cang_jia_no_tv)));
		return screen;
	}

	/** The overview comes back to the front after the screen it opened closed. */
	private void back() {
		security.pause().stop().restart().start().resume();
	}

	/** Types the phone, confirms it in the dialog, and opens the code screen the code's answer starts. */
	private BindMobileWriteCodeActivity askCode(BindMobileWriteMobileActivity mobile, String phone)
			throws Exception {
		type(mobile, R.id.mobile_et, phone);
		click(mobile, R.id.right_tv);
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
		until(mobile::isFinishing);
		assertEquals("验证码已发送", toast());
		return AppDriver.next(mobile);
	}

	private static WeiXinNumActivity openWeChat(AccountSecurityActivity screen) throws Exception {
		click(screen, R.id.wei_xin_no_layout);
		WeiXinNumActivity weixin = AppDriver.next(screen);
		until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		return weixin;
	}
}

/*
 * Robolectric tests of the settings jobs reached from a logged-in user centre: message switches,
 * about, help and feedback, and privacy. Before each test a new account is created and logged in,
 * and the user centre is started. settings() taps the centre's right icon for the settings screen,
 * and each test uses next after a tap to get the screen it starts. Checks go both ways: screens
 * must show what the backend's Settings objects hold, and what screens send must land there, such
 * as the message set and the feedback list.
 */
package com.calberia.cangjiaquan.activity.setting;

import static com.calberia.cangjiaquan.AppDriver.click;
import static com.calberia.cangjiaquan.AppDriver.next;
import static com.calberia.cangjiaquan.AppDriver.toast;
import static com.calberia.cangjiaquan.AppDriver.type;
import static com.calberia.cangjiaquan.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.cangjiaquan.AppDriver;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.home.DialogActivity;
import com.calberia.cangjiaquan.activity.home.GuideActivity;
import com.calberia.cangjiaquan.activity.user.AboutActivity;
import com.calberia.cangjiaquan.activity.user.CommonWebActivity;
import com.calberia.cangjiaquan.activity.user.ContactCustomerServiceActivity;
import com.calberia.cangjiaquan.activity.user.FeedBackActivity;
import com.calberia.cangjiaquan.activity.user.HelpActivity;
import com.calberia.cangjiaquan.activity.user.NewMessageNotifactionActivity;
import com.calberia.cangjiaquan.activity.user.PrivateActivity;
import com.calberia.cangjiaquan.activity.user.SettingActivity;
import com.calberia.cangjiaquan.activity.user.SystemNotifactionListActivity;
import com.calberia.cangjiaquan.activity.user.UserCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.Settings;
import backend.Store;

/**
 * Jobs I1-I4: new-message settings, about, help and feedback, privacy; each from the user centre,
 * logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	/**
	 * Reset by logIn before every test, so each test starts from a new account and a fresh user
	 * centre.
	 */
	private BackendServer server;
	private Store.Account user;
	private UserCenterActivity center;

	@Before
	public void logIn() throws Exception {
		server = AppDriver.server();
		user = AppDriver.newAccount("secret1");
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), user);
		center = AppDriver.start(UserCenterActivity.class);
	}

	/**
	 * The centre's right_img opens the settings screen, which next returns.
	 */
	private SettingActivity settings() {
		click(center, R.id.right_img);
		return next(center);
	}

	@Test
	public void newMessageSwitchesShowAndSaveWhatTheServerHolds() throws Exception {
		// The server copy is changed before the screen opens. In these checks, "1" shows as an
		// unchecked switch.
		Settings.MessageSet held = server.settings.messageSet(user);
		held.sound = "1";
		SettingActivity setting = settings();
		click(setting, R.id.new_message_notify_layout);
		NewMessageNotifactionActivity screen = next(setting);
		CheckBox voice = (CheckBox) screen.findViewById(R.id.voice_toggle_btn);
		CheckBox vibrate = (CheckBox) screen.findViewById(R.id.vibrate_toggle_btn);
		// Voice loads unchecked from sound "1", while vibrate loads checked from the held shake
		// value.
		until(() -> !voice.isChecked());
		assertTrue(vibrate.isChecked());
		// the switch that changed sends both back at once
		until(() -> held.saves == 1);

		// Turning vibrate off is the second save and sends both values. sound stays "1" and shake
		// becomes "1".
		vibrate.performClick();
		until(() -> held.saves == 2);
		assertEquals("1", held.sound);
		assertEquals("1", held.shake);

		// Reopening reads the switches back from the server, so both must now be unchecked.
		click(setting, R.id.new_message_notify_layout);
		NewMessageNotifactionActivity again = next(setting);
		AppDriver.idle();
		assertFalse(((CheckBox) again.findViewById(R.id.voice_toggle_btn)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.vibrate_toggle_btn)).isChecked());
	}

	@Test
	public void aboutChecksTheVersionShowsTheGuideNoticesAndPage() throws Exception {
		// With the server at 1.2.1, the check reports up to date and starts nothing. At 1.3.0 it
		// opens a dialog naming that version and shows the new-version mark.
		server.settings.version.version = "1.2.1";
		SettingActivity setting = settings();
		click(setting, R.id.about_cang_jia_quan_layout);
		AboutActivity about = next(setting);
		click(about, R.id.check_new_version_layout);
		until(() -> "已经是最新版本".equals(toast()));
		assertNull(shadowOf(about).getNextStartedActivity());

		server.settings.version.version = "1.3.0";
		click(about, R.id.check_new_version_layout);
		until(() -> shadowOf(about).peekNextStartedActivity() != null);
		DialogActivity dialog = next(about);
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_message_tv)).getText().toString().contains("1.3.0"));
		assertEquals(View.VISIBLE, about.findViewById(R.id.new_version_tv).getVisibility());
		server.settings.version.version = "1.2.1";

		click(about, R.id.function_new_layout);
		GuideActivity guide = next(about);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// go_btn shows only on the last page, so the pager jumps to count - 1 first. Opened from
		// about, the guide finishes without starting Main.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		AppDriver.idle();
		click(guide, R.id.go_btn);
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());

		click(about, R.id.system_notification_layout);
		SystemNotifactionListActivity notices = next(about);
		// No system notices are held, so the list has no rows.
		assertEquals(0, ((ListView) notices.findViewById(R.id.list_view)).getAdapter().getCount());

		click(about, R.id.about_layout);
		CommonWebActivity page = next(about);
		WebView web = (WebView) page.findViewById(R.id.web_view);
		// The about page loads into the web view, and the shadow records the last URL loaded.
		assertEquals("http://app.example/about/index.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void feedbackIsKeptHelpShowsAndServiceIsDialled() throws Exception {
		click(center, R.id.help_feedback_layout);
		// The help-and-feedback screen is used only through its clicks, so it is typed as a plain
		// Activity.
		Activity help = next(center);
		click(help, R.id.feedback_layout);
		FeedBackActivity feedback = next(help);
		type(feedback, R.id.feedback_content_et, "拍卖页面很好用");
		type(feedback, R.id.tel_email_et, user.phone);
		click(feedback, R.id.right_tv);
		until(feedback::isFinishing);
		assertEquals("反馈成功", toast());
		// The newest feedback is the last entry in the backend's list, and it must carry the user,
		// the text and the contact typed.
		Settings.Feedback kept = server.settings.feedbacks.get(server.settings.feedbacks.size() - 1);
		assertEquals(user.userid, kept.userid);
		assertEquals("拍卖页面很好用", kept.content);
		assertEquals(user.phone, kept.contact);

		click(help, R.id.help_layout);
		assertTrue(next(help) instanceof HelpActivity);

		click(help, R.id.lian_xi_kefu_layout);
		ContactCustomerServiceActivity service = next(help);
		// Tapping the number starts a dial intent, not a call, with a tel: URI built from the
		// service_tel_num string.
		click(service, R.id.tel_num_tv);
		Intent dial = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + service.getString(R.string.service_tel_num), dial.getDataString());
	}

	@Test
	public void emptyFeedbackIsRefusedOnTheScreen() throws Exception {
		click(center, R.id.help_feedback_layout);
		Activity help = next(center);
		click(help, R.id.feedback_layout);
		FeedBackActivity feedback = next(help);
		// Feedback count before the attempt. An empty submission must leave it unchanged.
		int before = server.settings.feedbacks.size();
		click(feedback, R.id.right_tv);
		assertEquals("请输入意见反馈内容!", toast());
		// Idles so a late finish or save would show up. The screen must stay open with nothing
		// stored.
		AppDriver.idle();
		assertFalse(feedback.isFinishing());
		assertEquals(before, server.settings.feedbacks.size());
	}

	@Test
	public void privacySwitchesToggle() throws Exception {
		SettingActivity setting = settings();
		click(setting, R.id.private__layout);
		PrivateActivity privacy = next(setting);
		// Each of the three privacy switches must flip its own checked state when clicked. Only
		// the screen state is checked here, not the backend.
		for (int id : new int[] { R.id.make_friends_check_toggle_btn, R.id.set_black_name_toggle_btn,
				R.id.can_look_my_cang_pin_toggle_btn }) {
			CheckBox box = (CheckBox) privacy.findViewById(id);
			boolean was = box.isChecked();
			box.performClick();
			assertEquals(!was, box.isChecked());
		}
	}
}

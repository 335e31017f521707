package com.calberia.cangjiaquan.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.calberia.cangjiaquan.AppDriver;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.circle.SingleChatActivity;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.Store;

/**
 * A tapped push notification, delivered by the push stand-in to the app's receiver, opens Main
 * and then the one-to-one chat it names, or Main alone when it names none.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	@Test
	public void aChatPushOpensMainThenThatChat() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Store.Account me = AppDriver.newAccount("pw1");
		Store.Account friend = AppDriver.newAccount("pw2");
		AppDriver.loginAs(app, me);

		tap(Map.of("extra", "{\"type\":\"1\",\"nick\":\"老张\",\"from\":\"" + friend.phone + "\"}"));
		// started last is read first: the app was not running, so Main came before the chat
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(SingleChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(friend.phone, chat.getStringExtra("phone_extra"));
		SingleChatActivity screen = AppDriver.start(chat);
		assertEquals("老张", ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
	}

	@Test
	public void aPushNamingNoChatOpensMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		tap(Map.of("extra", "{\"type\":\"2\"}"));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
		tap(Map.of());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** The user taps the push's notification: the push stand-in hands it to the app's receiver. */
	private static void tap(Map<String, String> extra) throws InterruptedException {
		MiPushMessage message = new MiPushMessage();
		message.setContent("新消息");
		message.setExtra(extra);
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_NOTIFICATION_CLICKED)
				.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
		AppDriver.idle();
	}
}

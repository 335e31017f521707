package com.calberia.cangjiaquan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.calberia.cangjiaquan.AppDriver;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.utils.ChatUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import backend.Chat;
import backend.Store;
import calberia.cms.chat.TideChatManager;
import calberia.cms.tool.Constant;
import calberia.cms.view.ShowMessage;

/**
 * The chat connection on the real chat server (prosody, stubs/xmpp/start.sh): Main, started while logged in,
 * starts ChatService, whose ChatUtils.initChat logs the user in with phone and code; a message published
 * through the app's TideChatManager on a node the backend made reaches the app's subscriber and the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatConnectionTest {

	@Test
	public void loggedInAppConnectsAndHearsItsNode() throws Exception {
		BackendServer server = AppDriver.server();
		Store.Account account = AppDriver.newAccount("secret1");
		Context context = RuntimeEnvironment.getApplication();
		AppDriver.loginAs(context, account);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(ChatService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(ChatService.class, started).create().startCommand(0, 1);
		ChatUtils chat = ChatUtils.getInstance(context);
		AppDriver.until(chat::getInitResult);
		assertTrue(TideChatManager.getInstance().isInit());

		String node = "auction" + account.phone + System.currentTimeMillis();
		assertTrue(server.chat.createNode(node));
		List<JSONObject> heard = new CopyOnWriteArrayList<>();
		TideChatManager.getInstance().setCallBack(new ShowMessage() {
			@Override
			public void messageDeal(JSONObject msg, int type) {
				if (type == Constant.CANGJIAQUAN_MESSAGE_AUCTION) {
					heard.add(msg);
				}
			}

			@Override
			public void singleMessage(String content, String from) {
			}
		});
		TideChatManager.getInstance().subMessage(node);
		JSONObject message = new JSONObject().put("phone", account.phone).put("user", account.userid)
				.put("collection", "").put("auction", "1").put("body", "有人吗").put("brand", "");
		assertTrue(TideChatManager.getInstance().publishMessage(message, node));

		List<Chat.Published> kept = server.chat.published.get(node);
		AppDriver.until(() -> !heard.isEmpty() && !kept.isEmpty());
		assertEquals("有人吗", heard.get(0).getString("body"));
		assertEquals(account.userid, heard.get(0).getString("user"));
		assertEquals("有人吗", kept.get(0).fields.get("body"));
		assertEquals(account.phone, kept.get(0).from);
		chat.disconnect();
	}
}

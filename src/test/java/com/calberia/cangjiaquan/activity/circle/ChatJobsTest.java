/*
 * Runs one-to-one and circle chat end to end against a live XMPP server. The app side is
 * MainActivity with its ChatService started by hand from the intent MainActivity issues. Each
 * other user is an OtherPhone: a Smack connection logged in with that account. It sends or
 * publishes messages in the JSON or XML shape the app's own chat screens produce. Every OtherPhone
 * is kept in phones so the @After hook can close it together with the app's ChatUtils connection.
 * Messages arrive asynchronously, so screen state is polled with AppDriver.until.
 */
package com.calberia.cangjiaquan.activity.circle;

import static com.calberia.cangjiaquan.AppDriver.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.cangjiaquan.AppDriver;
import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.friends.FriendInfoActivity;
import com.calberia.cangjiaquan.activity.friends.FriendJobsTest;
import com.calberia.cangjiaquan.activity.home.MainActivity;
import com.calberia.cangjiaquan.entity.ChatEntity;
import com.calberia.cangjiaquan.entity.MessageList;
import com.calberia.cangjiaquan.fragment.CollectionFriendsFragment;
import com.calberia.cangjiaquan.fragment.FriendsMessageFragment;
import com.calberia.cangjiaquan.service.ChatService;
import com.calberia.cangjiaquan.utils.ChatUtils;
import com.calberia.cangjiaquan.view.MyTabWidget;
import com.google.gson.JsonParser;
import com.pulltorefresh.PullToRefreshListView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.SimplePayload;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import backend.Social;
import backend.Store;
import calberia.cms.chat.TideChatManager;
import calberia.cms.tool.Constant;
import calberia.cms.tool.Util;

/**
 * The friends' and circles' chat, on the real chat server (stubs/xmpp/start.sh): a one-to-one chat with a friend, who
 * is another device (a plain XMPP client here), and a circle's chat on the node made with the circle. The
 * histories and the message list are what the backend reads back from the chat server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * Every OtherPhone made through phone() is listed here so hangUp can disconnect it.
	 */
	private final List<OtherPhone> phones = new ArrayList<>();

	/**
	 * Without these disconnects, sessions would stay logged into the shared chat server into the
	 * next test.
	 */
	@After
	public void hangUp() {
		ChatUtils.getInstance(RuntimeEnvironment.getApplication()).disconnect();
		for (OtherPhone phone : phones) {
			phone.connection.disconnect();
		}
	}

	@Test
	public void iWriteToAFriendAndTheirAnswerComesBack() throws Exception {
		Store.Account me = AppDriver.newAccount("pw1");
		// Makes 老王 a friend of me, so the contacts page lists that name.
		Store.Account friend = AppDriver.newFriend(me, "老王");
		OtherPhone theirs = phone(friend);
		// The controller is kept, not just the activity, so the test can later pause and resume
		// main.
		ActivityController<MainActivity> front = connected(me);
		MainActivity main = front.get();

		View contacts = FriendJobsTest.contactsPage(main).getView();
		AppDriver.until(() -> FriendJobsTest.names(contacts).contains("老王"));
		// Row 0 is the only contact.
		FriendJobsTest.tapRow(contacts, 0);
		FriendInfoActivity profile = AppDriver.next(main);
		// Waits until more_layout is shown before tapping the chat entry on the profile.
		AppDriver.until(() -> profile.findViewById(R.id.more_layout).getVisibility() == View.VISIBLE);
		AppDriver.click(profile, R.id.chat_layout);
		SingleChatActivity chat = AppDriver.next(profile);
		AppDriver.type(chat, R.id.content_edit, "在吗");
		AppDriver.click(chat, R.id.send_btn);
		// OtherPhone records only the JSON "message" field, so the plain text is what arrives.
		AppDriver.until(() -> theirs.heard.contains("在吗"));
		chat.onBackPressed();
		profile.finish();
		// Closing the chat and profile and cycling main through pause and resume puts main back in
		// the foreground before the messages page is read.
		front.pause().resume();
		ListView messages = messagesPage(main);
		AppDriver.until(() -> rows(messages).getCount() == 1);
		MessageList.Message conversation = (MessageList.Message) rows(messages).getItem(0);
		assertEquals("老王", conversation.getName());
		assertEquals("在吗", conversation.getBody());
		// Count "0" since the only message so far is my own.
		assertEquals("0", conversation.getCount());

		theirs.write(me, "在的");
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification for the friend's reply, raised while no chat screen is open.
		AppDriver.until(() -> shadowOf(notifications).size() == 1);
		// Polls the Message read earlier, so the new body and unread count must reach that same
		// row object.
		AppDriver.until(() -> "在的".equals(conversation.getBody()) && "1".equals(conversation.getCount()));

		// Clicks position 1 while rows() read item 0. The click position is offset by one from the
		// adapter item, as with a header row above the conversations.
		messages.performItemClick(null, 1, 0);
		SingleChatActivity again = AppDriver.next(main);
		ListView said = ((PullToRefreshListView) again.findViewById(R.id.list_view)).getRefreshableView();
		// The reopened chat's history, read back from the server, holds both messages in order.
		AppDriver.until(() -> bodies(said).equals(List.of("在吗", "在的")));
		theirs.write(me, "好的");
		// A message sent while the chat is open is appended live after the history.
		AppDriver.until(() -> bodies(said).equals(List.of("在吗", "在的", "好的")));
		again.onBackPressed();

		// A fresh MainActivity, connected again, still shows the one conversation with its latest
		// body.
		ListView later = messagesPage(connected(me).get());
		AppDriver.until(() -> rows(later).getCount() == 1
				&& "好的".equals(((MessageList.Message) rows(later).getItem(0)).getBody()));
	}

	@Test
	public void aCircleChatsOnItsNode() throws Exception {
		BackendServer server = AppDriver.server();
		Store.Account me = AppDriver.newAccount("pw1");
		Store.Account member = AppDriver.newFriend(me, "阿丁");
		Social.Circle circle = server.social.createCircle(me, List.of(member.userid));
		// Creating the circle also creates its chat node; published is keyed by node, so the node
		// must exist before any phone publishes to it.
		assertTrue(server.chat.published.containsKey(circle.node));
		OtherPhone theirs = phone(member);

		MainActivity main = connected(me).get();
		View tab = CircleJobsTest.circleTab(main);
		LinearLayout mine = (LinearLayout) tab.findViewById(R.id.my_circle_container);
		// Waits for the one circle just created before clicking it.
		AppDriver.until(() -> mine.getChildCount() == 1);
		mine.getChildAt(0).performClick();
		// a send tapped before the history arrives subscribes to the node instead; the text stays
		ActivityController<CircleChatActivity> opened = Robolectric.buildActivity(CircleChatActivity.class,
				shadowOf(main).getNextStartedActivity()).create();
		// Only created, not started, so the chat's history has not been requested when send is
		// tapped.
		CircleChatActivity chat = opened.get();
		AppDriver.type(chat, R.id.content_edit, "大家好");
		AppDriver.click(chat, R.id.send_btn);
		// That early send made the chat screen the chat manager's callback.
		assertSame(chat, TideChatManager.getInstance().getCallBack());
		// Runs the rest of the lifecycle so the history loads.
		opened.start().postCreate(null).resume().visible();
		ListView said = ((PullToRefreshListView) chat.findViewById(R.id.list_view)).getRefreshableView();
		AppDriver.settle();

		// The second tap sends the text kept from the first.
		AppDriver.click(chat, R.id.send_btn);
		AppDriver.until(() -> bodies(said).equals(List.of("大家好")));
		// A successful send clears the edit box, unlike the early tap.
		assertEquals("", ((TextView) chat.findViewById(R.id.content_edit)).getText().toString());
		theirs.publish(circle, "你好");
		AppDriver.until(() -> bodies(said).equals(List.of("大家好", "你好")));

		// Logs in as the member and opens the same circle from its title, id and node extras. The
		// member sees both messages in order from the node.
		AppDriver.loginAs(RuntimeEnvironment.getApplication(), member);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CircleChatActivity.class)
				.putExtra("title_extra", circle.name).putExtra("id_extra", circle.id).putExtra("node_extra", circle.node);
		CircleChatActivity theirChat = AppDriver.start(open);
		ListView history = ((PullToRefreshListView) theirChat.findViewById(R.id.list_view)).getRefreshableView();
		AppDriver.until(() -> bodies(history).equals(List.of("大家好", "你好")));
	}

	/** Main, logged in as the account, with the chat service it starts connected. */
	private static ActivityController<MainActivity> connected(Store.Account account) throws Exception {
		// Login comes first so MainActivity and the service start as this account.
		Application app = RuntimeEnvironment.getApplication();
		AppDriver.loginAs(app, account);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity asks for ChatService but Robolectric does not run it. It is built from the
		// captured intent and given onStartCommand with flags 0 and start id 1.
		Intent service = shadowOf(main.get()).getNextStartedService();
		assertEquals(ChatService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(ChatService.class, service).create().startCommand(0, 1);
		// Waits until ChatUtils reports its connection set up, which later chat screens need.
		AppDriver.until(ChatUtils.getInstance(app)::getInitResult);
		return main;
	}

	/** Main's friends tab on its messages page: the list of conversations. */
	private static ListView messagesPage(MainActivity main) throws Exception {
		((MyTabWidget) main.findViewById(R.id.tab_widget)).getChildAt(4).performClick();
		// Lets the tab switch's fragment work finish so the friends fragment and its pager exist.
		AppDriver.idle();
		for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
			if (tab instanceof CollectionFriendsFragment) {
				((ViewPager) tab.getView().findViewById(R.id.view_pager)).setCurrentItem(0);
				AppDriver.idle();
				for (Fragment page : tab.getChildFragmentManager().getFragments()) {
					if (page instanceof FriendsMessageFragment) {
						return ((PullToRefreshListView) page.getView().findViewById(R.id.list_view)).getRefreshableView();
					}
				}
			}
		}
		// Reached when either fragment is missing, failing the test with a clear message.
		throw new AssertionError("no messages page");
	}

	/** The texts of a chat screen's messages, in order (time dividers left out). */
	private static List<String> bodies(ListView list) {
		List<String> bodies = new ArrayList<>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			ChatEntity entity = (ChatEntity) rows(list).getItem(i);
			// Time dividers have no received message and are skipped; every other row contributes
			// its body.
			if (entity.getReceiveMessage() != null) {
				bodies.add(entity.getReceiveMessage().getBody());
			}
		}
		return bodies;
	}

	private OtherPhone phone(Store.Account account) throws Exception {
		// Registered in phones so hangUp disconnects it.
		OtherPhone phone = new OtherPhone(account);
		phones.add(phone);
		return phone;
	}

	/** The other user's own device: their XMPP account on the chat server, as their app would use it. */
	private static class OtherPhone {
		final Store.Account account;
		final XMPPTCPConnection connection;
		final List<String> heard = new CopyOnWriteArrayList<>();

		OtherPhone(Store.Account account) throws Exception {
			this.account = account;
			// Uses the app's own Util host, port and service name with TLS required, so it reaches
			// the same server as the app.
			connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
					.setServiceName(Util.getXMPPServiceName()).setHost(Util.getXMPPServer()).setPort(Util.getXMPPPort())
					.setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
			connection.connect();
			// Logs in with the account's phone and code, under resource "phone".
			connection.login(account.phone, account.code, "phone");
			// Each chat the connection creates, incoming or local, gets a listener. The listener
			// parses the body as JSON and records its "message" text; a body that is not such JSON
			// throws inside the listener.
			ChatManager.getInstanceFor(connection).addChatListener((chat, local) -> chat.addMessageListener(
					(c, message) -> heard.add(JsonParser.parseString(message.getBody()).getAsJsonObject().get("message").getAsString())));
		}

		PubSubManager pubsub() {
			// The pubsub service sits at "pubsub." plus the chat service name.
			return new PubSubManager(connection, "pubsub." + Util.getXMPPServiceName());
		}

		/** A one-to-one message as SingleChatActivity sends one. */
		void write(Store.Account to, String text) throws Exception {
			// Same fields as the app's one-to-one messages; the timestamp is whole seconds as a
			// string.
			JSONObject json = new JSONObject().put("id", account.userid).put("avatar", account.photo)
					.put("message", text).put("nick", account.nick).put("timestamp", System.currentTimeMillis() / 1000 + "");
			// Addresses the recipient as phone@service, the form the app logs in under.
			ChatManager.getInstanceFor(connection).createChat(to.phone + "@" + Util.getXMPPServiceName()).sendMessage(json.toString());
		}

		/** A circle message as CircleChatActivity publishes one. */
		void publish(Social.Circle circle, String text) throws Exception {
			// Unlike write, the timestamp here is in milliseconds. The text goes straight into the
			// body element.
			String xml = "<circle xmlns='" + Constant.CANGJIAQUAN_NAMESPACE_CIRCLE + "' from='" + account.nick + "'><user>"
					+ account.userid + "</user><body>" + text + "</body><circle>" + circle.id + "</circle><avatar></avatar>"
					+ "<timestamp>" + System.currentTimeMillis() + "</timestamp></circle>";
			// Publishes to the circle's node, where the app's circle screen reads both live
			// messages and history.
			LeafNode node = pubsub().getNode(circle.node);
			node.publish(new PayloadItem<>(new SimplePayload("circle", Constant.CANGJIAQUAN_NAMESPACE_CIRCLE, xml)));
		}
	}
}

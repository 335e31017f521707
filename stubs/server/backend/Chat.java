/*
 * Part of the stand-in for the app's backend (see BackendServer): its XMPP side, on the chat server that
 * stubs/xmpp/start.sh starts (prosody, where calberia/cms/tool/config.properties points the app). Logged in as
 * the server's admin (the password start.sh keeps in target/xmpp/admin.password), with Smack 4.1.9 as the app
 * uses it, it makes what the real backend made: each user's XMPP account (user = phone, password = the code
 * the login answer carries, as ChatUtils logs in) and the open pubsub nodes the app subscribes to (an auction's
 * jid, a circle's node). It subscribes to every node it makes and keeps each item published there, in order,
 * for the endpoints that answer from them. The connection opens on first use.
 */
package backend;

import calberia.cms.tool.Util;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.pubsub.AccessModel;
import org.jivesoftware.smackx.pubsub.ConfigureForm;
import org.jivesoftware.smackx.pubsub.Item;
import org.jivesoftware.smackx.pubsub.ItemPublishEvent;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.PublishModel;
import org.jivesoftware.smackx.pubsub.SimplePayload;
import org.jivesoftware.smackx.pubsub.listener.ItemEventListener;
import org.jivesoftware.smackx.xdata.packet.DataForm;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import javax.xml.parsers.DocumentBuilderFactory;

public class Chat {

	/** The admin account start.sh registers; prosody's config names it in admins. */
	static final String ADMIN = "admin";
	static final String ADMIN_PASSWORD_FILE = "target/xmpp/admin.password";

	/** One item published on a node: its payload's root element, its from attribute and its children's text. */
	public static class Published {
		/** The payload's root element: message, prices, collections, robot, circle or single. */
		public String element;
		public String namespace;
		public String from;
		/** Each child element's text by its name (user, body, price, auction, timestamp, ...), in order. */
		public final Map<String, String> fields = new LinkedHashMap<>();
		public String xml;
	}

	/** Every item published on each node this server made, in the order they arrived. */
	public final Map<String, List<Published>> published = new ConcurrentHashMap<>();

	/** Told of each item as it is kept: the node, then the item (on Smack's thread). */
	private final List<BiConsumer<String, Published>> listeners = new CopyOnWriteArrayList<>();
	private AbstractXMPPConnection admin;
	private PubSubManager pubsub;

	Chat(BackendServer server) {
	}

	/** Creates the account's XMPP account in band; false (and a log line) when the chat server can't. */
	public boolean accountCreated(Store.Account account) {
		AbstractXMPPConnection connection = new XMPPTCPConnection(configuration());
		try {
			connection.connect();
			AccountManager.getInstance(connection).createAccount(account.phone, account.code);
			System.out.println("backend: chat: account " + account.phone + "@" + Util.getXMPPServiceName());
			return true;
		} catch (Exception e) {
			System.out.println("backend: chat: no XMPP account for " + account.phone + " (is stubs/xmpp/start.sh run?): " + e);
			return false;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Creates the pubsub node configured as TideChatManager.createNode configures one (open access, open
	 * publish), subscribes the admin to it and keeps what is published there in published.get(node). A node
	 * made before in this run is left as it is.
	 */
	public synchronized boolean createNode(String node) {
		if (published.containsKey(node)) {
			return true;
		}
		try {
			LeafNode leaf;
			try {
				leaf = pubsub().createNode(node);
			} catch (XMPPException.XMPPErrorException e) {
				if (e.getXMPPError().getCondition() != XMPPError.Condition.conflict) {
					throw e;
				}
				// Left by an earlier run of the replacement (prosody keeps its nodes): configured anew below.
				leaf = pubsub.getNode(node);
			}
			ConfigureForm f = new ConfigureForm(DataForm.Type.submit);
			f.setPersistentItems(false);
			f.setDeliverPayloads(true);
			f.setAccessModel(AccessModel.open);
			f.setPublishModel(PublishModel.open);
			f.setSubscribe(true);
			leaf.sendConfigurationForm(f);
			final List<Published> items = new CopyOnWriteArrayList<>();
			published.put(node, items);
			leaf.addItemEventListener(new ItemEventListener<Item>() {
				@Override
				public void handlePublishedItems(ItemPublishEvent<Item> event) {
					for (Item item : event.getItems()) {
						if (item instanceof PayloadItem) {
							Published published = parse(((PayloadItem<?>) item).getPayload().toXML().toString());
							items.add(published);
							for (BiConsumer<String, Published> listener : listeners) {
								listener.accept(node, published);
							}
						}
					}
				}
			});
			leaf.subscribe(admin.getUser());
			System.out.println("backend: chat: node " + node);
			return true;
		} catch (Exception e) {
			System.out.println("backend: chat: no node " + node + " (is stubs/xmpp/start.sh run?): " + e);
			return false;
		}
	}

	/** Tells the listener of every item kept from now on, on any node this server made. */
	public void whenPublished(BiConsumer<String, Published> listener) {
		listeners.add(listener);
	}

	/** Publishes the payload on the node as the admin; false (and a log line) when the chat server can't. */
	public boolean publish(String node, String element, String namespace, String xml) {
		try {
			((LeafNode) pubsub().getNode(node)).publish(new PayloadItem<>(new SimplePayload(element, namespace, xml)));
			return true;
		} catch (Exception e) {
			System.out.println("backend: chat: can't publish on " + node + ": " + e);
			return false;
		}
	}

	private synchronized PubSubManager pubsub() throws Exception {
		if (admin == null || !admin.isAuthenticated()) {
			String password = new String(Files.readAllBytes(Paths.get(ADMIN_PASSWORD_FILE)), StandardCharsets.UTF_8);
			admin = new XMPPTCPConnection(configuration());
			admin.connect();
			admin.login(ADMIN, password.trim(), "backend");
			pubsub = new PubSubManager(admin, "pubsub." + Util.getXMPPServiceName());
		}
		return pubsub;
	}

	/** The app's own settings: Connection.login's, from calberia/cms/tool/config.properties. */
	private static XMPPTCPConnectionConfiguration configuration() {
		return XMPPTCPConnectionConfiguration.builder().setServiceName(Util.getXMPPServiceName())
				.setHost(Util.getXMPPServer()).setPort(Util.getXMPPPort())
				.setSecurityMode(ConnectionConfiguration.SecurityMode.required).setSendPresence(true).build();
	}

	private static Published parse(String xml) {
		Published item = new Published();
		item.xml = xml;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			item.element = root.getLocalName();
			item.namespace = root.getNamespaceURI();
			item.from = root.getAttribute("from");
			for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child instanceof Element) {
					item.fields.put(child.getLocalName(), child.getTextContent());
				}
			}
		} catch (Exception e) {
			System.out.println("backend: chat: unreadable item " + xml + ": " + e);
		}
		return item;
	}
}

/*
 * Wraps an XMPP TCP connection and its pubsub manager for publishing and receiving node messages.
 * init reads server settings through Util, logs in once, then builds the PubSubManager that the
 * other methods use. sendMessage publishes a payload to a leaf node. receiveMessage registers a
 * listener that passes each published item to ReceiveMessageService along with a ShowMessage, then
 * subscribes the logged-in user. Both need a prior init that returned true, because manager stays
 * null until then.
 */
package calberia.cms.tool;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.pubsub.ItemPublishEvent;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.SimplePayload;
import org.jivesoftware.smackx.pubsub.listener.ItemEventListener;

import calberia.cms.chat.ReceiveMessageService;
import calberia.cms.view.ShowMessage;

public class Connection {
	private AbstractXMPPConnection connection;
	/**
	 * Set only after a successful login, so later init calls skip logging in.
	 */
	private boolean isInitialized;
	private PubSubManager manager;
	private String servicename = "";
	private String serverip = "";
	/**
	 * This default is overwritten by the configured port when init runs.
	 */
	private int port = 5222;

	/**
	 * Reloads server address, port and service name on every call, but logs in and creates the pubsub
	 * manager only while isInitialized is false.
	 */
	public boolean init(String jid, String passwd) throws KeyManagementException, NoSuchAlgorithmException,
			InterruptedException {
		// Stays true when already initialized, so repeated calls report success without
		// reconnecting.
		boolean status = true;
		serverip = Util.getXMPPServer();
		port = Util.getXMPPPort();
		servicename = Util.getXMPPServiceName();
		if (!isInitialized) {
			status = login(jid, passwd, servicename, serverip, port);
			if (status) {
				// The pubsub service address is the service name with a prefix, e.g. service
				// "chat" gives "pubsub.chat".
				manager = new PubSubManager(connection, ("pubsub." + getServiceName()));
				isInitialized = true;
				Thread.sleep(1000);
			}
		}

		return status;
	}

	public boolean login(String jid, String passwd, String servicename, String serverip, int port)
			throws NoSuchAlgorithmException, KeyManagementException {
		boolean status = true;

		// With security mode required, the connection fails instead of continuing without TLS.
		XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder()
				.setServiceName(servicename).setHost(serverip).setPort(port)
				.setSecurityMode(ConnectionConfiguration.SecurityMode.required).setSendPresence(true);

		XMPPTCPConnectionConfiguration config = builder.build();
		this.connection = new XMPPTCPConnection(config);
		try {
			this.connection.connect();
			// The resource is the current millisecond count as text, e.g. 1234567890123 becomes
			// "1234567890123", so each login uses a different resource.
			this.connection.login(jid, passwd, System.currentTimeMillis() + "");

			// Automatic reconnection is enabled only after connect and login both succeed.
			ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(connection);

			reconnectionManager.enableAutomaticReconnection();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in connect or login closes an open socket and reports false, while the
			// field still refers to the failed connection.
			if (this.connection.isConnected()) {
				this.connection.disconnect();
			}
			status = false;
		}
		return status;
	}

	public boolean sendMessage(String node, SimplePayload payload) {
		boolean result = true;
		try {
			// The cast requires a leaf node; a missing or non-leaf node throws, which is caught
			// and turns into false.
			LeafNode myNode = (LeafNode) manager.getNode(node);
			PayloadItem<SimplePayload> item = new PayloadItem<SimplePayload>(payload);
			myNode.publish(item);

		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	public void receiveMessage(final String node,final ShowMessage showMessage)
			throws SmackException.NoResponseException, XMPPException.XMPPErrorException, SmackException.NotConnectedException{
		System.out.println(334);
		final ReceiveMessageService message = new ReceiveMessageService();
		// Unlike sendMessage, errors from getNode reach the caller here.
		final LeafNode myNode = (LeafNode) manager.getNode(node);
		myNode.addItemEventListener(new ItemEventListener<PayloadItem>() {
			@Override
			public void handlePublishedItems(ItemPublishEvent evt) {
				// One event can carry several items, and each one is handled in order.
				for (Object obj : evt.getItems()) {
					PayloadItem item = (PayloadItem) obj;
					 message.MessageDeal(item,showMessage);
				}
			}
		});
		try {
			// A failed subscription is only printed, and the listener stays attached to the node.
			myNode.subscribe(connection.getUser());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AbstractXMPPConnection getConnection() {
		return connection;
	}

	public String getServiceName() {
		return servicename;
	}

	public PubSubManager getPubSubManager() {
		return manager;
	}
}

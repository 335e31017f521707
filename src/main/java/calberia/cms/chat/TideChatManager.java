/*
 * Wraps one Connection to an XMPP server. It builds namespaced XML payloads for bids, auction
 * messages, collections, robot notices, single and circle messages, and publishes them to a named
 * service through con.sendMessage. It also creates, looks up and deletes publish-subscribe nodes,
 * runs direct one-to-one chats and checks presence. init, or the two-argument constructor, must
 * run before the other methods, because they use con. setCallBack must run before subMessage,
 * since subMessage passes the current callback on to the Connection.
 */
package calberia.cms.chat;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smackx.pubsub.AccessModel;
import org.jivesoftware.smackx.pubsub.ConfigureForm;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.PublishModel;
import org.jivesoftware.smackx.pubsub.SimplePayload;
import org.jivesoftware.smackx.xdata.packet.DataForm;
import org.json.JSONObject;

import calberia.cms.tool.Connection;
import calberia.cms.tool.Constant;
import calberia.cms.view.ShowMessage;

public class TideChatManager {
	/**
	 * The static block fills this through the private constructor, so getInstance returns an
	 * instance whose con is null until init is called on it.
	 */
	private static TideChatManager chatManager = null;
	private boolean isInit = false;
	private SingleChatListener singleChatListener;
	private Connection con;
	private ShowMessage callback;
	
	static {  
		if (chatManager == null){
			chatManager = new TideChatManager();
		}
    }  
    
    private TideChatManager(){}
    /**
     * This builds a separate, non-shared instance; if connecting throws, the trace is printed and
     * isInit stays false.
     */
    public TideChatManager(String user,String passwd){
    	try {
			con = new Connection();
			isInit = con.init(user,passwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	public static synchronized TideChatManager getInstance(){
		return chatManager;
    }
	
	/**
	 * Each call replaces con with a fresh Connection and returns whether its init succeeded.
	 */
	public boolean init(String username,String passwd) throws Exception{
		con = new Connection();
		isInit = con.init(username, passwd);
		return isInit;
	}
	
	/**
	 * Publishes a price payload. param.get throws for a missing phone, user, collection, auction,
	 * price or brand, so the method then returns false; nick, avatar, anonymity and maxprice are
	 * optional.
	 */
	public boolean bid(JSONObject param,String service){
		boolean status = false;
		try{
			int anonymity = param.optInt("anonymity");
			String avatar = param.optString("avatar");
			// A bid with a brand but an empty nick is forced anonymous, for example brand "X" with
			// nick "" gives anonymity 1 and the shared placeholder avatar.
			if(!"".equals(param.optString("brand")) && "".equals(param.optString("nick"))){
				anonymity = 1;
				avatar = "http://app.auction.example/avatar/anonymity.png";
			}
			// Every text value goes through escapeXml, so characters such as < or ' cannot break
			// the element or the single-quoted from attribute; the timestamp is the sender's clock
			// in milliseconds.
			String con_bid = "<prices xmlns='"+ Constant.CANGJIAQUAN_NAMESPACE_PRICE + "' from='" + escapeXml(param.get("phone")) + "' >" + 
					"<user>"+escapeXml(param.get("user"))+"</user>" + "<collection>" + escapeXml(param.get("collection")) + "</collection>" +
					"<auction>" + escapeXml(param.get("auction")) + "</auction>" + 
					"<price>" + escapeXml(param.get("price")) + "</price>" + 
					"<avatar>" + escapeXml(avatar) + "</avatar>" +
					"<brand>" + escapeXml(param.get("brand")) + "</brand>" +
					"<nick>" + escapeXml(param.optString("nick")) + "</nick>" +
					"<anonymity>" + anonymity + "</anonymity>" +
					"<maxprice>" + param.optInt("maxprice") + "</maxprice>" + 
					"<timestamp>" + System.currentTimeMillis() + "</timestamp>"+"</prices>";
			SimplePayload pload = new SimplePayload("price",Constant.CANGJIAQUAN_NAMESPACE_PRICE,con_bid); 
			// The result is whatever sendMessage reports; any exception leaves it false.
			status = con.sendMessage(service,pload);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * Builds the same shape as bid under the auction namespace, with a body instead of price and
	 * maxprice; ReceiveMessageService maps it to CANGJIAQUAN_MESSAGE_AUCTION.
	 */
	public boolean publishMessage(JSONObject param,String service) {
		boolean result = false;
		try {
			int anonymity = param.optInt("anonymity");
			String avatar = param.optString("avatar");
			if(!"".equals(param.optString("brand")) && "".equals(param.optString("nick"))){
				anonymity = 1;
				avatar = "http://app.auction.example/avatar/anonymity.png";
			}
			String xml = "<message xmlns='"+Constant.CANGJIAQUAN_NAMESAPCE_AUCTION + "' from='" + escapeXml(param.get("phone")) + "' >" + 
				"<user>"+ escapeXml(param.get("user")) + "</user>" + "<collection>" + escapeXml(param.get("collection")) + "</collection>" +
				"<auction>" + escapeXml(param.get("auction")) + "</auction>" + "<body>" + escapeXml(param.get("body")) + "</body>" + 
				"<avatar>" + escapeXml(avatar) + "</avatar>" +
				"<brand>" + escapeXml(param.get("brand")) + "</brand>" + 
				"<nick>" + escapeXml(param.optString("nick")) + "</nick>" +
				"<anonymity>" + anonymity + "</anonymity>" +
				"<timestamp>" + System.currentTimeMillis() + "</timestamp>"+"</message>";
			SimplePayload pload = new SimplePayload("message",Constant.CANGJIAQUAN_NAMESAPCE_AUCTION,xml); 
			result = con.sendMessage(service,pload);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean publishCollection(JSONObject param,String service){
		boolean result = false;
		try {
			// getInt throws when type is missing or not numeric, which aborts the publish and
			// returns false.
			int type = param.getInt("type");
			String xml = "<collections xmlns='"+Constant.CANGJIAQUAN_NAMESPACE_COLLECTION+"' from='" + escapeXml(param.get("phone")) + "' >"  +
					"<photo>" + escapeXml(param.get("photo")) + "</photo>" + 
					"<user>" + escapeXml(param.get("user")) + "</user>" +
					"<collection>" + escapeXml(param.get("collection"))+"</collection>" + 
					"<auction>"+ escapeXml(param.get("auction")) +"</auction>"	+		
					"<title>" + escapeXml(param.get("title")) + "</title>" + 
					"<start>"+ escapeXml(param.get("start"))+"</start>" + 
					"<summary>"+escapeXml(param.get("summary"))+"</summary>" +
					"<type>" + param.getInt("type") + "</type>" +
					"<brand/>" +
					"<avatar/>" + 
					"<timestamp>"+System.currentTimeMillis()+"</timestamp>";
					// trade_price is written only for CANGJIAQUAN_COLLECTION_4; optInt gives 0
					// when the key is absent.
					if(type == Constant.CANGJIAQUAN_COLLECTION_4)
					{
						xml += "<trade_price>" + param.optInt("trade_price") + "</trade_price>";
					}
					// The closing tag is added after the optional element so that element stays
					// inside the root.
					xml+="</collections>";
			SimplePayload pload = new SimplePayload("collections",Constant.CANGJIAQUAN_NAMESPACE_COLLECTION,xml);
			result= con.sendMessage(service,pload);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean publishRobotMessage(JSONObject param,String service){
		boolean result = false;
		try {
			// The sender is the fixed robot name with user -1 and empty brand and avatar, so only
			// auction and body are read from param.
			String xml = "<robot xmlns='"+ Constant.CANGJIAQUAN_NAMESPACE_ROBOT + "' from='" + Constant.CANGJIAQUAN_ROBOT_NAME + "' >" + 
				"<user>"+-1+"</user>" + "<auction>" + escapeXml(param.get("auction")) + "</auction>" + "<body>" + escapeXml(param.get("body")) + "</body>" + 
				"<brand>" + "</brand>" +
				"<avatar>" + "</avatar>" + "<timestamp>" + System.currentTimeMillis() + "</timestamp>"+"</robot>";
				SimplePayload pload = new SimplePayload("robot",Constant.CANGJIAQUAN_NAMESPACE_ROBOT,xml); 
			result = con.sendMessage(service,pload);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean SingleChat(JSONObject param,String service){
		boolean result = false;
		try {
			// Publishes a single-chat payload through the node service; phone, user, body and
			// avatar are required.
			String xml = "<single xmlns='" + Constant.CANGJIAQUAN_NAMESPACE_SINGLE + "'"+ " from='" + escapeXml(param.get("phone")) + "' >" +
					"<user>" + escapeXml(param.get("user")) + "</user>" + "<body>"+ escapeXml(param.get("body")) +"</body>" +
					"<avatar>" + escapeXml(param.get("avatar")) + "</avatar>" + "<timestamp>" + System.currentTimeMillis() + "</timestamp>"+"</single>";
			System.out.println(xml);
			SimplePayload pload = new SimplePayload("single",Constant.CANGJIAQUAN_NAMESPACE_SINGLE,xml);
			result = con.sendMessage(service,pload);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean CircleChat(JSONObject param,String service){
		boolean result = false;
		try {
			// The circle id is written as a nested circle element, while the receiving side reads
			// only body and user for this namespace.
			String xml = "<circle xmlns='" + Constant.CANGJIAQUAN_NAMESPACE_CIRCLE + "'" + " from='" + escapeXml(param.get("phone")) + "' >" +
					"<user>" + escapeXml(param.get("user")) + "</user>" + "<body>"+ escapeXml(param.get("body")) +"</body>" + "<circle>" + escapeXml(param.get("circle_id")) + "</circle>" +
					"<avatar>" + escapeXml(param.get("avatar")) + "</avatar>" + "<timestamp>" + System.currentTimeMillis() + "</timestamp>"+"</circle>";
			SimplePayload pload = new SimplePayload("circle",Constant.CANGJIAQUAN_NAMESPACE_CIRCLE,xml);
			result = con.sendMessage(service,pload);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean hasNode(String node){
		boolean result = false;
		PubSubManager manager = con.getPubSubManager();
		try {
			// Any failure, including a node-not-found error or a node that is not a LeafNode, is
			// reported as false.
			LeafNode myNode = (LeafNode) manager.getNode(node);
			if(myNode != null){
				result = true;
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	public LeafNode createNode(String node){
		LeafNode myNode = null;
		PubSubManager manager = con.getPubSubManager();
		try {
			// The node is configured right after creation: non-persistent items, payload delivery,
			// open access and publishing, and subscription allowed. If configuration fails, the
			// created but unconfigured node is still returned; if creation fails, null is
			// returned.
			myNode = manager.createNode(node);
			ConfigureForm f = new ConfigureForm(DataForm.Type.submit);
            f.setPersistentItems(false);
            f.setDeliverPayloads(true);
            f.setAccessModel(AccessModel.open);
            f.setPublishModel(PublishModel.open);
            f.setSubscribe(true);
            myNode.sendConfigurationForm(f);
		} catch (SmackException.NoResponseException e) {
			e.printStackTrace();
		} catch (XMPPException.XMPPErrorException e) {
			e.printStackTrace();
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
		return myNode;
	}
	
	public LeafNode getNode(String node){
		LeafNode myNode = null;
		PubSubManager manager = con.getPubSubManager();
		try {
			// Returns null on the three listed failures; a node of another kind makes the cast
			// throw out of the method.
			myNode = (LeafNode) manager.getNode(node);
		} catch (SmackException.NoResponseException e) {
			e.printStackTrace();
		} catch (XMPPException.XMPPErrorException e) {
			e.printStackTrace();
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
		return myNode;
	}
	
	
	public void subMessage(String service) throws SmackException.NoResponseException, XMPPException.XMPPErrorException, SmackException.NotConnectedException{
		// The callback reference is passed as it stands now, so a later setCallBack does not
		// change what this subscription delivers to.
		con.receiveMessage(service,getCallBack());
	}
	
	//发送单聊信息
	public boolean SingleChat(String receipientJId,String message){
		// The recipient is a local part joined to the connection's service name. message must be
		// JSON object text; it is sent with a timestamp added, for example {"a":1} becomes
		// {"a":1,"timestamp":<ms>}. The method returns false with no connection or when the text
		// is not valid JSON.
		boolean result = false;
		AbstractXMPPConnection connection = con.getConnection();
		if(connection != null){
			Roster.getInstanceFor(connection);
			ChatManager chatmanager = ChatManager.getInstanceFor(connection);
			Chat newChat = chatmanager.createChat(receipientJId + "@" + connection.getServiceName(), new ChatMessageListener() {
				
				@Override
				public void processMessage(Chat chat, Message message) {
					message.getBody();
				}
			});
			try {
				JSONObject content = new JSONObject(message);
				content.put("timestamp", System.currentTimeMillis());
				newChat.sendMessage(content.toString());
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	public void addChatListenter(String classes,String method){
		// Each call registers a new listener, but the field keeps only the latest one, which is
		// the one closeConnection removes.
		AbstractXMPPConnection xmppconn = con.getConnection();
		if(xmppconn != null){
			ChatManager chatmanager = ChatManager.getInstanceFor(xmppconn);
			singleChatListener = new SingleChatListener(classes,method);
			chatmanager.addChatListener(singleChatListener);
		}
	}
	
	public boolean deleteNode(String node){
		// Returns true unless deleteNode throws.
		boolean result = true;
		PubSubManager manager = con.getPubSubManager();
		try {
			manager.deleteNode(node);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean isPresence(){
		return true;
	}

	
	//是否在线
	public boolean isPresence(String jid){
		// Presence is looked up for the local part at a fixed chat domain. A disconnected
		// connection or any type other than available gives false.
		boolean online = false;
		AbstractXMPPConnection connection = con.getConnection();
		if(connection.isConnected()){
			Roster roster = Roster.getInstanceFor(connection);
			Presence presence = roster.getPresence(jid + "@chat.example");
			if(presence.getType() == Presence.Type.available){
				online = true;
			}
		}
		return online;
	}
	
	public void closeConnection(){
		AbstractXMPPConnection conn = con.getConnection();
		// Disconnects and removes the chat listener only when still connected.
		if(conn.isConnected()){
			conn.disconnect();
			ChatManager.getInstanceFor(conn).removeChatListener(singleChatListener);
		}
	}
	
	public void setCallBack(ShowMessage showmsg){
		callback = showmsg;
	}
	
	public ShowMessage getCallBack(){
		return callback;
	}
	
	public boolean isInit(){
		// This reports the live connection state rather than the stored isInit flag, and is false
		// when no Connection exists.
		return (con != null && con.getConnection().isConnected());
	}
	
	private static String escapeXml(Object value){
		// String.valueOf turns null into the text "null". The loop replaces the five XML special
		// characters, for example a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;.
		String text = String.valueOf(value);
		StringBuilder out = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			switch(c){
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	
}

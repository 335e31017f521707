/*
 * Turns a received publish-subscribe payload item into a JSON object plus a numeric message type,
 * and hands both to the ShowMessage callback. The payload is parsed as XML. Fields common to every
 * kind of message (sender, avatar, nick, user, anonymity, timestamp) are filled first. The
 * payload's namespace then picks which extra elements are read and which type code is reported. If
 * XML parsing or a JSON put fails, the stack trace is printed and the callback is not called.
 */
package calberia.cms.chat;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.json.JSONException;
import org.json.JSONObject;

import calberia.cms.tool.Constant;
import calberia.cms.view.ReceiveMessage;
import calberia.cms.view.ShowMessage;

public class ReceiveMessageService implements ReceiveMessage{

	@Override
	public void MessageDeal(PayloadItem item,ShowMessage callback) {
		try {
			// The type stays 1 when the namespace matches none of the six branches; the callback
			// still receives the common fields.
			int type = 1;
			String nameSpace = item.getPayload().getNamespace();
			// The payload is serialized back to XML and re-parsed with dom4j so children can be
			// read by element name; the root is the payload's own element, such as prices or
			// message.
			Document doc = DocumentHelper.parseText(item.getPayload().toXML().toString()); 
			Element root = doc.getRootElement();
			String phone = root.attributeValue("from");
			String avatar = (root.elementText("avatar") == null) ? "": root.elementText("avatar");
			String user = (root.elementText("user") == null) ? "" : root.elementText("user");
			String nick = (root.elementText("nick") == null) ? "" : root.elementText("nick");
			String brand = (root.elementText("brand") == null) ? "" : root.elementText("brand");
			// A missing anonymity element defaults to "0", so the sender is then treated as not
			// anonymous.
			String str_anonymity = (root.elementText("anonymity") == null) ? "0" : root.elementText("anonymity");
			int anonymity = Integer.parseInt(str_anonymity);
			JSONObject param = new JSONObject();
			// anonymous senders get the shared placeholder avatar
			if ( anonymity == 0 ){
				param.put("avatar", avatar);
				// For non-anonymous senders brand is replaced by nick, so the auction and price
				// branches send the nick as brand; the collection and robot branches re-read brand
				// from the XML instead.
				brand = nick;
			}else{
				param.put("avatar", "http://app.auction.example/avatar/anonymity.png");
			}
			param.put("nick", nick);
			param.put("from", phone);
			// A missing timestamp yields null, and org.json's put with a null value removes the
			// key, so the field is simply absent.
			param.put("timestamp", root.elementText("timestamp"));
			param.put("user", user);
			param.put("anonymity", anonymity);
			if(nameSpace.equals(Constant.CANGJIAQUAN_NAMESAPCE_AUCTION)){
				String body = root.elementText("body");
				param.put("body", body);
				param.put("brand", brand);
				type = Constant.CANGJIAQUAN_MESSAGE_AUCTION;
			}else if(nameSpace.equals(Constant.CANGJIAQUAN_NAMESPACE_PRICE)){
				int price = Integer.parseInt(root.elementText("price"));
				int auction = Integer.parseInt(root.elementText("auction"));
				// An empty collection element is read as 0 rather than passed to parseInt.
				String str_collection = (root.elementText("collection").equals("")) ? "0" : root.elementText("collection"); 
				int collection = Integer.parseInt(str_collection);
				// A missing maxprice element becomes 0, so older price payloads still parse.
				int max_price = (root.elementText("maxprice") == null ) ? 0 : Integer.parseInt(root.elementText("maxprice"));
				param.put("auction", auction);
				param.put("collection", collection);
				param.put("price", price);
				param.put("maxprice", max_price);
				param.put("brand", brand);
				// This replaces the defaulted user placed earlier with the raw element text.
				param.put("user", root.elementText("user"));
				type = Constant.CANGJIAQUAN_MESSAGE_PRICE;
			}else if(nameSpace.equals(Constant.CANGJIAQUAN_NAMESPACE_COLLECTION)){
				String photo = root.elementText("photo");
				brand = (root.elementText("brand") == null ) ? "" : root.elementText("brand");
				// An empty start element is read as 0.
				int start = (root.elementText("start").equals("")) ? 0 : Integer.parseInt(root.elementText("start"));
				String title = root.elementText("title");
				String summary = root.elementText("summary");
				String trade_price = root.elementText("trade_price");
				String type_ = root.elementText("type");
				int collection = (root.elementText("collection").equals("")) ? 0 : Integer.parseInt(root.elementText("collection"));
				param.put("photo", photo);
				param.put("start", start);
				param.put("title", title);
				param.put("summary", summary);
				param.put("type", type_);
				param.put("brand", brand);
				param.put("collection", collection);
				// trade_price is included only when the collection type equals
				// CANGJIAQUAN_COLLECTION_4, which matches publishCollection writing that element
				// only in that case.
				if(Integer.parseInt(type_) == Constant.CANGJIAQUAN_COLLECTION_4)
				{
					param.put("trade_price", trade_price);
				}
				type = Constant.CANGJIAQUAN_MESSAGE_COLLECTION;
			}else if(nameSpace.equals(Constant.CANGJIAQUAN_NAMESPACE_ROBOT)){
				String body = root.elementText("body");
				brand = (root.elementText("brand") == null ) ? "" : root.elementText("brand");
				param.put("brand", brand);
				param.put("body", body);
				type = Constant.CANGJIAQUAN_MESSAGE_ROBOT;
			}else if(nameSpace.equals(Constant.CANGJIAQUAN_NAMESPACE_SINGLE)){
				String body = root.elementText("body");
				String target_user = root.elementText("user");
				param.put("body", body);
				param.put("user", target_user);
				type = Constant.CANGJIAQUAN_MESSAGE_SINGLE;
			}else if(nameSpace.equals(Constant.CANGJIAQUAN_NAMESPACE_CIRCLE)){
				String body = root.elementText("body");
				String target_user = root.elementText("user");
				param.put("body", body);
				param.put("user", target_user);
				type = Constant.CANGJIAQUAN_MESSAGE_CIRCLE;
			}
			callback.messageDeal(param,type);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	
}

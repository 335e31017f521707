/*
 * Feeds ReceiveMessageService.MessageDeal one pubsub payload at a time and checks the JSON and
 * type it passes back. deal builds the payload XML, and an inline ShowMessage stores what
 * messageDeal receives in two fields, which each test then asserts on. The assertions read those
 * fields right after deal returns, so they expect messageDeal to be called before MessageDeal
 * returns. Numeric fields are checked with getInt and some with getString, which shows how each
 * value is expected to come out of the service.
 */
package calberia.cms.chat;

import static org.junit.Assert.assertEquals;

import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.SimplePayload;
import org.json.JSONObject;
import org.junit.Test;

import calberia.cms.tool.Constant;
import calberia.cms.view.ShowMessage;

/** Each namespace of a pubsub payload reaches ShowMessage.messageDeal with its type and the fields it builds. */
public class ReceiveMessageServiceTest {

	/**
	 * Each deal call overwrites these fields, and robotSingleAndCircleBodies checks them after
	 * each of its three calls.
	 */
	private JSONObject msg;
	private int type;

	private void deal(String element, String namespace, String from, String inner) {
		// Example: deal("robot", ns, f, "<body>x</body>") builds "<robot xmlns='ns'
		// from='f'><body>x</body></robot>". Values are joined in unescaped, so they must not
		// contain quotes or angle brackets.
		String xml = "<" + element + " xmlns='" + namespace + "' from='" + from + "'>" + inner + "</" + element + ">";
		new ReceiveMessageService().MessageDeal(new PayloadItem<SimplePayload>(new SimplePayload(element, namespace, xml)),
				new ShowMessage() {
					@Override
					public void messageDeal(JSONObject m, int t) {
						msg = m;
						type = t;
					}

					// singleMessage records nothing, so a payload routed there would leave the
					// fields from the previous call.
					@Override
					public void singleMessage(String content, String from) {
					}
				});
	}

	@Test
	public void auctionChatKeepsAvatarAndUsesNickAsBrand() throws Exception {
		deal("message", Constant.CANGJIAQUAN_NAMESAPCE_AUCTION, "13800000000",
				"<avatar>http://a/1.png</avatar><user>7</user><nick>老王</nick><brand>88</brand>"
						+ "<anonymity>0</anonymity><timestamp>1700000000</timestamp><body>好东西</body>");
		assertEquals(Constant.CANGJIAQUAN_MESSAGE_AUCTION, type);
		assertEquals("好东西", msg.getString("body"));
		// The expected brand is the nick element's text, not the brand element's value.
		assertEquals("老王", msg.getString("brand"));
		assertEquals("http://a/1.png", msg.getString("avatar"));
		assertEquals("13800000000", msg.getString("from"));
	}

	@Test
	public void anonymousBidCarriesPricesAndPaddle() throws Exception {
		deal("prices", Constant.CANGJIAQUAN_NAMESPACE_PRICE, "13800000000",
				"<user>7</user><nick>老王</nick><brand>88</brand><anonymity>1</anonymity><price>1500</price>"
						+ "<auction>3</auction><collection>5</collection><maxprice>1500</maxprice>");
		assertEquals(Constant.CANGJIAQUAN_MESSAGE_PRICE, type);
		assertEquals(1500, msg.getInt("price"));
		assertEquals(1500, msg.getInt("maxprice"));
		assertEquals(3, msg.getInt("auction"));
		assertEquals(5, msg.getInt("collection"));
		// Unlike the auction chat case, brand here keeps the brand element's own value.
		assertEquals("88", msg.getString("brand"));
		assertEquals(1, msg.getInt("anonymity"));
	}

	@Test
	public void collectionDealCarriesTradePrice() throws Exception {
		deal("collections", Constant.CANGJIAQUAN_NAMESPACE_COLLECTION, "13800000000",
				"<photo>http://p/5.png</photo><start>800</start><title>青花瓷瓶</title><summary>清代</summary>"
						+ "<type>4</type><collection>5</collection><trade_price>2000</trade_price>");
		assertEquals(Constant.CANGJIAQUAN_MESSAGE_COLLECTION, type);
		assertEquals("青花瓷瓶", msg.getString("title"));
		assertEquals(800, msg.getInt("start"));
		assertEquals("4", msg.getString("type"));
		assertEquals("2000", msg.getString("trade_price"));
	}

	@Test
	public void robotSingleAndCircleBodies() throws Exception {
		// The robot payload uses the robot name constant as its from attribute rather than a
		// phone-like id.
		deal("robot", Constant.CANGJIAQUAN_NAMESPACE_ROBOT, Constant.CANGJIAQUAN_ROBOT_NAME, "<body>拍卖开始</body>");
		assertEquals(Constant.CANGJIAQUAN_MESSAGE_ROBOT, type);
		assertEquals("拍卖开始", msg.getString("body"));

		deal("single", Constant.CANGJIAQUAN_NAMESPACE_SINGLE, "13800000000", "<body>你好</body><user>8</user>");
		assertEquals(Constant.CANGJIAQUAN_MESSAGE_SINGLE, type);
		assertEquals("8", msg.getString("user"));

		deal("circle", Constant.CANGJIAQUAN_NAMESPACE_CIRCLE, "13800000000", "<body>大家好</body><user>9</user>");
		assertEquals(Constant.CANGJIAQUAN_MESSAGE_CIRCLE, type);
		assertEquals("大家好", msg.getString("body"));
	}
}

package com.calberia.cangjiaquan.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calberia.cangjiaquan.entity.AuctionEndList;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Collection;
import com.calberia.cangjiaquan.entity.FocusUserList;
import com.calberia.cangjiaquan.entity.FriendInfo;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.UrlAddress.Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The branches of CommonParser that the screens rest on: array results, envelopes without "result", bodies that aren't JSON. */
@RunWith(RobolectricTestRunner.class)
public class CommonParserTest {

	private Response<?> completed;
	private int completions;

	private final RequestCompleteListener<BaseEntity> listener = new RequestCompleteListener<BaseEntity>() {
		@Override
		public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
			completed = (Response<?>) entity;
			completions++;
		}

		@Override
		public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
			throw new AssertionError("unexpected failure: " + strMsg);
		}
	};

	private Object parse(String json, int which) throws Exception {
		new CommonParser().parseJson(RuntimeEnvironment.getApplication(), listener, json, which);
		assertEquals(1, completions);
		return completed == null ? null : completed.getResult();
	}

	@Test
	public void resultArrays() throws Exception {
		// 36 maps each element by hand, "photo" becoming the collection's img
		@SuppressWarnings("unchecked")
		List<Collection> lots = (List<Collection>) parse("{\"status\":\"1\",\"result\":["
				+ "{\"id\":\"5\",\"name\":\"青花瓷瓶\",\"photo\":\"http://server.example/upload/5.png\",\"price\":\"800\"},"
				+ "{\"id\":\"6\",\"name\":\"玉璧\"}]}", Api.API_COLLECT_COLLECTION_LIST);
		assertEquals(2, lots.size());
		assertEquals("5", lots.get(0).getId());
		assertEquals("http://server.example/upload/5.png", lots.get(0).getImg());
		assertEquals("800", lots.get(0).getPrice());
		assertEquals("", lots.get(1).getPrice());

		// 87 gives the whole envelope to Gson: the users sit in its own "result" field
		completions = 0;
		FocusUserList users = (FocusUserList) parse("{\"status\":\"1\",\"result\":["
				+ "{\"userid\":\"9\",\"name\":\"老王\",\"photo\":\"\",\"friend\":\"1\"}]}", Api.API_FOCUS_USER_LIST);
		assertEquals(1, users.getResult().size());
		assertEquals("老王", users.getResult().get(0).getName());
		assertEquals("1", users.getResult().get(0).getFriend());
	}

	@Test
	public void envelopesWithoutResult() throws Exception {
		AuctionEndList ended = (AuctionEndList) parse("{\"status\":\"1\",\"total\":\"12\","
				+ "\"list\":[{\"id\":\"3\",\"name\":\"春拍\",\"count\":\"4\"}]}", Api.API_AUCTION_END);
		assertEquals("12", ended.getTotal());
		assertEquals("春拍", ended.getList().get(0).getName());

		completions = 0;
		FriendInfo friend = (FriendInfo) parse("{\"status\":\"1\",\"list\":{\"userid\":\"9\",\"name\":\"老王\",\"friend\":\"1\"}}", Api.API_FRIEND_INFO);
		assertEquals("老王", friend.getName());
		assertEquals("9", friend.getUserid());

		// 70 without "list" keeps the result empty but still completes
		completions = 0;
		assertNull(parse("{\"status\":\"1\"}", Api.API_FRIEND_INFO));
		assertEquals("1", completed.getStatus());
	}

	@Test
	public void bodyThatIsNotJsonCompletesWithNoResponse() throws Exception {
		completed = null;
		new CommonParser().parseJson(RuntimeEnvironment.getApplication(), listener, "<html>502 Bad Gateway</html>", Api.API_LOGIN);
		assertEquals(1, completions);
		assertNull(completed);
	}
}

package com.calberia.cangjiaquan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.afinal.http.AjaxParams;
import com.calberia.cangjiaquan.entity.BaseEntity;
import com.calberia.cangjiaquan.entity.Login;
import com.calberia.cangjiaquan.entity.Response;
import com.calberia.cangjiaquan.listener.RequestCompleteListener;
import com.calberia.cangjiaquan.net.UrlAddress.Api;
import com.calberia.cangjiaquan.net.UrlAddress.RequestMethod;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** A request goes out through RequestUtils, reaches a local server through the proxy setting, and comes back parsed. */
@RunWith(RobolectricTestRunner.class)
public class RequestUtilsTest {

	private HttpServer server;
	private String answer;
	private String seenPath;
	private final Map<String, String> seenParams = new HashMap<String, String>();

	private Response<?> completed;
	private String failedMessage;
	private int handled;

	private final RequestCompleteListener<BaseEntity> listener = new RequestCompleteListener<BaseEntity>() {
		@Override
		public void onRequestCompleteListener(BaseEntity entity, int whichRequest) {
			completed = (Response<?>) entity;
			handled++;
		}

		@Override
		public void onRequestFailListener(Throwable t, int errorNo, String strMsg, int whichRequest) {
			failedMessage = strMsg;
			handled++;
		}
	};

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				seenPath = exchange.getRequestURI().getPath();
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				for (String pair : body.toString("UTF-8").split("&")) {
					String[] kv = pair.split("=", 2);
					if (kv.length == 2) {
						seenParams.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
					}
				}
				byte[] out = answer.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, out.length);
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void send(int which, AjaxParams params) throws InterruptedException {
		RequestUtils request = new RequestUtils(RuntimeEnvironment.getApplication(), listener, which, params, RequestMethod.POST);
		request.setShowDialog(false);
		request.getData();
		for (int i = 0; i < 500 && handled == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, handled);
	}

	@Test
	public void loginIsPostedAndParsedIntoLogin() throws Exception {
		answer = "{\"status\":\"1\",\"message\":\"ok\",\"code\":200,"
				+ "\"result\":{\"session\":\"s-1\",\"userid\":\"7\",\"nick\":\"藏友\",\"phone\":\"13800000000\"}}";
		send(Api.API_LOGIN, ParamsUtils.getLoginParams(RuntimeEnvironment.getApplication(), "13800000000", "secret"));

		assertEquals("/api/v1.2.1/login.php", seenPath);
		assertEquals("13800000000", seenParams.get("account"));
		assertEquals("secret", seenParams.get("code"));
		assertEquals("1", completed.getStatus());
		assertTrue(completed.getResult() instanceof Login);
		Login login = (Login) completed.getResult();
		assertEquals("s-1", login.getSession());
		assertEquals("藏友", login.getNick());
		assertNull(failedMessage);
	}

	@Test
	public void refusedAnswerReachesTheFailListenerWithItsMessage() throws Exception {
		answer = "{\"status\":\"0\",\"message\":\"密码错误\"}";
		send(Api.API_LOGIN, ParamsUtils.getLoginParams(RuntimeEnvironment.getApplication(), "13800000000", "bad"));

		assertEquals("密码错误", failedMessage);
		assertNull(completed);
	}
}

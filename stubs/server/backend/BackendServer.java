/*
 * Stand-in for the app's backend at http://server.example, which can't be had here: a small working
 * replacement on the JDK's HTTP server, with Gson and an in-memory store (Store). The app reaches it with
 * no code changed: it is the HTTP proxy that -Dhttp.proxyHost/-Dhttp.proxyPort name (pointAppAtThis), so it
 * sees each request's absolute URI. Endpoints are named by the file the app asks for (login.php -> "login"),
 * each registered by the area class that does its work. Answers are the envelope the app's CommonParser reads:
 * status ("1" ok, "0" refused with a message), code, node, result. Uploaded files are kept and served back
 * under http://server.example/upload/. The outside web pages and pictures the app names (the auction rules,
 * About, the chat's avatars) are files under stubs/server/pages, served by path whatever the host.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {

	public static final String UPLOAD_URL = "http://server.example/upload/";
	/** Where the outside pages and pictures are kept, by the path the app asks for (relative to the project). */
	static final Path PAGES = Paths.get("stubs/server/pages");

	public final Gson gson = new GsonBuilder().serializeNulls().create();
	public final Store store = new Store();
	private final Map<String, Endpoint> endpoints = new HashMap<>();
	private HttpServer http;

	public final Accounts accounts = new Accounts(this);
	public final Collections collections = new Collections(this);
	public final Auctions auctions = new Auctions(this);
	public final Chat chat = new Chat(this);
	public final Settings settings = new Settings(this);
	public final Addresses addresses = new Addresses(this);
	public final Wallet wallet = new Wallet(this);
	public final Social social = new Social(this);
	public final Search search = new Search(this);
	public final Orders orders = new Orders(this);
	public final LiveRoom liveRoom = new LiveRoom(this);

	/** Registers the endpoint for the file name the app asks for, without its extension. */
	public void on(String name, Endpoint endpoint) {
		endpoints.put(name, endpoint);
	}

	/** Starts on a free port of this machine's loopback and returns the port. */
	public int start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::exchange);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		return http.getAddress().getPort();
	}

	/** Makes the app's HTTP client send its requests here, through the JVM's proxy setting. */
	public void pointAppAtThis() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
	}

	public void stop() {
		http.stop(0);
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/upload/")) {
				byte[] file = store.files.get(path.substring("/upload/".length()));
				send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
				return;
			}
			Path page = PAGES.resolve(path.substring(1)).normalize();
			if (page.startsWith(PAGES) && Files.isRegularFile(page)) {
				String type = path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
				send(ex, 200, Files.readAllBytes(page), type);
				return;
			}
			String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.(php|json)$", "");
			Endpoint endpoint = endpoints.get(name);
			if (endpoint == null) {
				System.out.println("backend: no endpoint " + path);
				send(ex, 404, new byte[0], "text/plain");
				return;
			}
			Call call = new Call(this, read(ex));
			JsonObject answer;
			try {
				synchronized (store) {
					answer = endpoint.handle(call);
				}
			} catch (Refused refused) {
				answer = Call.refuse(refused.getMessage());
			}
			System.out.println("backend: " + name + " " + call.params + " -> " + answer);
			send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, new byte[0], "text/plain");
		}
	}

	/** The query string's and the body's params; a file part is kept in the store and read as its URL. */
	private Map<String, String> read(HttpExchange ex) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		decodeForm(ex.getRequestURI().getRawQuery(), params);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			readMultipart(body, "--" + type.substring(type.indexOf("boundary=") + 9), params);
		} else if (body.length > 0) {
			decodeForm(new String(body, StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void decodeForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private void readMultipart(byte[] body, String boundary, Map<String, String> params) {
		byte[] delimiter = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), 0) + boundary.length() + 2;
		while (start > boundary.length() + 1 && start < body.length) {
			int end = indexOf(body, delimiter, start);
			if (end < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			String name = between(headers, "name=\"");
			String fileName = between(headers, "filename=\"");
			byte[] value = java.util.Arrays.copyOfRange(body, headerEnd + 4, end);
			if (fileName == null) {
				params.put(name, new String(value, StandardCharsets.UTF_8));
			} else {
				String stored = store.nextId() + "-" + fileName;
				store.files.put(stored, value);
				params.put(name, UPLOAD_URL + stored);
			}
			start = end + delimiter.length + 2;
		}
	}

	private static String between(String headers, String opening) {
		int at = headers.indexOf(opening);
		return at < 0 ? null : headers.substring(at + opening.length(), headers.indexOf('"', at + opening.length()));
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}

/*
 * Answers /api/ actions as JSON from in-memory maps, under one lock, and serves /sdk/ files added
 * by putSdkFile plus a generated share image; tests read its public lists to see what the SDK
 * sent.
 */
package com.cytedor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for every server the SDK talks to, none of which can be reached here: the account
 * server (register, login, forgot password, guest accounts), Facebook (sign-in and sharing),
 * billing (balances: 0, unpaid, unless a test's own call sets one), the ad server (clicks), the
 * push server (messages that a test's own call queues) and the SdkUrlBase file server. It keeps
 * everything in memory and listens on 127.0.0.1 at a free port: ApiUrlBase is apiUrl(),
 * SdkUrlBase is sdkUrl().
 */
public final class StubServer {
	private final HttpServer server;
	/** id to {password, email} */
	private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
	/** Facebook identity (the app's passport) to account id */
	private final Map<String, String> facebookAccounts = new ConcurrentHashMap<>();
	private final Map<String, Integer> balances = new ConcurrentHashMap<>();
	private final Map<String, Queue<JSONObject>> messages = new ConcurrentHashMap<>();
	private final Map<String, byte[]> sdkFiles = new ConcurrentHashMap<>();
	private final byte[] shareImage;
	private static final String SHARE_MESSAGE = "Come and play with me!";
	private int guests;

	/** What was shared: the message of each Facebook share and screenshot upload. */
	public final List<String> shares = new CopyOnWriteArrayList<>();
	/** The ad ids whose ads were tapped. */
	public final List<String> adClicks = new CopyOnWriteArrayList<>();
	/** The names asked for under sdkUrl(). */
	public final List<String> sdkRequests = new CopyOnWriteArrayList<>();
	/** The e-mail addresses a password was mailed to. */
	public final List<String> mailed = new CopyOnWriteArrayList<>();

	public StubServer() throws IOException {
		BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x3b5998));
		g.fillRect(0, 0, 120, 80);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		shareImage = png.toByteArray();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/", this::api);
		server.createContext("/sdk/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring(5);
			sdkRequests.add(name);
			byte[] file = sdkFiles.get(name);
			send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
		});
		server.createContext("/files/share.png", exchange -> send(exchange, 200, shareImage));
	}

	public StubServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public String apiUrl() {
		return base() + "api/";
	}

	public String sdkUrl() {
		return base() + "sdk/";
	}

	public void addAccount(String id, String password, String email) {
		accounts.put(id, new String[] {password, email});
	}

	public void setBalance(String user, int balance) {
		balances.put(user, balance);
	}

	public void pushMessage(String user, JSONObject message) {
		messages.computeIfAbsent(user, k -> new ConcurrentLinkedQueue<>()).add(message);
	}

	public void putSdkFile(String name, byte[] content) {
		sdkFiles.put(name, content);
	}

	private void api(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		JSONObject answer;
		try {
			answer = answer(exchange.getRequestURI().getPath().substring(5), q, body);
		} catch (Exception e) {
			throw new IOException(e);
		}
		send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private synchronized JSONObject answer(String action, Map<String, String> q, byte[] body) throws Exception {
		JSONObject answer = new JSONObject().put("status", "ok");
		String id = q.getOrDefault("id", "");
		String email = q.getOrDefault("email", "");
		switch (action) {
			case "register":
				if (id.isEmpty() || q.getOrDefault("password", "").isEmpty() || email.isEmpty()) {
					return answer.put("status", "invalid");
				}
				if (accounts.containsKey(id)) return answer.put("status", "id_taken");
				if (findEmail(email)) return answer.put("status", "email_taken");
				addAccount(id, q.get("password"), email);
				return answer;
			case "login": {
				String[] account = accounts.get(id);
				if (account == null || !account[0].equals(q.get("password"))) {
					return answer.put("status", "wrong_password");
				}
				return answer.put("id", id).put("email", account[1]);
			}
			case "guestLogin": {
				String guest = "guest" + (++guests);
				String password = UUID.randomUUID().toString().substring(0, 8);
				addAccount(guest, password, "");
				return answer.put("id", guest).put("password", password);
			}
			case "facebookLogin": {
				String account = facebookAccounts.computeIfAbsent(q.getOrDefault("passport", ""),
						k -> "fb" + (facebookAccounts.size() + 1));
				accounts.putIfAbsent(account, new String[] {UUID.randomUUID().toString(), ""});
				return answer.put("id", account);
			}
			case "forgotPassword":
				if (!findEmail(email)) return answer.put("status", "email_unknown");
				mailed.add(email);
				return answer;
			case "balance":
				return answer.put("balance", balances.getOrDefault(q.getOrDefault("user", ""), 0));
			case "messages": {
				JSONArray list = new JSONArray();
				Queue<JSONObject> queue = messages.get(q.getOrDefault("user", ""));
				for (JSONObject m; queue != null && (m = queue.poll()) != null; ) list.put(m);
				return answer.put("messages", list);
			}
			case "shareInfo":
				return answer.put("message", SHARE_MESSAGE).put("image", base() + "files/share.png");
			case "share":
				shares.add(q.getOrDefault("message", ""));
				return answer;
			case "shareScreenShot":
				if (body.length == 0) return answer.put("status", "empty");
				shares.add(q.getOrDefault("message", ""));
				return answer;
			case "adClick":
				adClicks.add(id);
				return answer;
			default:
				return answer.put("status", "unknown_action");
		}
	}

	private boolean findEmail(String email) {
		for (String[] account : accounts.values()) {
			if (!email.isEmpty() && account[1].equalsIgnoreCase(email)) return true;
		}
		return false;
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

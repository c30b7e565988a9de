/*
 * Stand-in for the game's account and billing server, which can't be had here: an HTTP server on
 * this machine that answers each path of src/main/assets/ydConfig from what the request holds and
 * keeps every request it received. Orders are answered unpaid. Failures are HTTP 4xx with
 * {"statusCode", "message"}.
 * Run: java stubs/server/AccountServer.java PORT SDKFLAG
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountServer {
	public volatile int sdkFlag;
	/** Each request's parameters, decoded once, with its path under "path". */
	public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, String> uids = new HashMap<>();
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, String> birthdays = new HashMap<>();
	private final HttpServer http;
	private int orders;

	public AccountServer(int port, int sdkFlag) throws IOException {
		this.sdkFlag = sdkFlag;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new AccountServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		System.out.println("account server on 127.0.0.1:" + args[0] + ", sdkFlag " + args[1]);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> p = new HashMap<>();
		for (String pair : (query != null ? query : body).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		p.put("path", path);
		received.add(p);
		String reply;
		try {
			reply = answer(path.substring(path.lastIndexOf('/') + 1), p);
		} catch (IllegalArgumentException e) {
			send(exchange, 400, json("statusCode", 400, "message", e.getMessage()));
			return;
		}
		send(exchange, reply == null ? 404 : 200, reply == null ? json("statusCode", 404, "message", "no such path") : reply);
	}

	private String answer(String action, Map<String, String> p) {
		switch (action) {
			case "sdkSwitch":
				need(p, "appID", "sign");
				return json("sdkFlag", sdkFlag);
			case "deviceActive":
				need(p, "appID", "ext", "sign");
				return json("statusCode", 200, "message", "device active");
			case "getAccount":
				need(p, "account", "accountSign");
				return json("result", md5(p.get("account")).equals(p.get("accountSign")));
			case "reportLogin":
				need(p, "openUserId", "sign");
				return account(uid("channel:" + p.get("openUserId")), p.get("openUserId"));
			case "createRole":
				need(p, "actionType", "roleId", "sign");
				return json("statusCode", 200, "message", "role " + p.get("roleId") + " saved");
			case "getOrder":
				need(p, "json", "sign");
				Matcher m = Pattern.compile("\"orderNo\":\"([^\"]+)\"").matcher(p.get("json"));
				if (!m.find()) {
					throw new IllegalArgumentException("orderNo missing");
				}
				String orderNo = "YD" + (++orders);
				return "{\"orderNo\":\"" + orderNo + "\",\"cpOrderNo\":\"" + m.group(1) + "\",\"notifyUrl\":\"http://127.0.0.1:"
						+ http.getAddress().getPort() + "/pay/notify\",\"orderData\":{\"sign\":\"" + md5(orderNo + m.group(1))
						+ "\"},\"statusCode\":2,\"message\":\"order " + orderNo + " is not paid\"}";
			case "login":
				need(p, "account", "passwd", "sign");
				String account = p.get("account");
				if (!passwords.computeIfAbsent(account, k -> p.get("passwd")).equals(p.get("passwd"))) {
					throw new IllegalArgumentException("wrong password");
				}
				return account(uid("yd:" + account), account);
			case "realName":
				need(p, "uid", "name", "idCard");
				if (!uids.containsValue(p.get("uid")) || !p.get("idCard").matches("\\d{17}[\\dXx]")) {
					throw new IllegalArgumentException("real name refused");
				}
				birthdays.put(p.get("uid"), p.get("idCard").substring(6, 14));
				return account(p.get("uid"), null);
			default:
				return null;
		}
	}

	private String uid(String user) {
		return uids.computeIfAbsent(user, k -> String.valueOf(100000 + uids.size()));
	}

	private String account(String uid, String name) {
		String birthday = birthdays.getOrDefault(uid, "");
		int age = birthday.isEmpty() ? 0 : LocalDate.now().getYear() - Integer.parseInt(birthday.substring(0, 4));
		return json("uid", uid, "userName", "yd" + uid, "openId", name == null ? uid : name, "authState", birthday.isEmpty() ? "0" : "1",
				"birthday", birthday, "age", String.valueOf(age), "token", UUID.randomUUID().toString());
	}

	private static void need(Map<String, String> p, String... keys) {
		for (String key : keys) {
			if (p.get(key) == null || p.get(key).isEmpty()) {
				throw new IllegalArgumentException(key + " missing");
			}
		}
	}

	private static String json(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			sb.append(i > 0 ? "," : "").append('"').append(kv[i]).append("\":");
			sb.append(v instanceof String ? "\"" + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : v);
		}
		return sb.append('}').toString();
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

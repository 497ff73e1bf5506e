/*
 * Stand-in for the guestbook's web server, which can't be had here: a small HTTP server, in
 * memory, answering the pages the app asks for with G.executeHttpGet (GET /<page>?p1=..&p7=..):
 *   add-tag1              a new tag number for each call
 *   add-chat, add-chat-mod  p2 channel, p4 nickname, p5 message, p6 font colour, p7 tag: stores the post
 *   get-chat              p2 channel: its 20 newest posts, newest first, as six parallel JSON arrays
 *   add-guestbook-report  p1 message id, p2 tag, p3 device id, p4 reason: stores the report
 * Start it alone with: java stubs/run/server/GuestbookServer.java [port]   (8080 by default)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class GuestbookServer {
	private static final int NEWEST = 20;

	private final HttpServer http;
	private final Map<String, List<String[]>> channels = new HashMap<>();
	private final List<String[]> reports = new ArrayList<>();
	private int lastTag;
	private int lastPostId;

	public GuestbookServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}

	/** Starts answering and returns the port it listens on. */
	public int start() {
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The stored reports, each {message id, tag, device id, reason}. */
	public synchronized List<String[]> reports() {
		return new ArrayList<>(reports);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		String reply = answer(exchange.getRequestURI().getPath().substring(1), p);
		byte[] body = (reply == null ? "no such page" : reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized String answer(String page, Map<String, String> p) {
		switch (page) {
		case "add-tag1":
			return Integer.toString(++lastTag);
		case "add-chat":
		case "add-chat-mod":
			channel(p.get("p2")).add(0, new String[] {Integer.toString(++lastPostId), p.get("p5"), p.get("p4"), p.get("p6"), p.get("p7"), now()});
			return "OK";
		case "get-chat":
			List<String[]> posts = channel(p.get("p2"));
			StringBuilder json = new StringBuilder("{");
			for (int field = 0; field < 6; field++) {
				json.append(field == 0 ? "" : ",").append("\"a").append(field + 1).append("\":[");
				for (int i = 0; i < Math.min(NEWEST, posts.size()); i++) {
					json.append(i == 0 ? "" : ",").append(quote(posts.get(i)[field]));
				}
				json.append(']');
			}
			return json.append('}').toString();
		case "add-guestbook-report":
			reports.add(new String[] {p.get("p1"), p.get("p2"), p.get("p3"), p.get("p4")});
			return "OK";
		default:
			return null;
		}
	}

	private List<String[]> channel(String name) {
		return channels.computeIfAbsent(name == null ? "" : name, k -> new ArrayList<>());
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	private static String quote(String text) {
		StringBuilder out = new StringBuilder("\"");
		for (char ch : (text == null ? "" : text).toCharArray()) {
			if (ch == '"' || ch == '\\') {
				out.append('\\').append(ch);
			} else if (ch < 0x20) {
				out.append(String.format("\\u%04x", (int) ch));
			} else {
				out.append(ch);
			}
		}
		return out.append('"').toString();
	}

	public static void main(String[] args) throws IOException {
		int port = new GuestbookServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
		System.out.println("Guestbook server stand-in on http://localhost:" + port + "/");
	}
}

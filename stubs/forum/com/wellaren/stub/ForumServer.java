/*
 * Stands in for the forum server that the app's forum modules talk to, which cannot be had here: a small
 * working forum on the JDK's HTTP server. It serves the data file's config, signs members in and out of
 * cookie sessions, and computes the statistics from the data and the live sessions.
 * Run: ForumServer <port> <data file>
 */
package com.wellaren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
	private static final long ONLINE_MILLIS = 15 * 60 * 1000;

	private final JsonObject data;
	private final HttpServer server;
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();

	private static final class Session {
		JsonObject member;
		long seen;
	}

	public ForumServer(int port, Path dataFile) throws IOException {
		data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
	}

	/** Starts serving; returns the port. */
	public int start() {
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Forum server on port " + new ForumServer(Integer.parseInt(args[0]), Paths.get(args[1])).start());
	}

	private void handle(HttpExchange exchange) throws IOException {
		Session session = session(exchange);
		JsonObject config = data.getAsJsonObject("config");
		int code = 200;
		JsonElement body = new JsonObject();
		switch (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()) {
		case "GET /config":
			body = config;
			break;
		case "POST /login":
			Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			session.member = member(form.get("userName"), form.get("password"));
			if (session.member == null) {
				code = 401;
				body = message("Wrong user name or password");
			} else {
				JsonObject user = session.member.deepCopy();
				user.remove("password");
				body = user;
			}
			break;
		case "POST /logout":
			session.member = null;
			break;
		case "GET /statistics":
			if (config.has("privateForum") && config.get("privateForum").getAsString().equals("1") && session.member == null) {
				code = 403;
				body = message("This forum is private: sign in to see it");
			} else {
				body = statistics();
			}
			break;
		default:
			code = 404;
			body = message("Not found");
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The client's session by its cookie; a client without one gets a new one. */
	private Session session(HttpExchange exchange) {
		String id = null;
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String pair : cookie.split(";\\s*")) {
				if (pair.startsWith("session=")) {
					id = pair.substring("session=".length());
				}
			}
		}
		Session session = id == null ? null : sessions.get(id);
		if (session == null) {
			id = UUID.randomUUID().toString();
			session = new Session();
			sessions.put(id, session);
			exchange.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/");
		}
		session.seen = System.currentTimeMillis();
		return session;
	}

	private JsonObject member(String userName, String password) {
		for (JsonElement element : data.getAsJsonArray("members")) {
			JsonObject member = element.getAsJsonObject();
			if (member.get("userName").getAsString().equals(userName) && member.get("password").getAsString().equals(password)) {
				return member;
			}
		}
		return null;
	}

	/** The counts; without threads in the data, those of threads, posts and active members are left out. */
	private JsonObject statistics() {
		JsonObject statistics = new JsonObject();
		JsonArray members = data.getAsJsonArray("members");
		statistics.addProperty("totalMembers", members.size());
		if (data.has("threads")) {
			JsonArray threads = data.getAsJsonArray("threads");
			int posts = 0;
			Set<Long> posters = new HashSet<>();
			for (JsonElement thread : threads) {
				for (JsonElement post : thread.getAsJsonObject().getAsJsonArray("posts")) {
					posts++;
					posters.add(post.getAsJsonObject().get("userId").getAsLong());
				}
			}
			int active = 0;
			for (JsonElement member : members) {
				if (posters.contains(member.getAsJsonObject().get("userId").getAsLong())) {
					active++;
				}
			}
			statistics.addProperty("totalThreads", threads.size());
			statistics.addProperty("totalPosts", posts);
			statistics.addProperty("activeMembers", active);
		}
		int online = 0;
		int guests = 0;
		for (Session session : sessions.values()) {
			if (System.currentTimeMillis() - session.seen <= ONLINE_MILLIS) {
				online++;
				if (session.member == null) {
					guests++;
				}
			}
		}
		statistics.addProperty("totalOnline", online);
		statistics.addProperty("guestOnline", guests);
		return statistics;
	}

	private static Map<String, String> form(String body) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static JsonObject message(String text) {
		JsonObject message = new JsonObject();
		message.addProperty("message", text);
		return message;
	}
}

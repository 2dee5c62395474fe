/*
 * Each module has one ForumAccount, created lazily. loadForum and loadUser fetch the config and
 * the user through send and store each result on that account and in cachedForum or cachedUser,
 * which hold whichever module loaded last. Credentials live only in memory here, so
 * saveCredentials must run before loadUser can sign in. A single cookie jar serves every module.
 */
package com.wellaren.manager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.wellaren.context.Settings;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.model.forum.ForumUser;
import com.wellaren.util.ErrorLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The forum accounts of the modules and the calls to their forum servers (JSON over HTTP). A cookie keeps the
 * session that the server signs the user in to.
 */
public final class ForumAccountStore {
	/** The outcome of a call the server may refuse, with its message. */
	public static final class ServiceResult<T> {
		public boolean success;
		public String message;
		public T data;
	}

	/** The server refused a request; the message is the server's. */
	public static final class RefusedException extends IOException {
		public RefusedException(String message) {
			super(message);
		}
	}

	public ForumUser cachedUser;
	public ForumConfig cachedForum;

	private final Settings settings;
	/**
	 * Read and written only inside the synchronized getAccount.
	 */
	private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
	private final CookieManager cookies = new CookieManager();
	private final Gson gson = new Gson();
	/**
	 * Held in memory only, so a new process starts as a guest until saveCredentials runs.
	 */
	private String userName;
	private String password;

	public ForumAccountStore(Settings settings) {
		this.settings = settings;
	}

	/**
	 * Creates the account on first use and returns the same instance afterwards, so every caller
	 * sees the fields set on it.
	 */
	public synchronized ForumAccount getAccount(long moduleId) {
		ForumAccount account = accounts.get(moduleId);
		if (account == null) {
			account = new ForumAccount();
			account.moduleId = moduleId;
			accounts.put(moduleId, account);
		}
		return account;
	}

	public void loadForum(long moduleId) throws IOException {
		cachedForum = gson.fromJson(send(moduleId, "GET", "/config", null), ForumConfig.class);
		getAccount(moduleId).forum = cachedForum;
	}

	public boolean hasCredentials() {
		return userName != null;
	}

	public void saveCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Signs in with the saved credentials; without any the account stays a guest. A refusal throws a
	 * RefusedException with the server's message.
	 */
	public void loadUser(long moduleId) throws IOException {
		if (!hasCredentials()) {
			return;
		}
		// URL-encoding keeps the fields apart: a password such as a&b is sent as a%26b and cannot
		// split off another field.
		String form = "userName=" + URLEncoder.encode(userName, "UTF-8") + "&password="
				+ URLEncoder.encode(password, "UTF-8");
		cachedUser = gson.fromJson(send(moduleId, "POST", "/login", form), ForumUser.class);
		getAccount(moduleId).user = cachedUser;
	}

	/** Forgets the credentials and signs out on the server; false when the server could not be told. */
	public boolean signOut(long moduleId) {
		// The credentials are cleared first, so the app forgets the user even when the logout
		// request below fails.
		saveCredentials(null, null);
		try {
			// An empty form, unlike null, makes send write a zero-length POST body with the form
			// content type.
			send(moduleId, "POST", "/logout", "");
			return true;
		} catch (IOException ex) {
			ErrorLogger.logError(ex);
			return false;
		}
	}

	public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException {
		ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
		try {
			result.data = gson.fromJson(send(moduleId, "GET", "/statistics", null), ForumStatistics.class);
			result.success = true;
		} catch (RefusedException ex) {
			result.message = ex.getMessage();
		}
		return result;
	}

	private JsonElement send(long moduleId, String method, String path, String form) throws IOException {
		// The url is read from the shared settings on every call, and an unknown module id throws
		// from Settings.module.
		URI uri = URI.create(settings.module(moduleId).url + path);
		HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
		connection.setRequestMethod(method);
		for (Map.Entry<String, List<String>> header : cookies.get(uri, new HashMap<String, List<String>>()).entrySet()) {
			for (String value : header.getValue()) {
				connection.addRequestProperty(header.getKey(), value);
			}
		}
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = connection.getResponseCode();
		cookies.put(uri, connection.getHeaderFields());
		// A status of 400 or above is read from the error stream, because getInputStream throws
		// for such responses.
		InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			JsonElement body = JsonParser.parseReader(reader);
			if (code >= 400) {
				throw new RefusedException(body.getAsJsonObject().get("message").getAsString());
			}
			return body;
		} finally {
			connection.disconnect();
		}
	}
}

package com.mibezo.c;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.mibezo.c.lib.globalcachelib.LocalCache;
import com.mibezo.c.util.Session;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * The tests' harness: the stand-in server in-process on a free port with fresh sample data, the app
 * pointed at it through the service.url setting, and the main looper run until the answers arrive.
 */
public class StandIn {
	public static StandInServer server;
	/** Requests a failed earlier test left in flight: their answers never run, so they don't count. */
	private static int stale;

	/**
	 * (Re)starts the server with its sample data and clears the app's cached login. The port stays
	 * the same for the whole run, because Urls reads service.url once, when it is first loaded.
	 */
	public static void start() throws IOException {
		String url = System.getProperty("service.url");
		if (server != null)
			server.stop();
		server = StandInServer.start(url == null ? 0 : URI.create(url).getPort());
		System.setProperty("service.url", server.serviceUrl());
		LocalCache.clear();
		stale = HttpUtils.inFlight();
	}

	/**
	 * Logs in as the app's login leaves it (token and user cached), for jobs that start logged in.
	 * Returns the customer's mid.
	 */
	public static String loginAs(String mobile, String password) throws IOException {
		JsonObject token = call("POST", "/customers/token/mobile", null, "mobile=" + mobile + "&password=" + password);
		LocalCache.putGlobalToken(token.toString());
		String mid = token.get("mid").getAsString();
		LocalCache.putGlobalUser(call("GET", "/customers/" + mid, token.get("token").getAsString(), null).toString());
		Session.getInstance().saveUserInfo(mobile, password);
		return mid;
	}

	/** One call to the server, as a test's own check; returns the answer's data (null when it has none). */
	public static JsonObject call(String method, String path, String token, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server.serviceUrl() + path).openConnection();
		c.setRequestMethod(method);
		if (token != null)
			c.setRequestProperty("Authorization", "Bearer " + token);
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
			JsonElement data = JsonParser.parseReader(in).getAsJsonObject().get("data");
			return data.isJsonObject() ? data.getAsJsonObject() : null;
		}
	}

	/** Runs the main looper until no request is in flight. */
	public static void idle() {
		idleUntil(() -> true);
	}

	/** Runs the main looper until no request is in flight and done holds; fails after 10 s. */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (HttpUtils.inFlight() <= stale && done.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting for the app");
	}
}

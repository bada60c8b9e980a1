package com.mibezo.c;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.mibezo.c.lib.globalcachelib.LocalCache;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * The tests' harness: the stand-in server in-process on a free port with fresh sample data, the app
 * pointed at it through the service.url setting, and the main looper run until the answers arrive.
 */
public class StandIn {
	public static StandInServer server;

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
			if (HttpUtils.inFlight() == 0 && done.getAsBoolean())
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

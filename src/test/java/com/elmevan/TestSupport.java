package com.elmevan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Starts the backend stand-in for the tests and waits for the app's background loads. */
final class TestSupport {

	static BackendServer server;

	private TestSupport() {
	}

	/** Serves src/test/resources/data/NAME.json, or a file, before any screen starts. */
	static BackendServer serve(String data) throws Exception {
		String path = new File(data).isFile() ? data
				: TestSupport.class.getResource("/data/" + data + ".json").getPath();
		if (server == null) {
			server = new BackendServer(0, path);
			System.setProperty("elmevan.server", "http://127.0.0.1:" + server.getPort() + "/");
		}
		server.load(path);
		return server;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.nanoTime() + 10000000000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.nanoTime() > deadline)
				fail("condition not met in time");
			Thread.sleep(20);
		}
	}
}

package com.elmevan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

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

	/** The intent the launcher starts the app with. */
	static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.elmevan");
	}

	/** Starts the home screen with that intent, through onResume. */
	static ActivityController<MainActivity> launch(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** Scrolls a list to its end through the scroll listener its screen set on it. */
	static void scrollToEnd(ListView list) {
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		int count = list.getCount();
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		listener.onScroll(list, count - 1, 1, count);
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

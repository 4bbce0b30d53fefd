package com.elmevan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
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
			idle();
			if (condition.call())
				return;
			if (System.nanoTime() > deadline)
				fail("condition not met in time");
			Thread.sleep(20);
		}
	}

	/**
	 * Runs the main looper's due messages one at a time, each only once no app task is in its
	 * background step: the tasks fill the shown lists there, so a layout or a read would meet a
	 * half-filled list.
	 */
	static void idle() throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		awaitTasks();
		while (!main.isIdle()) {
			main.runOneTask();
			awaitTasks();
		}
	}

	/**
	 * Waits, for at most ten seconds, until no AsyncTask is queued or running. The app starts its
	 * tasks with execute(), so they pass one by one through the serial executor, whose mActive
	 * holds a task until its result is posted. The pool's active count would miss a task handed
	 * to an idle worker thread that has not woken yet.
	 */
	private static void awaitTasks() throws InterruptedException {
		long deadline = System.nanoTime() + 10000000000L;
		while (true) {
			synchronized (AsyncTask.SERIAL_EXECUTOR) {
				if (ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") == null)
					return;
			}
			if (System.nanoTime() > deadline)
				fail("an AsyncTask still runs after ten seconds");
			Thread.sleep(5);
		}
	}
}

/*
 * Robolectric tests of the home screen. They cover its four tabs, pager, analytics events and
 * stored tab flags, and opening a tab from a notification's Type. They also cover the offline
 * alert on launch and on resume, and push registration and messages. Each test picks the backend's
 * data with TestSupport.serve, launches MainActivity from the launcher intent, then inspects
 * views, preferences, shadow services and logs.
 */
package com.elmevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevan.utils.ElmeVanUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Tab views in page order (watch, upcoming, archives, lyrics), so an index here is also a
	 * pager position.
	 */
	static final int[] TABS = { R.id.txt_watch, R.id.txt_upcoming, R.id.txt_archives, R.id.txt_lyrics };

	final Application app = RuntimeEnvironment.getApplication();
	final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

	/**
	 * Reads the same preference file the app writes; null when the key is absent.
	 */
	String pref(String key) {
		return app.getSharedPreferences(ElmeVanUtils.PreferenceName, 0).getString(key, null);
	}

	static TextView tab(MainActivity home, int id) {
		return home.findViewById(R.id.tabs).findViewById(id);
	}

	/**
	 * A tab carries its icon as the top compound drawable, index 1 of left, top, right and bottom;
	 * Robolectric reports which resource made it.
	 */
	static int iconOf(TextView tab) {
		return shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId();
	}

	/**
	 * Builds the first row of the upcoming list and reads its title, or returns null while the
	 * list is empty; tests wait on it for the asynchronous load.
	 */
	static String firstUpcoming(MainActivity home) {
		ListView list = home.findViewById(R.id.list_Upcoming);
		if (list.getAdapter() == null || list.getAdapter().getCount() == 0)
			return null;
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_title)).getText()
				.toString();
	}

	/**
	 * A leftward drag along the vertical middle. It goes down 10 px from the right edge, makes
	 * five moves of 50 px at 10 ms steps, and lifts 250 px left of the start after 60 ms.
	 */
	static void swipe(View view) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f, x = view.getWidth() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - 50 * i, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 250, y, 0));
	}

	@Test
	public void tabsHighlightTrackFlagAndShowTheirPageWhichReloadsOnResume() throws Exception {
		TestSupport.serve("home-main");
		ActivityController<MainActivity> controller = TestSupport.launch(TestSupport.launcher());
		MainActivity home = controller.get();
		ViewPager pager = home.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		// The pager must ignore the drag and still be on page 0 once the upcoming list has loaded.
		swipe(pager);
		TestSupport.waitUntil(() -> "Alpha".equals(firstUpcoming(home)));
		assertEquals(0, pager.getCurrentItem());

		int[] icons = { R.drawable.menu_live_select, R.drawable.menu_upcoming_select,
				R.drawable.menu_archives_select, R.drawable.menu_lyrics_select };
		int[] backgrounds = { R.drawable.live_bg3_hdpi, R.drawable.upcome_bg2_hdpi, R.drawable.archi_bg1_hdpi,
				R.drawable.lyrics_bg4_hdpi };
		String[] events = { "Watch Live/WatchLive_Click/WatchLiveElmevan", "Upcoming/Upcoming_Click/UpcomingSatsangs",
				"Archive/Archive_Click/ArchiveSatsangs", "Lyrics/Lyrics_Click/LyricsOfSatsangs" };
		String[] flags = { ElmeVanUtils.WATCHFLAG, ElmeVanUtils.UPCOMINGFLAG, ElmeVanUtils.ARCHIVEFLAG,
				ElmeVanUtils.LYRICSFLAG };
		// Clicked out of order, so each tab is checked after a different previous selection.
		for (int tab : new int[] { 3, 2, 0, 1 }) {
			tab(home, TABS[tab]).performClick();
			for (int other = 0; other < 4; other++)
				assertEquals(other == tab ? 0xCC000000 : 0xFFFFFFFF,
						tab(home, TABS[other]).getCurrentTextColor());
			assertEquals(icons[tab], iconOf(tab(home, TABS[tab])));
			assertEquals(backgrounds[tab],
					shadowOf(home.findViewById(R.id.bg).getBackground()).getCreatedFromResId());
			List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Analytics");
			// The latest line logged under the Analytics tag must end with the tab's slash-joined
			// event.
			assertTrue(hits.get(hits.size() - 1).msg.endsWith(" " + events[tab]));
			// Each tab stores index+1 ones under its flag. Tab 3 gives "1111".substring(0) =
			// "1111", and tab 0 gives substring(3) = "1".
			assertEquals("1111".substring(3 - tab), pref(flags[tab]));
			assertEquals(tab, pager.getCurrentItem());
		}

		// Switching the data, then pausing and resuming, must reload the list so its first title
		// turns to Beta.
		TestSupport.serve("home-other");
		controller.pause().resume();
		TestSupport.waitUntil(() -> "Beta".equals(firstUpcoming(home)));
	}

	@Test
	public void notificationTypeOpensItsTabAtStartAndWhenOpen() throws Exception {
		TestSupport.serve("home-main");
		ActivityController<MainActivity> controller = TestSupport.launch(TestSupport.launcher().putExtra("Type", "ARCHIVES"));
		MainActivity home = controller.get();
		ViewPager pager = home.findViewById(R.id.pager);
		// Type ARCHIVES at launch opens page 2 with the archives icon selected.
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.menu_archives_select, iconOf(tab(home, R.id.txt_archives)));

		// A later intent with Type LYRICS moves the open home to page 3 and deselects the archives
		// icon.
		controller.newIntent(new Intent(app, MainActivity.class).putExtra("Type", "LYRICS"));
		assertEquals(3, pager.getCurrentItem());
		assertEquals(R.drawable.menu_archives_unselect, iconOf(tab(home, R.id.txt_archives)));
	}

	@Test
	public void offlineAlertClosesAndHomeIsBuiltOnceConnected() throws Exception {
		TestSupport.serve("home-main");
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// Clearing the active network makes the app see itself as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity closed = TestSupport.launch(TestSupport.launcher()).get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(app.getString(R.string.settitle), shadowOf(alert).getTitle().toString());
		assertEquals(app.getString(R.string.setmessage), shadowOf(alert).getMessage().toString());
		// The positive button finishes the home; idling the main looper runs the queued work
		// before the check.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(closed.isFinishing());

		ActivityController<MainActivity> controller = TestSupport.launch(TestSupport.launcher());
		alert = ShadowAlertDialog.getLatestAlertDialog();
		// While offline, no push registration is started.
		assertNull(shadowOf(app).getNextStartedService());
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// Resuming with a network again closes the alert and builds the home: registration starts,
		// the pager has four pages and all tabs are shown.
		controller.pause().resume();
		MainActivity home = controller.get();
		assertFalse(alert.isShowing());
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
		assertEquals(4, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
		for (int tab : TABS)
			assertTrue(tab(home, tab).isShown());
		tab(home, R.id.txt_lyrics).performClick();
		assertEquals(3, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		TestSupport.waitUntil(() -> "Alpha".equals(firstUpcoming(home)));
	}

	@Test
	public void eachTabShowsTheOfflineAlertWhenResumedOffline() throws Exception {
		TestSupport.serve("home-main");
		ActivityController<MainActivity> controller = TestSupport.launch(TestSupport.launcher());
		TestSupport.idle();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		controller.pause().resume();
		// The home's own alert and one from each of the four tabs.
		assertEquals(5, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
		// Clicking the latest alert's positive button alone finishes the home activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void notificationOpenedOfflineShowsTheAlertThenTheHomeOnceConnected() throws Exception {
		TestSupport.serve("home-main");
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ActivityController<MainActivity> controller = TestSupport.launch(TestSupport.launcher().putExtra("Type", "LYRICS"));
		// The alert must still be showing after a second Type arrives while offline.
		controller.newIntent(new Intent(app, MainActivity.class).putExtra("Type", "ARCHIVES"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		// Back online, resume closes that alert and builds the four-page pager.
		controller.pause().resume();
		assertFalse(alert.isShowing());
		assertEquals(4, ((ViewPager) controller.get().findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void pushRegistersOnceAndAMessageNotificationOpensItsTab() throws Exception {
		TestSupport.serve("home-main");
		TestSupport.launch(TestSupport.launcher());
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertNotNull(register.getStringExtra("sender"));
		// The registration reply must land in preferences under "reg"; idling lets the receiver
		// run first.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "r-42"));
		TestSupport.idle();
		assertEquals("r-42", pref("reg"));

		ActivityController<MainActivity> controller = TestSupport.launch(TestSupport.launcher());
		// A second launch, with an id now stored, starts no further registration.
		assertNull(shadowOf(app).getNextStartedService());
		// A message broadcast must post exactly one notification, whose text is the message and
		// whose tap targets MainActivity.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("Type", "UPCOMING")
				.putExtra("message", "Satsang soon"));
		TestSupport.idle();
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Satsang soon", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		// Delivering that tap's intent to the open home shows page 1, the upcoming tab.
		controller.newIntent(open);
		assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.pager)).getCurrentItem());
	}
}

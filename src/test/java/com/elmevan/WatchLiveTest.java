package com.elmevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevan.header.Audio;
import com.elmevan.utils.WebViewForAUrl;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 5-7: the Watch Live page, not live and live, and its buttons. The page's countdown reads
 * System.currentTimeMillis(); instrumenting it makes that the fake clock that idleFor advances.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.elmevan.WatchLiveFragment")
public class WatchLiveTest {

	private final TimeZone zone = TimeZone.getDefault();
	private ActivityController<MainActivity> controller;
	private MainActivity home;

	@Before
	public void setUp() {
		// No daylight time, so the zone label does not depend on the day the tests run.
		TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	// Job 5, with a time in the event's zone (02:03 on 1 Jan in Kolkata) shown in the device's
	// (10:33 on 31 Dec in Honolulu); only the first item decides, the second is live.
	@Test
	public void notLiveShowsEventAndCountdownThenReloadsOnceAtStart() throws Exception {
		SystemClock.setCurrentTimeMillis(Instant.parse("2026-12-30T18:29:30Z").toEpochMilli());
		start("watch-notlive", R.id.layout_nonlive);
		assertEquals("New Year Satsang", text(R.id.txt_nonlive_title));
		assertEquals("10:33 HST", text(R.id.txt_nonlive_time));
		assertEquals("31-Dec-2026", text(R.id.txt_nonlive_date));
		assertEquals("Main Hall", text(R.id.txt_nonlive_place));
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) home.findViewById(R.id.img_banner))
				.startsWith("http://127.0.0.1:9/banner.jpg"));
		assertEquals("1 2 3", countdown()); // 1 day 2 h 3 min 30 s to go
		TestSupport.serve("watch-live");
		// To 90 s before the start in one step (as if the device slept), then tick by tick.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(93720));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0 0 1", countdown());
		assertEquals(0, starts());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		TestSupport.waitUntil(() -> home.findViewById(R.id.layout_live).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, starts());
	}

	// Job 5: a reload replaces the countdown, and none ticks on once the screen is gone.
	@Test
	public void countdownStopsWithItsScreen() throws Exception {
		SystemClock.setCurrentTimeMillis(Instant.parse("2026-12-30T18:29:30Z").toEpochMilli());
		start("watch-notlive", R.id.layout_nonlive);
		home.findViewById(R.id.reminder).performClick();
		TestSupport.idle();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(27));
		assertEquals(0, starts());
	}

	// Job 6; only the first item decides, the second is not live.
	@Test
	public void liveShowsTranscriptAndLinksRefreshesAndLoadsMore() throws Exception {
		WatchLiveFragment page = start("watch-live", R.id.layout_live);
		ListView list = home.findViewById(R.id.list_watch);
		View header = list.getAdapter().getView(0, null, list);
		assertEquals("Evening Satsang", ((TextView) header.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("Live from the hall", ((TextView) header.findViewById(R.id.txt_desc)).getText().toString());
		TextView transcript = list.getAdapter().getView(1, null, list).findViewById(R.id.txt_title);
		assertEquals("Welcome all", transcript.getText().toString().trim());
		ViewPager pager = header.findViewById(R.id.pager);
		assertEquals("[Youtube, LiveStream, Audio]", titles(pager));
		Intent video = open(page, pager, 0);
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("https://www.youtube.com/watch?v=Vid21", video.getDataString());
		Intent stream = open(page, pager, 1);
		assertEquals(WebViewForAUrl.class.getName(), stream.getComponent().getClassName());
		assertEquals("http://stream.example/21", stream.getStringExtra("url"));
		Intent audio = open(page, pager, 2);
		assertEquals(Intent.ACTION_VIEW, audio.getAction());
		assertEquals("http://audio.example/21.mp3", audio.getDataString());
		// A page the system recreates from its saved arguments keeps its link.
		Fragment again = Fragment.instantiate(home, Audio.class.getName(),
				((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getArguments());
		home.getSupportFragmentManager().beginTransaction().add(R.id.bg, again).commitNow();
		again.getView().findViewById(R.id.img_watch).performClick();
		assertEquals(audio.getDataString(), shadowOf(home).getNextStartedActivity().getDataString());

		List<?> highlights = ReflectionHelpers.<List<?>>getField(page, "Highlightslist");
		assertEquals(15, highlights.size());
		TestSupport.scrollToEnd(list);
		TestSupport.waitUntil(() -> highlights.size() == 20);

		TestSupport.serve("watch-live2");
		home.findViewById(R.id.reminder).performClick();
		TestSupport.waitUntil(() -> ((TextView) header.findViewById(R.id.txt_title)).getText().toString()
				.equals("Night Satsang"));
		assertEquals("[Youtube, Audio]", titles(pager));
		assertEquals("https://www.youtube.com/watch?v=Vid31", open(page, pager, 0).getDataString());
		assertEquals("http://audio.example/31.mp3", open(page, pager, 1).getDataString());
	}

	// Job 7.
	@Test
	public void notLiveButtonsShareAskAndRemindOfTheFirstEvent() throws Exception {
		start("watch-notlive", R.id.layout_nonlive);
		home.findViewById(R.id.txt_nonlive_share).performClick();
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(SharingActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("New Year Satsang|2026-12-31 10:33:00|11|Songs and silence", share.getStringExtra("Title")
				+ "|" + share.getStringExtra("Date") + "|" + share.getStringExtra("Id") + "|" + share.getStringExtra("Msg"));
		home.findViewById(R.id.txt_nonlive_ask).performClick();
		assertEquals(AskSriSri.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.txt_nonlive_reminder).performClick();
		Intent remind = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, remind.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, remind.getData());
		assertEquals("New Year Satsang", remind.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("Songs and silence", remind.getStringExtra(CalendarContract.Events.DESCRIPTION));
		assertEquals(Instant.parse("2026-12-31T20:33:00Z").toEpochMilli(),
				remind.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
	}

	/** Starts the app from the launcher on the Watch Live page and waits for the given layout. */
	private WatchLiveFragment start(String data, int layout) throws Exception {
		TestSupport.serve(data);
		controller = TestSupport.launch(TestSupport.launcher());
		home = controller.get();
		TestSupport.waitUntil(() -> home.findViewById(layout).getVisibility() == View.VISIBLE);
		return (WatchLiveFragment) home.getSupportFragmentManager().getFragments().get(0);
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private String countdown() {
		return text(R.id.txt_nolive_days) + " " + text(R.id.txt_nolive_hours) + " " + text(R.id.txt_nolive_mins);
	}

	/** The reloads the countdown started at the start time (it logs "Start" for each). */
	private long starts() {
		return ShadowLog.getLogsForTag("Elmevan").stream().filter(l -> l.msg.equals("Start")).count();
	}

	private static String titles(ViewPager pager) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			titles.append(i == 0 ? "[" : ", ").append(pager.getAdapter().getPageTitle(i));
		return titles.append("]").toString();
	}

	/** Shows page i of the header's pager, taps its watch image and returns the intent sent. */
	private Intent open(WatchLiveFragment page, ViewPager pager, int i) {
		pager.setCurrentItem(i);
		shadowOf(Looper.getMainLooper()).idle();
		PagerAdapter pages = pager.getAdapter();
		Fragment link = (Fragment) pages.instantiateItem(pager, i);
		pages.finishUpdate(pager);
		link.getView().findViewById(R.id.img_watch).performClick();
		return shadowOf(home).getNextStartedActivity();
	}
}

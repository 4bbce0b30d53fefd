/*
 * Robolectric tests of the Upcoming and Archives tabs and the archive detail screen. They check
 * row formatting and paging on scroll, including a failed page and a short last page. They also
 * check the share, reminder and link intents, and how the detail header picks its media. Each test
 * serves a named data set and opens a tab through open, then reads rows built straight from the
 * list adapters and the intents that clicks start.
 */
package com.elmevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevan.adapter.ArchivesAdapter;
import com.elmevan.adapter.WatchAdapter;
import com.elmevan.utils.WebViewForAUrl;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** Jobs 8-10: Upcoming, Archives and the archive detail, with their paging and media rules. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/**
	 * Saved so tearDown can restore the process-wide default zone that setUp replaces.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() {
		// Fixes the device zone so converted times read in IST; for example, 18:00 New York
		// becomes 04:30 the next day.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
	}

	@After
	public void tearDown() {
		// The default zone is process-wide, so leaving it changed would shift times in later
		// tests.
		TimeZone.setDefault(zone);
	}

	@Test
	public void upcomingListsEventsPagesSharesAndReminds() throws Exception {
		// Waits for the first page of 15 rows.
		ListView list = open("lists-upcoming", R.id.txt_upcoming, R.id.list_Upcoming, 15);
		View row = row(list, 0);
		assertEquals("Evening Satsang", text(row, R.id.txt_title));
		assertEquals("08-Jan-2027", text(row, R.id.txt_date)); // 18:00 New York is 04:30 IST
		assertEquals("04:30 IST", text(row, R.id.txt_time));
		assertEquals("Boston", text(row, R.id.txt_place));
		// The first load is page 1 of 15; the scroll appends page 2: the 16th item only. A failed
		// page is asked for again by the next scroll.
		assertEquals(15, list.getCount());
		// Serving broken data before the scroll makes that page request fail.
		TestSupport.serve("broken");
		TestSupport.scrollToEnd(list);
		TestSupport.idle();
		assertEquals(15, list.getCount());
		TestSupport.serve("lists-upcoming");
		TestSupport.scrollToEnd(list);
		TestSupport.waitUntil(() -> list.getCount() == 16);
		assertEquals("Last", text(row(list, 15), R.id.txt_title));
		// The share intent carries the event's title, converted date, Id and message.
		Intent share = click(row.findViewById(R.id.img_share1));
		assertEquals(SharingActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("Evening Satsang", share.getStringExtra("Title"));
		// The date extra is the device-zone time that getDate's conversion produces.
		assertEquals("2027-01-08 04:30:00", share.getStringExtra("Date"));
		assertEquals("2002", share.getStringExtra("Id"));
		assertEquals("All welcome", share.getStringExtra("Msg"));
		Intent remind = click(row.findViewById(R.id.img_reminder));
		assertEquals(Intent.ACTION_INSERT, remind.getAction());
		assertEquals("Evening Satsang", remind.getStringExtra(CalendarContract.Events.TITLE));
		// 2027-01-07 18:00 New York
		assertEquals(1799362800000L, remind.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		// The reminder list is built from the intent the reminder button sent, and must hold all
		// 16 loaded events, first to last.
		Intent reminders = click(list.getRootView().findViewById(R.id.reminder));
		ListView rows = (ListView) Robolectric.buildActivity(ReminderActivity.class, reminders).setup()
				.get().findViewById(R.id.list_reminder);
		TestSupport.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 16);
		assertEquals("Evening Satsang", text(row(rows, 0), R.id.txt_title));
		assertEquals("Last", text(row(rows, 15), R.id.txt_title));
	}

	@Test
	public void upcomingEmptyShowsCentreMessage() throws Exception {
		// Data with no upcoming events must show the centre message and hide the list.
		TestSupport.serve("lists-empty");
		MainActivity home = TestSupport.launch(TestSupport.launcher()).get();
		home.findViewById(R.id.txt_upcoming).performClick();
		View centre = home.findViewById(R.id.center);
		TestSupport.waitUntil(() -> centre.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.list_Upcoming).getVisibility());
	}

	@Test
	public void archivesListPageLinksAndRowOpenDetail() throws Exception {
		ListView list = open("lists-archives", R.id.txt_archives, R.id.list_archives, 15);
		View row = row(list, 0);
		assertEquals("Talk", text(row, R.id.txt_title));
		assertEquals("06-Dec-2025", text(row, R.id.txt_date));
		assertEquals("Hall", text(row, R.id.txt_place));
		View root = list.getRootView();
		// Both header links open WebViewForAUrl with a heading and a URL.
		Intent wisdom = click(root.findViewById(R.id.tv_reminder));
		assertEquals(WebViewForAUrl.class.getName(), wisdom.getComponent().getClassName());
		assertEquals("Wisdom", wisdom.getStringExtra("heading"));
		assertEquals("http://www.wisdom-site.example/daily-wisdom?mobile=1", wisdom.getStringExtra("url"));
		Intent subscribe = click(root.findViewById(R.id.tv_subscrib));
		assertEquals(WebViewForAUrl.class.getName(), subscribe.getComponent().getClassName());
		assertEquals("Subscribe", subscribe.getStringExtra("heading"));
		assertEquals("http://feedburner.google.com/fb/a/mailverify?uri=examplefeed",
				subscribe.getStringExtra("url"));
		app.clearNextStartedActivities();
		// Clicking row 0 sends its Id, title, description, YouTube URL and highlights flag to
		// ArchiveDetail.
		list.performItemClick(row, 0, 0);
		Intent detail = app.getNextStartedActivity();
		assertEquals(ArchiveDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("31", detail.getStringExtra("Id"));
		assertEquals("Talk", detail.getStringExtra("Title"));
		assertEquals("On silence", detail.getStringExtra("Description"));
		assertEquals("https://www.youtube.com/watch?v=Vid31", detail.getStringExtra("youtubeurl"));
		assertEquals("Y", detail.getStringExtra("HighlightsFlag"));
	}

	@Test
	public void archivesPagingStopsAfterShortPage() throws Exception {
		ListView list = open("lists-archives", R.id.txt_archives, R.id.list_archives, 15);
		// The archives fragment is found among the activity's fragments so its page counter can be
		// read.
		ArchivesFragment archives = (ArchivesFragment) home(list).getSupportFragmentManager().getFragments()
				.stream().filter(f -> f instanceof ArchivesFragment).findFirst().get();
		TestSupport.scrollToEnd(list); // page 2 is full (15): paging stays open
		TestSupport.waitUntil(() -> list.getCount() == 30);
		TestSupport.scrollToEnd(list); // page 3 is short (1): paging stops
		TestSupport.waitUntil(() -> list.getCount() == 31);
		assertEquals("Last", text(row(list, 30), R.id.txt_title));
		TestSupport.scrollToEnd(list);
		// page is still 3 after the extra scroll, so a short page ends paging.
		assertEquals(3, archives.page); // no request for page 4 was started
		assertEquals(31, list.getCount());
		// A reload asks for the first page again, and paging starts again from there.
		home(list).findViewById(R.id.txt_archives).performClick();
		controller.pause().resume();
		TestSupport.waitUntil(() -> list.getCount() == 15);
		assertEquals("Talk", text(row(list, 0), R.id.txt_title));
		TestSupport.scrollToEnd(list);
		TestSupport.waitUntil(() -> list.getCount() == 30);
	}

	@Test
	public void archiveDetailShowsVideoTranscriptsHighlightsAndShares() throws Exception {
		ListView list = open("lists-archives", R.id.txt_archives, R.id.list_archives, 15);
		ArchiveDetail detail = detail(list, 0, "Talk");
		ListView rows = (ListView) detail.findViewById(R.id.list_archivesdetail);
		// Row 0 of the detail list is its header, built fresh from the adapter.
		View head = row(rows, 0);
		assertEquals("On silence", text(head, R.id.txt_archivesdesc));
		View video = head.findViewById(R.id.youtube_view);
		assertEquals(View.VISIBLE, video.getVisibility());
		// With a YouTube URL the player view is shown, and its first child's text, Vid31, matches
		// the v parameter of the row's URL.
		assertEquals("Vid31", ((TextView) ((ViewGroup) video).getChildAt(0)).getText().toString());
		assertEquals(View.GONE, head.findViewById(R.id.img_poster).getVisibility());
		assertEquals(View.GONE, head.findViewById(R.id.img_audio).getVisibility());
		// Transcripts are the rows shown first: the header plus two parts.
		assertTranscripts(rows);
		head.findViewById(R.id.btn_highlights).performClick();
		// Highlights swap the wrapped adapter to WatchAdapter once loaded. The rows become the
		// header plus two categories, each with its own share button.
		TestSupport.waitUntil(() -> shows(rows, WatchAdapter.class));
		assertEquals(3, rows.getCount());
		assertEquals("Be kind", text(row(rows, 1), R.id.category));
		assertEquals("Rest", text(row(rows, 2), R.id.category));
		Intent share = click(row(rows, 2).findViewById(R.id.share));
		assertEquals(SharingActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("Rest", share.getStringExtra("Msg"));
		// The transcript button swaps back to ArchivesAdapter with the same rows.
		head.findViewById(R.id.btn_transcript).performClick();
		TestSupport.waitUntil(() -> shows(rows, ArchivesAdapter.class));
		assertTranscripts(rows);
		// The header share sends the archive's type, title, description and Id.
		share = click(detail.findViewById(R.id.img_share1));
		assertEquals(SharingActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("Archive", share.getStringExtra("DetailType"));
		assertEquals("Talk", share.getStringExtra("Title"));
		assertEquals("On silence", share.getStringExtra("Msg"));
		assertEquals("31", share.getStringExtra("Id"));
	}

	@Test
	public void archiveDetailMediaByPriority() throws Exception {
		ListView list = open("lists-archives", R.id.txt_archives, R.id.list_archives, 15);
		// For rows 1 to 4 the player is hidden. A live URL shows the poster. An audio URL shows
		// the audio frame with its play icon. An image shows the frame without the icon and starts
		// nothing on click. A row with none of these hides both.
		View live = media(detail(list, 1, "Live"), View.VISIBLE, View.GONE);
		Intent web = click(live.findViewById(R.id.img_poster));
		assertEquals(WebViewForAUrl.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:9/live", web.getStringExtra("url"));
		View audio = media(detail(list, 2, "Audio"), View.GONE, View.VISIBLE);
		assertEquals(View.VISIBLE, audio.findViewById(R.id.img_audio2).getVisibility());
		Intent play = click(audio.findViewById(R.id.img_audio));
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://127.0.0.1:9/a.mp3", play.getDataString());
		View image = media(detail(list, 3, "Image"), View.GONE, View.VISIBLE);
		assertEquals(View.GONE, image.findViewById(R.id.img_audio2).getVisibility());
		assertNull(click(image.findViewById(R.id.img_audio)));
		media(detail(list, 4, "None"), View.GONE, View.GONE);
		// Row 5's header shows the player again, with Vid36.
		View head = row((ListView) detail(list, 5, "Short").findViewById(R.id.list_archivesdetail), 0);
		assertEquals("Vid36", ((TextView) ((ViewGroup) head.findViewById(R.id.youtube_view)).getChildAt(0)).getText().toString());
	}

	/** The detail header after checking: no player, and the poster and audio/image frames as given. */
	private static View media(ArchiveDetail detail, int poster, int audio) {
		View head = row((ListView) detail.findViewById(R.id.list_archivesdetail), 0);
		assertEquals(View.GONE, head.findViewById(R.id.youtube_view).getVisibility());
		assertEquals(poster, head.findViewById(R.id.img_poster).getVisibility());
		assertEquals(audio, head.findViewById(R.id.img_audio).getVisibility());
		return head;
	}

	private static void assertTranscripts(ListView rows) {
		// Three rows: the header at 0, then the two transcript parts, whose date text carries a
		// "Created date : " prefix.
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("Part one", text(row(rows, 1), R.id.txt_title));
		assertEquals("Created date : 2025-12-05 21:10:00", text(row(rows, 1), R.id.txt_date));
		assertEquals("Part two", text(row(rows, 2), R.id.txt_title));
	}

	/** Clicks an archives row and starts ArchiveDetail from the Intent it sent, once loaded. */
	private ArchiveDetail detail(ListView list, int position, String title) throws Exception {
		// Cleared so that getNextStartedActivity returns the row click's intent, not an earlier
		// one.
		app.clearNextStartedActivities();
		list.performItemClick(row(list, position), position, position);
		ArchiveDetail detail = Robolectric.buildActivity(ArchiveDetail.class, app.getNextStartedActivity())
				.setup().get();
		ListView rows = (ListView) detail.findViewById(R.id.list_archivesdetail);
		// The detail loads asynchronously; waiting on the header title also confirms the right row
		// was opened.
		TestSupport.waitUntil(() -> rows.getAdapter() != null
				&& title.equals(text(row(rows, 0), R.id.txt_archivestitle)));
		return detail;
	}

	/** Serves data, starts the home screen, taps a tab and waits for its list to hold count rows or more. */
	private ListView open(String data, int tab, int listId, int count) throws Exception {
		TestSupport.serve(data);
		controller = TestSupport.launch(TestSupport.launcher());
		MainActivity home = controller.get();
		home.findViewById(tab).performClick();
		ListView list = (ListView) home.findViewById(listId);
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getCount() >= count);
		return list;
	}

	private static MainActivity home(View view) {
		// The cast relies on the list having been inflated with MainActivity as its context.
		return (MainActivity) view.getContext();
	}

	/** The activity a click starts, or null. */
	private Intent click(View view) {
		// Clearing first means the result is only what this click started, or null when it started
		// nothing.
		app.clearNextStartedActivities();
		view.performClick();
		return app.getNextStartedActivity();
	}

	/** Whether the list shows rows of that adapter class: set only once its load has finished. */
	private static boolean shows(ListView list, Class<?> rows) {
		// ListView wraps its adapter in HeaderViewListAdapter when header or footer views are
		// added, which this cast relies on.
		return rows.isInstance(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
	}

	private static View row(ListView list, int position) {
		// Passing no recycled view builds a new one, so its clicks run the listeners the adapter
		// sets.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}

/*
 * Robolectric tests that drive the app from its home screen into the lyrics tab, the Ask form, the
 * share sheet and the web page screen, with data served by the shared test backend through
 * TestSupport. Each test calls home(), which loads the "screens" data, launches MainActivity from
 * the launcher intent and keeps its controller in started. Navigation works by clicking a view and
 * taking the intent it started with next(). start() then checks the target class and builds that
 * activity. Background loads are waited out with TestSupport.waitUntil, and restore() puts back
 * any time zone a test changed.
 */
package com.elmevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevan.adapter.WatchAdapter;
import com.elmevan.utils.ElmeVanUtils;
import com.elmevan.utils.WebViewForAUrl;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Lyrics, Ask, the share sheet and the web page screen, reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Every expected share link begins with this base, and the asserts append paths such as
	 * "app/1" or "s/1".
	 */
	private static final String S = "http://s.x/";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the instance is built, before any test body runs, so restore() can reset the
	 * zone that shareWordings sets to UTC.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * Set by home(); lyrics uses it to pause, resume and recreate the home screen.
	 */
	private ActivityController<MainActivity> started;

	@After
	public void restore() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void lyrics() throws Exception {
		MainActivity h = home();
		h.findViewById(R.id.txt_lyrics).performClick();
		Fragment f = lyricsTab(h);
		ViewPager p = f.getView().findViewById(R.id.pager1);
		// rows() returns -1 until page 0's list and adapter exist, so this keeps polling until the
		// first batch of 15 has loaded.
		TestSupport.waitUntil(() -> rows(f, 0) == 15);
		assertEquals("One Two Three", p.getAdapter().getPageTitle(0) + " "
				+ p.getAdapter().getPageTitle(1) + " " + p.getAdapter().getPageTitle(2));
		TestSupport.scrollToEnd(list(f, 0));
		// Scrolling to the end loads the next batch, which here adds one row, so 15 becomes 16.
		TestSupport.waitUntil(() -> rows(f, 0) == 16);
		// With the default offscreen limit of 1, showing page 1 also creates page 2, which is why
		// the next wait reads page 2.
		p.setCurrentItem(1);
		TestSupport.waitUntil(() -> rows(f, 2) == 1 && title(list(f, 2), 0).equals("V"));
		p.setCurrentItem(0);
		TestSupport.idle();
		// Moving back must keep page 0's 16 rows, so the load of page 2 did not reset page 0.
		assertEquals(16, rows(f, 0));
		assertEquals("T1", title(list(f, 0), 0));

		list(f, 0).performItemClick(null, 0, 0);
		LyricsDetail d = start(LyricsDetail.class, next());
		assertEquals("a1", d.getIntent().getStringExtra("Id"));
		TestSupport.waitUntil(() -> d.lyrics_desc.getText().toString().equals("La"));
		assertEquals("T1 S1", d.lyrics_album.getText() + " " + d.lyrics_singer.getText());
		// The detail's share sends a mailto intent, with the title as subject and the lyrics text
		// as body.
		Intent mail = tap(d.findViewById(R.id.img_share));
		assertEquals(Intent.ACTION_SENDTO + " mailto: T1 La", mail.getAction() + " " + mail.getDataString()
				+ " " + mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getStringExtra(Intent.EXTRA_TEXT));
		Intent video = tap(f.getView().findViewById(R.id.reminder));
		assertEquals(WebViewForAUrl.class.getName(), video.getComponent().getClassName());

		// A refresh through the stored flag builds new pages: page 0 starts again at its first page.
		h.getSharedPreferences(ElmeVanUtils.PreferenceName, 0).edit().putString(ElmeVanUtils.LYRICSFLAG, "1111").commit();
		// The wait below expects 15 rows, not the 16 loaded earlier, so the resume rebuilt page 0
		// from its first batch.
		started.pause().resume();
		TestSupport.waitUntil(() -> rows(f, 0) == 15);
		// Pages the system recreates still ask for their own collection.
		Fragment g = lyricsTab(started.recreate().get());
		TestSupport.waitUntil(() -> rows(g, 0) == 15 && title(list(g, 0), 0).equals("T1"));
	}

	@Test
	public void ask() throws Exception {
		AskSriSri a = start(AskSriSri.class, tap(home().findViewById(R.id.txt_nonlive_ask)));
		// The server is static across tests and may already hold questions, so the new one is
		// looked up at index n.
		int n = TestSupport.server.getQuestions().size();
		fill(a, "Ann", "Pune", "Why?");
		TestSupport.waitUntil(a::isFinishing);
		List<String[]> q = TestSupport.server.getQuestions();
		assertEquals(n + 1, q.size());
		assertArrayEquals(new String[] { "Ann", "Pune", "Why?" }, q.get(n));
		assertEquals("Your question submitted successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void askNeedsEveryField() throws Exception {
		AskSriSri a = start(AskSriSri.class, tap(home().findViewById(R.id.txt_nonlive_ask)));
		// The dialog captured before any submit; if a later dialog is still this same object, no
		// loading dialog was shown.
		Object shown = ShadowDialog.getLatestDialog();
		String[][] cases = { { "", "Pune", "Why?", "Please enter a name" },
				{ "Ann", "", "Why?", "Please enter a city" },
				{ "Ann", "Pune", "", "Please enter a Question" } };
		for (String[] c : cases) {
			// fill reads only the first three entries, so c[3], the expected toast, is ignored
			// there.
			fill(a, c);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			// No loading dialog: no post was started, and the form stays open.
			assertSame(shown, ShadowDialog.getLatestDialog());
			assertFalse(a.isFinishing());
		}
	}

	@Test
	public void askRefusedKeepsTheForm() throws Exception {
		AskSriSri a = start(AskSriSri.class, tap(home().findViewById(R.id.txt_nonlive_ask)));
		fill(a, " ", "Pune", "Why?"); // the server trims the name to nothing and answers "N"
		TestSupport.idle();
		assertFalse(a.isFinishing());
		assertEquals(" ", ((EditText) a.findViewById(R.id.edt_name)).getText().toString());
		// A single space passes the form's own check, so no validation toast appears, and the
		// refused answer shows no success toast either.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void shareSheet() throws Exception {
		Intent live = tap(home().findViewById(R.id.txt_nonlive_share));
		SharingActivity s = start(SharingActivity.class, live);
		Intent fb = tap(s.findViewById(R.id.share_img_fb));
		Intent tw = tap(s.findViewById(R.id.share_img_twitter));
		Intent sms = tap(s.findViewById(R.id.share_img_sms));
		Intent mail = tap(s.findViewById(R.id.share_img_mail));
		assertEquals(Intent.ACTION_VIEW + " www.facebook.com", fb.getAction() + " " + fb.getData().getHost());
		// Facebook and Twitter get the "s/1" link, while SMS and mail below get "app/1".
		assertSharesLive(fb.getData().getQueryParameter("u"), "s/1");
		assertEquals(Intent.ACTION_VIEW + " twitter.com", tw.getAction() + " " + tw.getData().getHost());
		assertSharesLive(tw.getData().getQueryParameter("text"), "s/1");
		assertEquals(Intent.ACTION_SENDTO + " smsto:", sms.getAction() + " " + sms.getDataString());
		assertSharesLive(sms.getStringExtra("sms_body"), "app/1");
		assertEquals(Intent.ACTION_SENDTO + " mailto: Talk", mail.getAction() + " " + mail.getDataString()
				+ " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertSharesLive(mail.getStringExtra(Intent.EXTRA_TEXT), "app/1");

		// Two ways out: back on s, and for t a tap on the llt_share area followed by 400 ms of
		// looper time. The loop checks that each screen hides that area and finishes.
		s.onBackPressed();
		SharingActivity t = start(SharingActivity.class, live);
		t.findViewById(R.id.llt_share).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		for (SharingActivity a : new SharingActivity[] { s, t }) {
			assertEquals(View.GONE, a.findViewById(R.id.llt_share).getVisibility());
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void shareWordings() throws Exception {
		// Fixed at UTC so the expected texts read "13:30 UTC" whatever the host's zone is.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		MainActivity h = home();
		Intent live = tap(h.findViewById(R.id.txt_nonlive_share));
		ArchiveDetail d = archive(h);
		Intent archive = tap(d.findViewById(R.id.img_share1));
		d.btn_highlights.performClick();
		TestSupport.waitUntil(() -> highlights(d) instanceof WatchAdapter);
		// A fresh view of highlight row 0 is built, and its share button is tapped.
		Intent plain = tap(highlights(d).getView(0, null, d.lst_archivesdetail).findViewById(R.id.share));
		assertEquals("Talk - watch live on Jan,02 13:30 UTC using the Live elmevan with Sri Sri app! "
				+ S + "app/1", mail(live));
		assertEquals(" Transcript from Past - on Dec,05 13:30 UTC" + S + "app/3", mail(archive));
		assertEquals("Hl", mail(plain)); // a highlight has no Id to link to
		// A hand-built intent with Id "1" and Msg "Hi" yields the message followed directly by S +
		// "app/1".
		assertEquals("Hi" + S + "app/1", mail(new Intent(app, SharingActivity.class).putExtra("Id", "1").putExtra("Msg", "Hi")));
	}

	@Test
	public void webPage() throws Exception {
		Intent i = tap(archive(home()).img_poster);
		WebViewForAUrl w = start(WebViewForAUrl.class, i);
		assertEquals("ELMEVAN WITH SRI SRI", ((TextView) w.findViewById(R.id.txt_header)).getText().toString());
		WebView v = w.findViewById(R.id.generalwebview);
		ShadowWebView sv = shadowOf(v);
		assertEquals("http://stream.example/a", sv.getLastLoadedUrl());
		View bar = w.findViewById(R.id.pB1);
		// Progress 100 hides the bar and 40 shows it again, so the bar follows each reported value
		// rather than only the first.
		sv.getWebChromeClient().onProgressChanged(v, 100);
		assertEquals(View.GONE, bar.getVisibility());
		sv.getWebChromeClient().onProgressChanged(v, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Returning true means the WebView does not load the mailto link itself. Instead the
		// screen starts a VIEW intent, and a tel link starts DIAL.
		assertTrue(sv.getWebViewClient().shouldOverrideUrlLoading(v, "mailto:a@b.c"));
		Intent m = next();
		sv.getWebViewClient().shouldOverrideUrlLoading(v, "tel:123");
		Intent t = next();
		assertEquals(Intent.ACTION_VIEW + " mailto:a@b.c " + Intent.ACTION_DIAL + " tel:123",
				m.getAction() + " " + m.getDataString() + " " + t.getAction() + " " + t.getDataString());
		sv.setCanGoBack(true);
		// With history available, back goes back once in the page and leaves the screen open.
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, sv.getGoBackInvocations());
		assertFalse(w.isFinishing());

		// With no active network, the new screen shows the setmessage alert, and its positive
		// button finishes the screen.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		WebViewForAUrl off = start(WebViewForAUrl.class, i);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(app.getString(R.string.setmessage), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(off.isFinishing());
	}

	/** The home screen from the launcher, its Watch Live page showing the not-live event. */
	private MainActivity home() throws Exception {
		// The data must be loaded before launch, because the home screen requests it while
		// starting.
		TestSupport.serve("screens");
		started = TestSupport.launch(TestSupport.launcher());
		MainActivity h = started.get();
		TestSupport.waitUntil(() -> h.findViewById(R.id.layout_nonlive).getVisibility() == View.VISIBLE);
		return h;
	}

	/** Opens the first archive from the Archives tab, loaded. */
	private ArchiveDetail archive(MainActivity h) throws Exception {
		h.findViewById(R.id.txt_archives).performClick();
		ListView l = h.findViewById(R.id.list_archives);
		// The wait needs both an adapter and at least one row, since clicking row 0 of an empty
		// list would start nothing.
		TestSupport.waitUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
		l.performItemClick(null, 0, 0);
		ArchiveDetail d = start(ArchiveDetail.class, next());
		TestSupport.waitUntil(() -> d.lst_archivesdetail.getAdapter() != null);
		return d;
	}

	/**
	 * The list has header views, so its adapter is a HeaderViewListAdapter. Unwrapping it reaches
	 * the adapter that shareWordings waits to become a WatchAdapter.
	 */
	private static ListAdapter highlights(ArchiveDetail d) {
		return ((HeaderViewListAdapter) d.lst_archivesdetail.getAdapter()).getWrappedAdapter();
	}

	private static Fragment lyricsTab(MainActivity h) {
		// get() throws NoSuchElementException if the Lyrics tab has not been created.
		return h.getSupportFragmentManager().getFragments().stream()
				.filter(x -> x instanceof LyricsFragment).findFirst().get();
	}

	/** The list of the lyrics page at position i, or null before it exists. */
	private static ListView list(Fragment f, int i) {
		ViewPager p = f.getView().findViewById(R.id.pager1);
		// The pager adapter keeps its pages in the private field mFragments, which is read by
		// reflection. Each missing step yields null so waits can poll early.
		List<Fragment> pages = p.getAdapter() == null ? null : ReflectionHelpers.getField(p.getAdapter(), "mFragments");
		Fragment c = pages == null || pages.size() <= i ? null : pages.get(i);
		return c == null || c.getView() == null ? null : (ListView) c.getView().findViewById(R.id.list_lyrics);
	}

	private static int rows(Fragment f, int i) {
		ListView l = list(f, i);
		// -1 means the list is not ready yet, which keeps it apart from a loaded list with 0 rows.
		return l == null || l.getAdapter() == null ? -1 : l.getAdapter().getCount();
	}

	private static String title(ListView l, int row) {
		// getView with a null convertView builds a fresh row, so the read does not depend on which
		// rows are on screen.
		return ((TextView) l.getAdapter().getView(row, null, l).findViewById(R.id.txt_title)).getText().toString();
	}

	private static void fill(AskSriSri a, String... f) {
		((EditText) a.findViewById(R.id.edt_name)).setText(f[0]);
		((EditText) a.findViewById(R.id.edt_city)).setText(f[1]);
		((EditText) a.findViewById(R.id.edt_question)).setText(f[2]);
		a.findViewById(R.id.btn_submit).performClick();
	}

	private static void assertSharesLive(String text, String link) {
		// The text is passed as the failure message so a mismatch shows it; a null text throws
		// NullPointerException instead.
		assertTrue(text, text.startsWith("Talk - watch live on ") && text.endsWith(S + link));
	}

	/** The text the share sheet started with this intent hands to the mail app. */
	private String mail(Intent share) throws Exception {
		// Each call builds a new sheet from the intent, so the extras alone decide the mail text.
		SharingActivity s = start(SharingActivity.class, share);
		return tap(s.findViewById(R.id.share_img_mail)).getStringExtra(Intent.EXTRA_TEXT);
	}

	private <T extends Activity> T start(Class<T> c, Intent i) {
		// Checking the target first makes a wrong navigation fail here, not later inside the
		// activity; setup() runs it through onResume.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private Intent tap(View v) throws Exception {
		v.performClick();
		return next();
	}

	/** The next activity intent the app starts, waiting for background work. */
	private Intent next() throws Exception {
		// A one-slot array lets the lambda store the intent, because a lambda cannot assign a
		// local variable.
		Intent[] i = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so consecutive calls yield
		// successive intents. waitUntil fails after ten seconds if none comes.
		TestSupport.waitUntil(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
		return i[0];
	}
}

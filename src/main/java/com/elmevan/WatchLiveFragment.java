/*
 * Shows either a live session or a countdown to the next one, from a list fetched from the server.
 * WatchTask posts page 1 to the watch-live endpoint and refills watchlist and Highlightslist, then
 * looks only at the first item. A LiveFlag of "Y" chains to TranscriptTask, which attaches the
 * header, the transcript adapter and the stream pager; any other value shows the upcoming-session
 * panel and starts MyCount. MyCount reloads through WatchTask once the start time passes, and
 * FeaturedListScrollClass with GetmoreCouponlist fetches further highlight pages on scroll. These
 * share the page counter, both lists, the milliseconds start time and the async_watch handle.
 */
package com.elmevan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elmevan.adapter.TestFragmentAdapter;
import com.elmevan.adapter.TranscriptAdapter;
import com.elmevan.utils.GoogleApplication;
import com.elmevan.utils.PostDataHelper;
import com.elmevan.utils.ProgressHUD;
import com.elmevan.utils.ElmeVanUtils;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views are bound in onCreateView. The tasks and timer below write straight into those views and
 * call getActivity() to toggle the layout_live, layout_center and layout_nonlive containers when
 * they finish.
 */
@SuppressLint({ "ValidFragment", "NewApi" })
public class WatchLiveFragment extends Fragment {
	// Preferences file named by ElmeVanUtils.PreferenceName; onResume reads its WATCHFLAG entry to
	// decide whether to reload.
	private SharedPreferences settings;
	// Header layout holding the title, description and stream pager. TranscriptTask adds it to
	// lst_watch and, on a refresh, removes it first so it is not added twice.
	private View header;
	private ProgressHUD mProgressHUD;
	private ListView lst_watch;
	// Created anew by TranscriptTask for each live load; GetmoreCouponlist calls
	// notifyDataSetChanged on it after each page.
	TranscriptAdapter adap;
	private ImageView img_banner, img_refresh;
	private TextView txt_nolive_hours, txt_nolive_mins, txt_nolive_days,
			txt_hours, txt_mins, txt_days, txt_upcoming, txt_startsin;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	// Indexed by the month number minus one when the upcoming date is formatted, so a month field
	// of "07" maps to index 6, "Jul".
	String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
			"Sep", "Oct", "Nov", "Dec" };
	private TextView txt_title, txt_desc, txt_trans;
	private TextView txt_nonlive_title, txt_nonlive_share, txt_nonlive_ask,
			txt_nonlive_reminder;
	private TextView txt_nonlive_time, txt_nonlive_date, txt_nonlive_place,
			txt_watchtitle;
	Typeface avenir_black, avenir_medium, avenir_roman, aleo_bold,
			avenir_book_oblique, avenir_regular, avenir_bold, openSans_regular,
			openSans_light, openSans_semibold,avenir_heavy;
	String formattedDate, watchflag;
	ViewPager mPager;
	PageIndicator mIndicator;
	FeaturedListScrollClass Listscrollclass;
	// Sessions from the last WatchTask load. Element 0 drives the whole screen: the click handlers
	// and the display code read only that element.
	private ArrayList<HashMap<String, String>> watchlist = new ArrayList<HashMap<String, String>>();
	// Highlight entries, each a map with Id and Highlights. WatchTask clears and refills it, and
	// GetmoreCouponlist appends further pages.
	private ArrayList<HashMap<String, String>> Highlightslist = new ArrayList<HashMap<String, String>>();
	// page is the last highlight page requested. WatchTask resets it to 1, each scroll load adds
	// one and a failed load steps it back. LIST_LIMIT is the page size sent as Limit.
	int page = 1, LIST_LIMIT = 15;
	// noMoreList is set by GetmoreCouponlist when a page returns fewer than LIST_LIMIT entries.
	// Timerflag lets MyCount start only one reload; nothing in this class sets it back to false.
	boolean noMoreList, Timerflag = false;
	// async_watch holds whichever WatchTask or GetmoreCouponlist was started last, so onDestroy
	// can cancel only that one.
	protected AsyncTask<String, Void, Boolean> async_watch, async_transcript;
	MyCount counter;
	// milliseconds is the parsed start time in epoch milliseconds. timer writes it and MyCount
	// reads it on every tick.
	long milliseconds, diff, endTime;
	// Labels for the pager's pages in the order they were added, looked up by page position in
	// onPageSelected.
	ArrayList<String> pageNames = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container there is nowhere to attach, so no view is made and no task is started.
		if (container == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.fragment_watch,
				container, false);
		// Inflated apart from the main layout because it is attached to the list as a header
		// rather than placed in the fragment's own hierarchy.
		header = inflater.inflate(R.layout.header_watch, lst_watch, false);
		// initialize all the Params
		initparams(view, header);
		// Customfont
		typeface();

		// Images are cached in memory and on disk; a corner radius of 0 draws the banner with
		// square corners.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
		// Configures the shared ImageLoader singleton before WatchTask makes its first
		// displayImage call.
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(getActivity().getApplicationContext()));

		// Customfont
		typeface();
		//To get Share Preferences
		settings = getActivity().getSharedPreferences(ElmeVanUtils.PreferenceName,
				Context.MODE_PRIVATE);
		// When offline, a dialog that ends the activity is shown and no load starts. Otherwise the
		// first load runs with refresh false, since no header has been added to the list yet.
		if (!ElmeVanUtils.isDataConnected(getActivity()))
			showDialog(0);
		else
			async_watch = new WatchTask(getActivity(), false, true)
					.execute("");
		/**
		 * Share when Live NonLive Session is not running 
		 */
		txt_nonlive_share.setOnClickListener(new View.OnClickListener() {

			// Sends a share event, then opens the sharing screen with the first session's
			// description, title, converted start time and id. It relies on a completed load
			// having filled watchlist.
			@Override
			public void onClick(View v) {
				//Analytics For Share
				Tracker t = GoogleApplication.getTracker(
						GoogleApplication.TrackerName.APP_TRACKER, getActivity());
				t.send(new HitBuilders.EventBuilder()
						.setCategory("Share")
						.setAction("Share_Click")
						.setLabel("Highlight_Share")
						.build());
				//Activity for Share
				Intent i = new Intent(getActivity(), SharingActivity.class);
				i.putExtra("Msg", watchlist.get(0).get("Description"));
				i.putExtra("Title", watchlist.get(0).get("Title"));
				i.putExtra("Date", watchlist.get(0).get("StartDateTime"));
				i.putExtra("Id", watchlist.get(0).get("Id"));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});
		/**
		 * Ask 
		 */
		txt_nonlive_ask.setOnClickListener(new View.OnClickListener() {
			// Opens the question screen; nothing from watchlist is passed to it.
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), AskSriSri.class);
				startActivity(i);
			}
		});
		/**
		 * Reminder of Upcoming Event
		 */
		txt_nonlive_reminder.setOnClickListener(new View.OnClickListener() {

			// Records a reminder event, then hands the first session's converted start time, title
			// and description to ElmeVanUtils.ReminderAlert.
			@Override
			public void onClick(View v) {
				//Analytic for Reminder
				Tracker t = GoogleApplication.getTracker(
						GoogleApplication.TrackerName.APP_TRACKER, getActivity());
				t.send(new HitBuilders.EventBuilder()
						.setCategory("Reminder")
						.setAction("Reminder_Click")
						.setLabel("Upcoming_Reminder")
						.build());
				ElmeVanUtils.ReminderAlert(getActivity(),
						watchlist.get(0).get("StartDateTime"), watchlist.get(0)
								.get("Title"), watchlist.get(0).get("Description"));
			}

		});
		img_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing refresh = true means an already-attached list header is removed before a
				// live refresh.
				async_watch = new WatchTask(getActivity(), true, true)
				.execute("");
			}
		});
		// Kept in a field because GetmoreCouponlist and TranscriptTask change its loading fields
		// directly.
		Listscrollclass = new FeaturedListScrollClass();
		lst_watch.setOnScrollListener(Listscrollclass);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Only page selections are tracked. Each known label sends its own analytics action,
			// and any other label sends nothing.
			@Override
			public void onPageSelected(int pos) {
				// The page position is used as an index into pageNames, so pageNames must match the
				// pages TestFragmentAdapter was built with.
				if (pageNames.get(pos).equals("Youtube")) {
					Tracker t = GoogleApplication.getTracker(
							GoogleApplication.TrackerName.APP_TRACKER, getActivity());
					t.send(new HitBuilders.EventBuilder()
				    .setCategory("Watch Live")
				    .setAction("WatchLive/Youtube_Click")
				    .setLabel("WatchYoutube")
				    .build());
				} else
					if (pageNames.get(pos).equals("LiveStream")) {
					Tracker t = GoogleApplication.getTracker(
							GoogleApplication.TrackerName.APP_TRACKER, getActivity());
					t.send(new HitBuilders.EventBuilder()
				    .setCategory("Watch Live")
				    .setAction("WatchLive/LiveStreame_Click")
				    .setLabel("WatchLiveStream")
				    .build());
				} else if (pageNames.get(pos).equals("Audio")) {
					Tracker t = GoogleApplication.getTracker(
							GoogleApplication.TrackerName.APP_TRACKER, getActivity());
					t.send(new HitBuilders.EventBuilder()
				    .setCategory("Watch Live")
				    .setAction("WatchLive/LiveAudio_Click")
				    .setLabel("WatchLiveAudio")
				    .build());
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		return view;
	}

	/*
	 * Initialize elements
	 */
	private void initparams(View view, View header) {
		// Views of fragment_watch are found through view. The title, description, transcript
		// label, pager and indicator live in the header and must be found through header.
		lst_watch = (ListView) view.findViewById(R.id.list_watch);
		txt_watchtitle = (TextView) view.findViewById(R.id.txt_watchtitle);
		txt_startsin = (TextView) view.findViewById(R.id.txt_startsin);
		txt_title = (TextView) header.findViewById(R.id.txt_title);
		txt_desc = (TextView) header.findViewById(R.id.txt_desc);
		txt_trans = (TextView) header.findViewById(R.id.txt_trans);
		mPager = (ViewPager) header.findViewById(R.id.pager);
		mIndicator = (TitlePageIndicator) header.findViewById(R.id.indicator);
		txt_nonlive_title = (TextView) view.findViewById(R.id.txt_nonlive_title);
		txt_nonlive_time = (TextView) view.findViewById(R.id.txt_nonlive_time);
		txt_nonlive_date = (TextView) view.findViewById(R.id.txt_nonlive_date);
		txt_nonlive_place = (TextView) view.findViewById(R.id.txt_nonlive_place);
		txt_nonlive_share = (TextView) view.findViewById(R.id.txt_nonlive_share);
		txt_nonlive_reminder = (TextView) view
				.findViewById(R.id.txt_nonlive_reminder);
		// The refresh button is the view with id reminder; its click starts a refreshing
		// WatchTask.
		img_refresh = (ImageView) view.findViewById(R.id.reminder);
		img_banner = (ImageView) view.findViewById(R.id.img_banner);
		txt_nolive_hours = (TextView) view.findViewById(R.id.txt_nolive_hours);
		txt_nolive_mins = (TextView) view.findViewById(R.id.txt_nolive_mins);
		txt_nolive_days = (TextView) view.findViewById(R.id.txt_nolive_days);
		txt_hours = (TextView) view.findViewById(R.id.txt_hours);
		txt_mins = (TextView) view.findViewById(R.id.txt_mins);
		txt_days = (TextView) view.findViewById(R.id.txt_days);
		txt_nonlive_ask = (TextView) view.findViewById(R.id.txt_nonlive_ask);
		txt_upcoming = (TextView) view.findViewById(R.id.txt_upcoming);
	}

	// Only a task in the RUNNING state is cancelled; a pending or finished task is left alone.
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (async_watch != null
				&& async_watch.getStatus() == AsyncTask.Status.RUNNING)
			async_watch.cancel(true);
		// The countdown would otherwise keep ticking for a fragment that is gone.
		if (counter != null)
			counter.cancel();
	}

	// This function is added to show Custom font to UI elements
	private void typeface() {

		// Each call loads the fonts from the app's assets again before applying them.
		avenir_black = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Avenir-Black.otf");
		avenir_medium = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Avenir-medium.otf");
		avenir_roman = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Avenir-Roman.otf");
		aleo_bold = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Aleo-Bold.otf");
		avenir_book_oblique = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Avenir-Book_Oblique.otf");

		txt_watchtitle.setTypeface(aleo_bold);
		txt_startsin.setTypeface(avenir_medium);
		
		txt_nolive_days.setTypeface(avenir_black);
		txt_nolive_hours.setTypeface(avenir_black);
		txt_nolive_mins.setTypeface(avenir_black);
		txt_days.setTypeface(avenir_roman);
		txt_hours.setTypeface(avenir_roman);
		txt_mins.setTypeface(avenir_roman);
		txt_nonlive_date.setTypeface(avenir_medium);
		txt_nonlive_time.setTypeface(avenir_medium);
		txt_nonlive_title.setTypeface(avenir_medium);
		txt_nonlive_place.setTypeface(avenir_medium);
		txt_nonlive_reminder.setTypeface(avenir_black);
		txt_nonlive_share.setTypeface(avenir_black);
		txt_nonlive_ask.setTypeface(avenir_medium);

		
		// The header views get fonts too, which works because initparams has already bound them
		// from the header.
		txt_title.setTypeface(avenir_medium);
		txt_desc.setTypeface(avenir_black);
		txt_trans.setTypeface(avenir_medium);
	}

	@Override
	public void onResume() {
		// Another screen can ask for a reload by writing "1" under WATCHFLAG. The flag is
		// committed back to "0" before the load, so one request triggers one reload. An absent
		// entry defaults to "0" and means no reload.
		if (!ElmeVanUtils.isDataConnected(getActivity()))
			showDialog(0);
		else {
			if (settings.getString(ElmeVanUtils.WATCHFLAG, "0").equals("1")) {
				SharedPreferences.Editor edit = settings.edit();
				edit.putString(ElmeVanUtils.WATCHFLAG, "0");
				edit.commit();
				async_watch = new WatchTask(getActivity(), true, true)
						.execute("");
			}
		}
		super.onResume();
	}
	private Dialog showDialog(int d)
	{
		Dialog result = null;
		// Only id 0 builds a dialog; any other id returns null.
		switch (d) {
		case 0:
			{
				AlertDialog.Builder settingsdiag = new AlertDialog.Builder(getActivity());
				settingsdiag.setTitle(R.string.settitle);
				settingsdiag.setIcon(android.R.drawable.ic_dialog_alert);
				settingsdiag.setMessage(R.string.setmessage);
				settingsdiag.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming the offline dialog closes the whole activity, not only this
						// fragment.
						getActivity().finish();
					}
				});
				result = settingsdiag.show();
			}

		default:
			break;
		}
		return result;
	}
	// Countdown Timer to till next Live Session starts
	private void timer(String datevalue) {
		// Parses the converted start time, then formats it and parses it again without seconds. A
		// time of 18:30:45 becomes 18:30, so the countdown targets the start of that minute.
		SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = form.parse(datevalue);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat postFormater = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
		String newDateStr = postFormater.format(date);
		postFormater.setLenient(false);
		Date oldDate = null;
		try {
			oldDate = postFormater.parse(newDateStr);
			milliseconds = oldDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The tick interval is 1000 ms, so the display updates once per second. A reload replaces
		// the running countdown rather than adding another.
		if (counter != null)
			counter.cancel();
		// The first argument is the absolute epoch time, not a remaining duration, so the timer
		// keeps ticking well past the start. MyCount.onTick detects the start itself by comparing
		// the clock with milliseconds.
		counter = new MyCount(milliseconds, 1000);
		counter.start();
	}

	// Creates the fragment with no arguments; all its data is fetched in onCreateView.
	public static Fragment newInstance() {
		return new WatchLiveFragment();
	}

	// This Code is for Loading from down to up
	public class FeaturedListScrollClass implements AbsListView.OnScrollListener {
		/**
		 * A load starts once at most this many items lie beyond the visible window.
		 */
		private int myvisibleThreshold = 1;
		/**
		 * true blocks loading. It starts true, so nothing loads until a scroll gesture leaves the
		 * idle state and sets it false.
		 */
		private boolean myloading = true;
		/**
		 * Counts loads started since TranscriptTask last reset it to 0.
		 */
		private int mystopOverLoading = 0;

		@Override
		public void onScrollStateChanged(AbsListView view,
				int scrollState) {
			// mystopOverLoading is 0 only until the first page load is triggered, and again after
			// each full load. In between, scroll state no longer changes myloading, and only
			// GetmoreCouponlist.onPostExecute can re-enable loading.
			if (mystopOverLoading == 0)
				if (scrollState == SCROLL_STATE_IDLE) {
					myloading = true;
				} else {
					myloading = false;
				}
		}

		@Override
		public void onScroll(AbsListView view,
				int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// Example: 16 items with 10 visible from position 5 gives 16 - 10 = 6 and 1 + 5 = 6,
			// so the next page is requested. The count includes the header row.
			if ((totalItemCount > 0) && (!myloading)
					&& (totalItemCount - visibleItemCount <= myvisibleThreshold
							+ firstVisibleItem)) {
				mystopOverLoading += 1;
				page += 1;
				async_watch = new GetmoreCouponlist(getActivity())
						.execute("");
				// Loading stays closed until the request finishes. If the request fails,
				// GetmoreCouponlist steps the page back and reopens it.
				myloading = true;
			}
		}
	}
	// To Get List of Highlights from Server
	private class GetmoreCouponlist extends AsyncTask<String, Void, Boolean> {
		/**
		 * The activity argument is not kept; the task calls getActivity() when it runs.
		 */
		public GetmoreCouponlist(FragmentActivity activity) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			int start, end;
			// The list size before the request lets the number of new entries be counted
			// afterwards.
			start = Highlightslist.size();
			try {
				ArrayList<String> keys = new ArrayList<String>();
				ArrayList<String> values = new ArrayList<String>();
				keys.add("Page");
				// onScroll has already incremented page, so this asks for the next page.
				values.add(String.valueOf(page));
				keys.add("Limit");
				values.add(String.valueOf(LIST_LIMIT));
				PostDataHelper pdata = new PostDataHelper(keys, values,
						getActivity().getApplicationContext());
				String res = pdata
						.postData(ElmeVanUtils.WATCHLIVE);
				// A null response counts as a failure, so onPostExecute rolls page back.
				if (res == null)
					return false;
				JSONObject jobject = new JSONObject(res);
				JSONObject Detailobj = jobject.getJSONObject("Details");
				JSONArray highlights_array = Detailobj
						.getJSONArray("Highlights");
				if (highlights_array != null) {
					HashMap<String, String> map = new HashMap<String, String>();
					for (int k = 0; k < highlights_array.length(); k++) {
						map.put("Id", highlights_array.getJSONObject(k)
								.getString("Id"));
						map.put("Highlights", highlights_array.getJSONObject(k)
								.getString("Highlights"));
						Highlightslist.add(map);
						// A fresh map after each add makes every list entry a separate object, so
						// later passes do not overwrite earlier entries.
						map = new HashMap<String, String>();
					}
				}
				end = Highlightslist.size();
				// With LIST_LIMIT 15, 15 new entries keep paging open and 7 mark the end.
				if (end - start < LIST_LIMIT)
					noMoreList = true;
				else
					noMoreList = false;
			} catch (Exception e) {
				e.printStackTrace();
				// A missing Details or Highlights key makes getJSONObject or getJSONArray throw,
				// and that also ends here as a failure.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean res) {
			// On success, paging closes for good after a short page and reopens otherwise. On
			// failure page steps back, so the next scroll asks for the same page again.
			if (res) {
				adap.notifyDataSetChanged();
				if (noMoreList) {
					Listscrollclass.myloading = true;
					adap.notifyDataSetChanged();
				} else {
					adap.notifyDataSetChanged();
					Listscrollclass.myloading = false;
				}
			} else {
				page--;
				Listscrollclass.myloading = false;
			}
		}
	}
	// Countdown Timer
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// diff is zero or negative while the start is still ahead, and the remaining seconds
			// are split into days, hours and minutes. Example: 90061 s left gives 1 day; the 3661
			// s over give 1 hour; the 61 s over give 1 minute.
			long endTime = System.currentTimeMillis();
			diff = endTime - milliseconds;
			if (diff < 1) {
				long ss = ((System.currentTimeMillis() - milliseconds) / 1000);
				txt_nolive_days.setText(String.format("%d", Math.abs(ss) / 86400));
				txt_nolive_hours.setText(String.format("%d", Math.abs(ss)
						% 86400 / 3600));
				txt_nolive_mins.setText(String.format("%d", Math.abs(ss) % 86400
						% 3600 / 60));

			} else {
				// After the start has passed, a single reload runs through WatchTask, which
				// switches to the live layout when the first item is live. The counters show zero
				// meanwhile.
				if (Timerflag == false) {
					Log.v("Elmevan", "Start");
					async_watch = new WatchTask(getActivity(), true, true)
							.execute("");
					txt_nolive_days.setText("0");
					txt_nolive_hours.setText("0");
					txt_nolive_mins.setText("0");
					Timerflag = true;
				}
			}
		}
	}

	// Fetches the transcript for one live session id, then rebuilds the live header, list and
	// pager.
	private class TranscriptTask extends AsyncTask<String, Void, Boolean> {
		Context context;
		boolean refresh;
		/**
		 * Stays null when the request fails or the response lacks Details.Data; the adapter is
		 * then built with that null.
		 */
		String transcript;

		private TranscriptTask(Context context, boolean refresh) {
			this.context = context;
			this.refresh = refresh;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String res;
			ArrayList<String> keys = new ArrayList<String>();
			ArrayList<String> values = new ArrayList<String>();
			keys.add("Id");
			values.add(params[0]);
			PostDataHelper pdata = new PostDataHelper(keys, values,
					context.getApplicationContext());
			// The session id is the first execute parameter, passed in by WatchTask.
			res = pdata.postData(ElmeVanUtils.GETLIVETRANSCRIPT.trim());
			if (res != null)
				try {
					JSONObject jobject = new JSONObject(res);
					JSONObject detailobj = jobject.getJSONObject("Details");
					transcript = detailobj.getString("Data");
				} catch (Exception e) {
				}
			// Returns true even when the request or parsing failed, so onPostExecute always
			// rebuilds the live view.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (result) {
						// pageNames is rebuilt for each live item and holds one entry per non-empty
						// link, in the order Youtube, LiveStream, Audio. onPageSelected reads it
						// by page position.
						pageNames.clear();
						if (refresh) {
							lst_watch.removeHeaderView(header);
						}
						adap = new TranscriptAdapter(getActivity(),
								transcript);
						// The header is added before setAdapter because older platform versions
						// reject addHeaderView once an adapter is set.
						lst_watch.addHeaderView(header, null, false);
						lst_watch.setAdapter(adap);
						// Paging starts again from the first scroll, as after the first load.
						Listscrollclass.mystopOverLoading = 0;
						// The live layout is shown and the center and upcoming layouts are hidden.
						getActivity().findViewById(R.id.layout_live).setVisibility(
								View.VISIBLE);
						getActivity().findViewById(R.id.layout_center).setVisibility(
								View.GONE);
						getActivity().findViewById(R.id.layout_nonlive).setVisibility(
								View.GONE);
						String[] url = watchlist.get(0).get("YoutubeLink")
								.split("v=");
						txt_title.setText(watchlist.get(0).get("Title"));
						txt_desc.setText(watchlist.get(0).get("Description"));
						// A link counts as present when it is not an empty string. With only
						// Youtube and Audio links, pageNames is Youtube, Audio, and page 1 is
						// Audio.
						if (!watchlist.get(0).get("YoutubeLink").equals(""))
							pageNames.add("Youtube");
						if (!watchlist.get(0).get("LiveLink").equals(""))
							pageNames.add("LiveStream");
						if (!watchlist.get(0).get("AudioLink").equals(""))
							pageNames.add("Audio");
						
						TestFragmentAdapter mAdapter = new TestFragmentAdapter(getChildFragmentManager(),watchlist,pageNames);
						mPager.setAdapter(mAdapter);
						mIndicator.setViewPager(mPager);
					}	
			} catch (Exception e) {
				// Any failure here, such as a null link value, leaves the previously shown views
				// in place.
				e.printStackTrace();
			}
		}
	}

	// Loads page 1 of sessions and highlights, then switches the screen between live and upcoming.
	private class WatchTask extends AsyncTask<String, Void, Boolean> {
		Context context;
		boolean refresh,loading;
		String BgImageUrl;
		/**
		 * The dialog is built with the activity when the task is created. Every WatchTask here
		 * passes loading true, so it is never shown.
		 */
		ProgressDialog mDialog = new ProgressDialog(getActivity());

		/**
		 * loading true shows no Loading dialog.
		 */
		private WatchTask(Context context, boolean refresh,boolean loading) {
			this.context = context;
			this.refresh = refresh;
			this.loading = loading;
		}

		@Override
		protected void onPreExecute() {
			if(!loading)
			{
				mDialog.setMessage("Loading...");
				mDialog.show();
				mDialog.setCanceledOnTouchOutside(false);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String res;
			try {
				ArrayList<String> keys = new ArrayList<String>();
				ArrayList<String> values = new ArrayList<String>();
				keys.add("Page");
				values.add("1");
				// page is reset here so that later scroll loads continue from page 2.
				page = 1;
				keys.add("Limit");
				values.add(String.valueOf(LIST_LIMIT));
				PostDataHelper pdata = new PostDataHelper(keys, values,
						getActivity().getApplicationContext());
				res = pdata.postData(ElmeVanUtils.WATCHLIVE.trim());
				// A null response leaves both lists unchanged and still returns true, so the
				// screen is redrawn from the previous data.
				if (res != null) {
					JSONObject jobject = new JSONObject(res);
					JSONObject Detailobj = jobject.getJSONObject("Details");
					BgImageUrl = Detailobj.getString("BgImageUrl");
					JSONArray item_array = Detailobj.getJSONArray("Items");
					JSONArray highlights_array = Detailobj
							.getJSONArray("Highlights");
					// Both lists are cleared only after Details, BgImageUrl, Items and Highlights
					// were read, so a response missing those keys keeps the old entries.
					watchlist.clear();
					Highlightslist.clear();
					HashMap<String, String> map;
					if (item_array != null) {
						map = new HashMap<String, String>();
						for (int j = 0; j < item_array.length(); j++) {
							map.put("Id", item_array.getJSONObject(j).getString(
									"Id"));
							map.put("Title", item_array.getJSONObject(j)
									.getString("Title"));
							map.put("Description", item_array.getJSONObject(j)
									.getString("Description"));
							map.put("YoutubeLink", item_array.getJSONObject(j)
									.getString("YoutubeLink"));
							map.put("AudioLink", item_array.getJSONObject(j)
									.getString("AudioLink"));
							map.put("LiveLink", item_array.getJSONObject(j)
									.getString("LiveLink"));
							// Times pass through ElmeVanUtils.getDate with the item's EventTz.
							// timer and the upcoming panel expect the result as yyyy-MM-dd
							// HH:mm:ss.
							map.put("StartDateTime",ElmeVanUtils.getDate(
									item_array.getJSONObject(j).getString("EventTz"),
									item_array.getJSONObject(j).getString(
											"StartDateTime")));
							map.put("EndDateTime",ElmeVanUtils.getDate(
									item_array.getJSONObject(j).getString("EventTz"),
									item_array.getJSONObject(j).getString(
											"EndDateTime")));
							map.put("Place", item_array.getJSONObject(j)
									.getString("Place"));
							map.put("LiveFlag", item_array.getJSONObject(j)
									.getString("LiveFlag"));
							map.put("EventTimeZone", item_array.getJSONObject(j)
									.getString("EventTimeZone"));
							map.put("EventTz", item_array.getJSONObject(j).getString(
									"EventTz"));
							map.put("DateCreated",ElmeVanUtils.getDate(
									item_array.getJSONObject(j).getString("EventTz"),
									item_array.getJSONObject(j).getString(
											"DateCreated")));
							watchlist.add(map);
							map = new HashMap<String, String>();
						}
					}
					if (highlights_array != null) {
						map = new HashMap<String, String>();
						for (int k = 0; k < highlights_array.length(); k++) {
							map.put("Id", highlights_array.getJSONObject(k)
									.getString("Id"));
							map.put("Highlights", highlights_array.getJSONObject(k)
									.getString("Highlights"));
							Highlightslist.add(map);
							map = new HashMap<String, String>();
						}
					}
				}
			} catch (Exception e) {
				// Any JSON error returns false, so onPostExecute only dismisses the dialog.
				return false;
			}
			return true;
		}

		
		@Override
		protected void onPostExecute(Boolean result) {

			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			if(!loading)
			{
				mDialog.dismiss();
			}
			
			try {
				if (result) {

					// Only the first item decides the mode. An empty watchlist throws here, and
					// the catch leaves the screen unchanged.
					if (watchlist.get(0).get("LiveFlag").equals("Y")) {
						async_transcript = new TranscriptTask(getActivity(), refresh)
								.execute(watchlist.get(0).get("Id"));
					} else {

						imageLoader
								.displayImage(BgImageUrl, img_banner, options);

						// timer cancels any earlier countdown before starting this one.
						timer(watchlist.get(0).get("StartDateTime"));

						getActivity().findViewById(R.id.layout_live).setVisibility(
								View.GONE);
						getActivity().findViewById(R.id.layout_center).setVisibility(
								View.GONE);
						getActivity().findViewById(R.id.layout_nonlive).setVisibility(
								View.VISIBLE);

						// StartDateTime is split on the space, then on "-" and ":". A time of
						// 18:30:45 shows as 18:30, and the date reads day-month-year with a month
						// field of 07 shown as Jul.
						String[] time = watchlist.get(0).get("StartDateTime")
								.split(" ");
						String[] date = time[0].split("-");
						String[] timevalue = time[1].split(":");

						
						
						txt_nonlive_title.setText(watchlist.get(0).get("Title"));
						// Only HH:mm is shown, followed by a time zone label from ElmeVanUtils.
						txt_nonlive_time.setText(timevalue[0] + ":"
								+ timevalue[1] + " "
								+ ElmeVanUtils.Capital(ElmeVanUtils.gettimezone1()));
						txt_nonlive_date.setText(date[2] + "-"
								+ months[Integer.parseInt(date[1]) - 1] + "-"
								+ date[0]);
						txt_nonlive_place.setText("" + watchlist.get(0).get("Place"));
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

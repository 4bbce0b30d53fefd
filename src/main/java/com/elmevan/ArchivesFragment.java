/*
 * Shows a paged list of archived items fetched from the server, with two text links that open web
 * pages and row taps that open a detail screen. ArchivesTask does a full load of page 1. It runs
 * from onCreateView when connected, and again from onResume when a stored preference flag reads
 * "111"; it replaces the list and rebuilds the adapter. FeaturedListScrollClass watches scrolling.
 * When the user nears the end, it raises the shared page counter and starts GetmoreCouponlist,
 * which appends the next page to the same list. The tasks and the listener share page,
 * archiveslist, adap and the myloading gate, and async_archives holds whichever task started last.
 */
package com.elmevan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elmevan.adapter.UpcomingAdapter;
import com.elmevan.utils.GoogleApplication;
import com.elmevan.utils.PostDataHelper;
import com.elmevan.utils.ElmeVanUtils;
import com.elmevan.utils.WebViewForAUrl;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ArchivesFragment extends Fragment {

	private ListView lst_archives;
	private TextView txt_wisdom, txt_subscribe;

	/**
	 * Backing list given to the adapter, one map per row keyed by the JSON field names; it is
	 * changed only in the tasks' onPostExecute methods, which run on the main thread.
	 */
	ArrayList<HashMap<String, String>> archiveslist = new ArrayList<HashMap<String, String>>();
	UpcomingAdapter adap;

	FeaturedListScrollClass Listscrollclass;

	/**
	 * Page of the most recent request: a full load sets it to 1, each scroll load raises it by one
	 * before requesting, and a failed scroll load steps it back.
	 */
	int page = 1;
	/**
	 * Sent as Limit on every request, and also the count below which a returned page is taken as
	 * the last one.
	 */
	int LIST_LIMIT = 15;
	/**
	 * Written by GetmoreCouponlist in the background and read in its onPostExecute, once per page.
	 */
	boolean noMoreList;
	String formattedDate;
	
	Typeface aleo_bold, avenir_medium, avenir_regular, avenir_roman,
	avenir_heavy, avenir_black, avenir_bold, avenir_book_oblique;
	
	TextView txt_archivetitle ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container no view is inflated, so neither the first load nor any listener below
		// is set up.
		if (container == null) {
			return null;
		} else {
			ViewGroup rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment_archives, container, false);

			lst_archives = (ListView) rootView.findViewById(R.id.list_archives);
			txt_wisdom = (TextView) rootView.findViewById(R.id.tv_reminder);
			txt_subscribe = (TextView) rootView.findViewById(R.id.tv_subscrib);
			
			txt_archivetitle = (TextView) rootView.findViewById(R.id.txt_archivetitle);

			// Without a connection the dialog takes the place of the first load, and its OK button
			// finishes the host activity.
			if (!ElmeVanUtils.isDataConnected(getActivity())) {
				showDialog(0);
			} else {
				// onPostExecute is posted to the main thread, so it runs after this method returns
				// and finds Listscrollclass already assigned further down.
				async_archives = new ArchivesTask(getActivity(), false)
						.execute("");
			}
			
			// Must follow the findViewById calls above, since it sets fonts on those views.
			typeface();
			
			lst_archives
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Writing "000" before leaving means onResume reloads on return only
							// if the flag has been set to "111" meanwhile.
							SharedPreferences settings = getActivity()
									.getSharedPreferences(
											ElmeVanUtils.PreferenceName, Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = settings.edit();
							edit.putString(ElmeVanUtils.ARCHIVEFLAG, "000");
							edit.commit();
							Tracker t = GoogleApplication.getTracker(
									GoogleApplication.TrackerName.APP_TRACKER,
									getActivity());
							t.send(new HitBuilders.EventBuilder()
							.setCategory("Archive")
							.setAction("Archive/Transcript_Click")
							.setLabel(
									"Transcript")
									.build());
							// The clicked position is used as an index into archiveslist, the same
							// list handed to the adapter, and five of that row's values go along
							// as extras.
							Intent i = new Intent(getActivity(),
									ArchiveDetail.class);
							i.putExtra("Id", archiveslist.get(position).get(
									"Id"));
							i.putExtra("Title", archiveslist.get(position).get(
									"Title"));
							i.putExtra("Description",
									archiveslist.get(position).get(
											"Description"));
							i.putExtra("youtubeurl",
									archiveslist.get(position).get(
											"YoutubeLink"));
							i.putExtra(
									"HighlightsFlag",
									archiveslist.get(position).get(
											"HighlightsFlag"));
							startActivity(i);
						}
					});

			txt_wisdom.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Tracker t = GoogleApplication.getTracker(
							GoogleApplication.TrackerName.APP_TRACKER,
							getActivity());

					t.send(new HitBuilders.EventBuilder()
							.setCategory("Archive")
							.setAction("Archive/Wisdom_Click")
							.setLabel("Wisdom").build());
					// WebViewForAUrl is given a heading and a url extra, and the other link below
					// uses the same pattern.
					Intent i = new Intent(getActivity(), WebViewForAUrl.class);
					i.putExtra("heading", "Wisdom");
					i.putExtra("url",
							"http://www.wisdom-site.example/daily-wisdom?mobile=1");
					startActivity(i);
				}
			});

			txt_subscribe.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Tracker t = GoogleApplication.getTracker(
							GoogleApplication.TrackerName.APP_TRACKER,
							getActivity());

					t.send(new HitBuilders.EventBuilder()
							.setCategory("Archive")
							.setAction("Archive/Subscribe_Click")
							.setLabel("Subscribe").build());
					Intent i = new Intent(getActivity(), WebViewForAUrl.class);
					i.putExtra("heading", "Subscribe");
					i.putExtra("url",
							"http://feedburner.google.com/fb/a/mailverify?uri=examplefeed");
					startActivity(i);
				}
			});

			// The tasks reach this same listener instance through Listscrollclass to open or close
			// paging.
			Listscrollclass = new FeaturedListScrollClass();
			lst_archives.setOnScrollListener(Listscrollclass);

			return rootView;
		}
	}

	/**
	 * Holds the most recently started task, either a full load or a scroll load; onDestroy cancels
	 * only that one.
	 */
	private AsyncTask<String, Void, Boolean> async_archives;

	public class ArchivesTask extends AsyncTask<String, Void, Boolean> {

		Context context;
		boolean refresh;
		// Filled in the background; onPostExecute puts it in the shown list on the main thread.
		ArrayList<HashMap<String, String>> rows;

		/**
		 * The refresh argument is stored but not read by either callback below.
		 */
		public ArchivesTask(Context context, boolean refresh) {
			this.context = context;
			this.refresh = refresh;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {

				ArrayList<String> key = new ArrayList<String>();
				ArrayList<String> value = new ArrayList<String>();

				// Keys and values are paired by index. A full load asks for page 1 and resets page, so
				// scroll loads continue from page 2.
				page = 1;
				key.add("Page");
				value.add(String.valueOf(page));
				key.add("Limit");
				value.add(String.valueOf(LIST_LIMIT));

				PostDataHelper pdata = new PostDataHelper(key, value,
						context.getApplicationContext());

				String res = pdata.postData(ElmeVanUtils.ARCHIVES.trim());
				// A null response skips parsing yet returns true; rows then stays null, so
				// onPostExecute keeps the current list and only rebuilds the adapter over it.
				if (res != null) {
					JSONObject json = new JSONObject(res);

					JSONObject details = json.getJSONObject("Details");
					JSONArray item_array = details.getJSONArray("Items");

					// Reached only after Details/Items parsed; a malformed response leaves the list
					// untouched.
					rows = new ArrayList<HashMap<String, String>>();

					if (item_array != null) {
						// A fresh map is made after each add, so every stored row is its own
						// object.
						HashMap<String, String> map = new HashMap<String, String>();

						// Each key read below must exist in every item; getString throws
						// JSONException on a missing one, failing the whole load instead of
						// skipping that item.
						for (int j = 0; j < item_array.length(); j++) {
							map.put("Id", item_array.getJSONObject(j)
									.getString("Id"));
							map.put("Title", item_array.getJSONObject(j)
									.getString("Title"));
							map.put(
									"Description",
									item_array.getJSONObject(j).getString(
											"Description"));
							map.put(
									"YoutubeLink",
									item_array.getJSONObject(j).getString(
											"YoutubeLink"));
							map.put("AudioLink", item_array.getJSONObject(j)
									.getString("AudioLink"));
							map.put("LiveLink", item_array.getJSONObject(j)
									.getString("LiveLink"));
							map.put("Place", item_array.getJSONObject(j)
									.getString("Place"));
							map.put(
									"HighlightsFlag",
									item_array.getJSONObject(j).getString(
											"HighlightsFlag"));
							// Dates are converted with ElmeVanUtils.getDate using the row's
							// EventTz.
							map.put(
									"DateCreated",
									ElmeVanUtils.getDate(
											item_array.getJSONObject(j)
													.getString("EventTz"),
											item_array.getJSONObject(j)
													.getString("DateCreated")));
							map.put(
									"StartDateTime",
									ElmeVanUtils.getDate(
											item_array.getJSONObject(j)
													.getString("EventTz"),
											item_array.getJSONObject(j)
													.getString("StartDateTime")));
							map.put(
									"EndDateTime",
									ElmeVanUtils.getDate(
											item_array.getJSONObject(j)
													.getString("EventTz"),
											item_array.getJSONObject(j)
													.getString("EndDateTime")));
							map.put("EventTimeZone", item_array.getJSONObject(j)
									.getString("EventTimeZone"));

							map.put("EventTz", item_array.getJSONObject(j)
									.getString("EventTz"));
							
							rows.add(map);
							map = new HashMap<String, String>();
						}
					}
				}

			} catch (JSONException e) {

				
				// A false result makes onPostExecute change nothing, not even the adapter.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean resp) {

			try {

				if (resp) {
					if (rows != null) {
						archiveslist.clear();
						archiveslist.addAll(rows);
					}
					// The adapter is created only here; scroll loads reuse it through adap and
					// just notify it of appended rows.
					adap = new UpcomingAdapter(getActivity(), archiveslist,
							"Archive");
					lst_archives.setAdapter(adap);
					// Paging starts again from the first scroll, as after the first load.
					Listscrollclass.mystopOverLoading = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decides when to fetch the next page: myloading is a gate, closed (true) while idle or while
	 * a page is loading and open (false) while the user is scrolling.
	 */
	public class FeaturedListScrollClass implements AbsListView.OnScrollListener {

		/**
		 * The minimum amount of items to have below your current scroll position
		 * before loading more.
		 */
		private int myvisibleThreshold = 1;

		/**
		 * Starts closed, so nothing loads until a scroll state change or a finished page opens the
		 * gate.
		 */
		private boolean myloading = true;
		/**
		 * Number of scroll loads started since the last full load; any nonzero value keeps
		 * onScrollStateChanged from touching myloading.
		 */
		private int mystopOverLoading = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Once the first load-more starts, scrolling no longer toggles myloading. From then on
			// only GetmoreCouponlist.onPostExecute reopens paging, until a full load starts it again.
			if (mystopOverLoading == 0) {
				if (scrollState == SCROLL_STATE_IDLE) {
					myloading = true;
				} else
					myloading = false;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// An empty list never triggers a load.
			if (totalItemCount > 0) {
				// Trigger when the rows not on screen are within the threshold plus the first
				// visible index. Example: 15 rows, 6 visible, first visible 8 gives 15 - 6 = 9 <=
				// 1 + 8 = 9, so the next page is requested; with first visible 7, 9 <= 8 fails.
				if (!myloading
						&& (totalItemCount - visibleItemCount) <= (myvisibleThreshold + firstVisibleItem)) {
					mystopOverLoading++;
					// Raised before the task starts, since doInBackground reads page to choose
					// what to request.
					page++;
					async_archives = new GetmoreCouponlist(getActivity())
							.execute("");
					// Closing the gate at once keeps the following onScroll calls from starting
					// duplicate requests while this one runs.
					myloading = true;
				}
			}
		}
	}

	/**
	 * Fetches the page numbered by page and appends its rows to archiveslist.
	 */
	private class GetmoreCouponlist extends AsyncTask<String, Void, Boolean> {

		// This page's rows, appended to the shown list by onPostExecute on the main thread.
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		public GetmoreCouponlist(FragmentActivity activity) {
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {

				ArrayList<String> key = new ArrayList<String>();
				ArrayList<String> value = new ArrayList<String>();
				key.add("Page");
				value.add(String.valueOf(page));

				key.add("Limit");
				value.add(String.valueOf(LIST_LIMIT));

				PostDataHelper pdata = new PostDataHelper(key, value,
						getActivity().getApplicationContext());
				String response = pdata.postData(ElmeVanUtils.ARCHIVES);

				// A null response returns false, so onPostExecute steps page back.
				if (response != null) {

					JSONObject json = new JSONObject(response);

					JSONObject details = json.getJSONObject("Details");
					JSONArray item_array = details.getJSONArray("Items");

					if (item_array != null) {
						HashMap<String, String> map = new HashMap<String, String>();

						for (int j = 0; j < item_array.length(); j++) {

							map.put("Id", item_array.getJSONObject(j)
									.getString("Id"));
							map.put("Title", item_array.getJSONObject(j)
									.getString("Title"));
							map.put(
									"Description",
									item_array.getJSONObject(j).getString(
											"Description"));
							map.put(
									"YoutubeLink",
									item_array.getJSONObject(j).getString(
											"YoutubeLink"));
							map.put("AudioLink", item_array.getJSONObject(j)
									.getString("AudioLink"));
							map.put("LiveLink", item_array.getJSONObject(j)
									.getString("LiveLink"));
							map.put("Place", item_array.getJSONObject(j)
									.getString("Place"));
							map.put(
									"DateCreated",
									ElmeVanUtils.getDate(
											item_array.getJSONObject(j)
													.getString("EventTz"),
											item_array.getJSONObject(j)
													.getString("DateCreated")));
							map.put(
									"StartDateTime",
									ElmeVanUtils.getDate(
											item_array.getJSONObject(j)
													.getString("EventTz"),
											item_array.getJSONObject(j)
													.getString("StartDateTime")));
							map.put(
									"EndDateTime",
									ElmeVanUtils.getDate(
											item_array.getJSONObject(j)
													.getString("EventTz"),
											item_array.getJSONObject(j)
													.getString("EndDateTime")));
							map.put("EventTimeZone", item_array.getJSONObject(j)
									.getString("EventTimeZone"));
							map.put("EventTz", item_array.getJSONObject(j)
									.getString("EventTz"));
							rows.add(map);
							map = new HashMap<String, String>();
						}
					}

					// A short page means the server has no more. Example: 7 rows added is fewer
					// than 15, so noMoreList is set.
					if (rows.size() < LIST_LIMIT) {
						noMoreList = true;
					} else {
						noMoreList = false;
					}

				} else {
					return false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean res) {

			// On failure the page is stepped back and paging reopens, so a later scroll asks for
			// it again.
			if (res) {

				// New rows go after the existing ones, keeping earlier positions valid for the
				// click handler.
				archiveslist.addAll(rows);
				adap.notifyDataSetChanged();

				// On a short page the gate stays closed, and because mystopOverLoading is nonzero,
				// scrolling cannot reopen it until a full load resets the counter.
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a task still running is cancelled, and a cancelled AsyncTask skips onPostExecute,
		// so no list or adapter update follows.
		if (async_archives != null
				&& async_archives.getStatus() == AsyncTask.Status.RUNNING)
			async_archives.cancel(true);

	}
	
	/**
	 * Called after the views are looked up; only aleo_bold is loaded here, and it goes on the
	 * title and both links.
	 */
	private void typeface() {

		aleo_bold = Typeface.createFromAsset(getActivity()
				.getAssets(),
				"fonts/Aleo-Bold.otf");

		txt_archivetitle.setTypeface(aleo_bold);
		txt_wisdom.setTypeface(aleo_bold);
		txt_subscribe.setTypeface(aleo_bold);

	}

	@Override
	public void onResume() {
		super.onResume();
		// A missing flag defaults to "000", so a resume reloads only when the flag reads exactly
		// "111". The flag is reset before the task starts, so the next resume does not reload
		// again.
		if (!ElmeVanUtils.isDataConnected(getActivity())) {
			showDialog(0);
		} else {
			SharedPreferences settings = getActivity().getSharedPreferences(
					ElmeVanUtils.PreferenceName, Context.MODE_PRIVATE);
			if (settings.getString(ElmeVanUtils.ARCHIVEFLAG, "000").equals(
					"111")) {
				SharedPreferences.Editor edit = settings.edit();
				edit.putString(ElmeVanUtils.ARCHIVEFLAG, "000");
				edit.commit();
				// A full reload sets page back to 1 and replaces the list, and its onPostExecute
				// reopens scroll paging by zeroing mystopOverLoading.
				async_archives = new ArchivesTask(getActivity(), true)
						.execute("");
			}
		}
	}

	/**
	 * Only id 0 builds and shows a dialog; any other id returns null.
	 */
	private Dialog showDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			b.setTitle(R.string.settitle);
			b.setIcon(android.R.drawable.ic_dialog_alert);
			b.setMessage(R.string.setmessage);
			b.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							// OK closes the host activity, not just the dialog.
							getActivity().finish();

						}
					});
			// show both displays the dialog and returns it.
			dialog = b.show();
		}
		return dialog;
	}
}

/*
 * Shows a list of upcoming items fetched in the background when the screen opens. UpcomingTask
 * posts empty key and value lists through PostDataHelper to the UPCOMING address. It parses the
 * Details.Items array of the JSON reply into one string map per item with eleven fields, and
 * onPostExecute hands that list to UpcomingAdapter. onDestroy cancels the task if it is still
 * running.
 */
package com.elmevan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevan.adapter.UpcomingAdapter;
import com.elmevan.utils.PostDataHelper;
import com.elmevan.utils.ProgressHUD;
import com.elmevan.utils.ElmeVanUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderActivity extends Activity {

	private ListView lst_upcoming;
	/**
	 * Kept so that onDestroy can cancel the load if it is still running.
	 */
	private AsyncTask<String, Void, Boolean> async_upcoming;
	/**
	 * Filled on the background thread in doInBackground and read on the UI thread in
	 * onPostExecute.
	 */
	ArrayList<HashMap<String, String>> upcominglist = new ArrayList<HashMap<String, String>>();

	private ProgressHUD mProgressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reminders);

		txt_remindertext = (TextView) findViewById(R.id.txt_remindertext);
		lst_upcoming = (ListView) findViewById(R.id.list_reminder);
		// The text view must be looked up before its typeface is set
		typeface();

		// Runs once per creation; doInBackground does not read the empty string argument.
		async_upcoming = new UpcomingTask(getApplicationContext()).execute("");

	}

	public class UpcomingTask extends AsyncTask<String, Void, Boolean> {
		Context context;
		String res;

		public UpcomingTask(Context ctx) {
			context = ctx;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			ArrayList<String> keys = new ArrayList<String>();
			ArrayList<String> values = new ArrayList<String>();

			// Empty key and value lists are passed in along with the trimmed UPCOMING address.
			PostDataHelper pdata = new PostDataHelper(keys, values, getApplicationContext());
			String res = pdata.postData(ElmeVanUtils.UPCOMING.trim());

			// A null response skips parsing and leaves upcominglist as it was.
			if (res != null) {
				try {
					JSONObject json = new JSONObject(res);
					// Expects a reply shaped as {"Details":{"Items":[...]}}. A missing key or a
					// field that is not a string throws JSONException, which is caught below.
					JSONObject js = json.getJSONObject("Details");
					JSONArray item_array = js.getJSONArray("Items");
					// Cleared before the loop. If item 3 of 5 lacks a field, items 1 and 2 stay in
					// the list and the exception skips the rest.
					upcominglist.clear();
					if (item_array != null) {
						HashMap<String, String> map = new HashMap<String, String>();
						for (int j = 0; j < item_array.length(); j++) {
							map.put("Id", item_array.getJSONObject(j).getString("Id"));
							map.put("Title", item_array.getJSONObject(j).getString("Title"));
							map.put("Description", item_array.getJSONObject(j).getString("Description"));
							map.put("YoutubeLink", item_array.getJSONObject(j).getString("YoutubeLink"));
							map.put("AudioLink", item_array.getJSONObject(j).getString("AudioLink"));
							map.put("LiveLink", item_array.getJSONObject(j).getString("LiveLink"));
							map.put("StartDateTime", item_array.getJSONObject(j).getString("StartDateTime"));
							map.put("EndDateTime", item_array.getJSONObject(j).getString("EndDateTime"));
							map.put("Place", item_array.getJSONObject(j).getString("Place"));
							map.put("LiveFlag", item_array.getJSONObject(j).getString("LiveFlag"));
							map.put("DateCreated", item_array.getJSONObject(j).getString("DateCreated"));

							upcominglist.add(map);
							// A fresh map after each add keeps every item in its own map instead
							// of all items sharing one.
							map = new HashMap<String, String>();
						}

					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			// Returns true on every path, including a null response or a parse failure.
			// onPostExecute therefore always builds an adapter, possibly over an empty list.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean resp) {

			try {
				if (resp) {
					// The adapter receives the "Archive" label along with the parsed list.
					UpcomingAdapter adap = new UpcomingAdapter(getApplicationContext(), upcominglist, "Archive");
					lst_upcoming.setAdapter(adap);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt the worker thread. A cancelled AsyncTask calls onCancelled
		// instead of onPostExecute, so the adapter is not set on a destroyed activity.
		if (async_upcoming != null && async_upcoming.getStatus() == AsyncTask.Status.RUNNING) {
			async_upcoming.cancel(true);

		}
	}

	Typeface openSans_regular, openSans_light;
	TextView txt_remindertext;

	private void typeface() {
		// Loads the light Open Sans face from the assets folder for the reminder text.
		openSans_light = Typeface.createFromAsset(getApplicationContext().getAssets(), "font/OpenSans-Light.ttf");
		txt_remindertext.setTypeface(openSans_light);
	}
}

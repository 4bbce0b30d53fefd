/*
 * Shows a list of upcoming events fetched page by page from a posting service. UpcomingTask
 * requests page 1, replaces the list and installs a new adapter. FeaturedListScrollClass watches
 * scrolling and, near the end, starts GetmoreCouponlist for the next page, which appends its rows.
 * The tasks and the listener share page, noMoreList, upcominglist, adap and the listener's flags.
 * A full load runs when the view is created, and again on resume when a saved flag reads "11".
 * Without a data connection, a dialog offers only to close the activity.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmevan.adapter.NewUpcomingAdapter;
import com.elmevan.utils.PostDataHelper;
import com.elmevan.utils.ProgressHUD;
import com.elmevan.utils.ElmeVanUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class UpcomingFragment extends Fragment{
	
	
	private ImageView img_remind;
	
	TextView txt_upcometitle;
	Typeface aleo_bold,avenir_heavy,avenir_medium,avenir_black,avenir_bold,avenir_roman,avenir_book_oblique,avenir_regular;
	
	private ListView lst_upcoming;
	/**
	 * The adapter shows this list. UpcomingTask replaces its contents and GetmoreCouponlist
	 * appends to it, both only in onPostExecute on the main thread.
	 */
	ArrayList<HashMap<String, String>> upcominglist=new ArrayList<HashMap<String,String>>();
	NewUpcomingAdapter adap;
	
	FeaturedListScrollClass Listscrollclass;
	private AsyncTask<String, Void, Boolean> async_upcoming;
	private ProgressHUD mProgressHUD;
	/**
	 * Written in GetmoreCouponlist's background step and read in its onPostExecute.
	 */
	boolean noMoreList;
	/**
	 * The last page requested. A scroll load raises it before starting, a failed load lowers it
	 * again, and a full load resets it to 1.
	 */
	int page=1;
	/**
	 * Sent as Limit and compared with the rows returned, to tell a full page from the last one.
	 */
	int LIST_LIMIT=15;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// With no container there is nothing to attach to, so no view is built and no load starts.
		if (container == null) {
	        return null;
	    }
		
		final RelativeLayout llt =(RelativeLayout) inflater.inflate(R.layout.fragment_upcoming, container, false);
		txt_upcometitle=(TextView) llt.findViewById(R.id.txt_upcometitle);
		lst_upcoming=(ListView) llt.findViewById(R.id.list_Upcoming);
		img_remind=(ImageView)llt.findViewById(R.id.reminder);
		
		
		// When offline, only the dialog is shown and no request is made.
		if(!ElmeVanUtils.isDataConnected(getActivity()))
		{
			showDialog(0);
		}else
		{
			// Kept so onDestroy can cancel it. Scroll loads overwrite it with the latest paging
			// task.
			async_upcoming=new UpcomingTask(getActivity(),false).execute("");
		}
		typeface();
		
		img_remind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getActivity(), ReminderActivity.class);
				startActivity(i);
			}
		});
		Listscrollclass=new FeaturedListScrollClass();
		lst_upcoming.setOnScrollListener(Listscrollclass);
		return llt;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a task still running is cancelled. cancel(true) interrupts its thread, and
		// AsyncTask then skips onPostExecute, so a destroyed fragment's views are not touched.
		if(async_upcoming!=null&&async_upcoming.getStatus()==AsyncTask.Status.RUNNING)
		{
			async_upcoming.cancel(true);
		}
	}
	private void typeface(){
		// The font is loaded from assets each time the view is created.
		aleo_bold=Typeface.createFromAsset(getActivity().getAssets(), "fonts/Aleo-Bold.otf");
		txt_upcometitle.setTypeface(aleo_bold);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		if(!ElmeVanUtils.isDataConnected(getActivity()))
		{
			showDialog(0);
		}else
		{
			SharedPreferences settings = getActivity()
					.getSharedPreferences(ElmeVanUtils.PreferenceName,
							Context.MODE_PRIVATE);
			// An unset flag reads as "00", and only "11" causes a reload.
			String flag = settings.getString(ElmeVanUtils.UPCOMINGFLAG, "00");
			if(flag.equals("11"))
			{
				// The flag is reset before the reload starts, so the next resume does not load
				// again. commit writes it at once.
				SharedPreferences.Editor edit = settings.edit();
				edit.putString(ElmeVanUtils.UPCOMINGFLAG , "00");
				edit.commit();
				async_upcoming=new UpcomingTask(getActivity(),true).execute("");
			}
		}
	}
	/**
	 * Only id 0 builds and shows a dialog, and every other id returns null. Its OK button finishes
	 * the host activity.
	 */
	private Dialog showDialog(int id) {
		Dialog result = null;
		switch (id) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.settitle);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.setmessage);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					getActivity().finish();
				}
			});
			result = builder.show();
			break;
		}
		return result;
	}

/**
 * While myloading is true, no page request starts. The idle scroll state sets it true and any
 * other state sets it false. This only happens until the first page request, because after that
 * only GetmoreCouponlist.onPostExecute changes it, until a full load starts paging again.
 */
public class FeaturedListScrollClass implements AbsListView.OnScrollListener {

	/**
	 * With 15 items, 8 visible and the first at 6, 15-8=7 <= 6+1, so a load starts when the list
	 * is within one row of its end.
	 */
	private int myvisibleThreshold = 1;
	private boolean myloading = true;
	/**
	 * Counts the page requests made. While it is nonzero, scroll-state changes no longer touch
	 * myloading. A full load sets it back to 0.
	 */
	private int mystopOverLoading = 0;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mystopOverLoading == 0) {
			if (scrollState == SCROLL_STATE_IDLE) {
				myloading = true;
			} else {
				myloading = false;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// An empty list never asks for more.
		if (totalItemCount > 0) {

			if (!myloading) {

				// Near the end of the list: load the next page
				if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + myvisibleThreshold)) {

					// page is raised before the task starts, so its background step reads the new
					// number. myloading is set right after, so further onScroll calls make no
					// second request until onPostExecute reopens paging.
					mystopOverLoading++;
					page++;

					async_upcoming = new GetmoreCouponlist(getActivity()).execute("");

					myloading = true;

				}
			}

		}
	}
}
private class GetmoreCouponlist extends AsyncTask<String, Void, Boolean> {

	// This page's rows, appended to the shown list by onPostExecute on the main thread.
	ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

	/**
	 * The activity argument is not kept.
	 */
	public GetmoreCouponlist(FragmentActivity activity) {

	}

	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected Boolean doInBackground(String... params) {

		try {
			// Add parameters
			ArrayList<String> keys = new ArrayList<String>();
			ArrayList<String> values = new ArrayList<String>();
			keys.add("Page");
			// Read on the background thread, so it is the value raised by the scroll listener.
			values.add(String.valueOf(page));
			keys.add("Limit");
			values.add(String.valueOf(LIST_LIMIT));

			PostDataHelper pdata = new PostDataHelper(keys, values,
					getActivity().getApplicationContext());
			String res = pdata.postData(ElmeVanUtils.UPCOMING);
			if (res == null)
				return false;
			else {
				JSONObject jObject = new JSONObject(res);
				JSONObject Detailobj = jObject.getJSONObject("Details");
				JSONArray item_array = Detailobj
						.getJSONArray("Items");

				// A missing Details or Items makes getJSONArray throw instead of return null. That
				// exception is caught below and the page counts as failed.
				if (item_array != null) {
					HashMap<String, String> map = new HashMap<String, String>();
					for (int j = 0; j < item_array.length(); j++) {							
						map.put("Id", item_array.getJSONObject(j).getString("Id"));
						map.put("Title", item_array.getJSONObject(j)
								.getString("Title"));
						map.put("Description", item_array.getJSONObject(j)
								.getString("Description"));
						map.put("YoutubeLink",
								item_array.getJSONObject(j).getString(
										"YoutubeLink"));
						map.put("AudioLink",
								item_array.getJSONObject(j).getString(
										"AudioLink"));
						map.put("LiveLink",
								item_array.getJSONObject(j).getString(
										"LiveLink"));
						// All three date fields are passed through ElmeVanUtils.getDate together
						// with the item's EventTz.
						map.put("StartDateTime", ElmeVanUtils.getDate(item_array
								.getJSONObject(j).getString("EventTz"),
								item_array.getJSONObject(j).getString(
										"StartDateTime")));
						map.put("EndDateTime", ElmeVanUtils.getDate(item_array
								.getJSONObject(j).getString("EventTz"),
								item_array.getJSONObject(j).getString(
										"EndDateTime")));
						map.put("EventTimeZone",
								item_array.getJSONObject(j).getString(
										"EventTimeZone"));
						map.put("Place", item_array.getJSONObject(j)
								.getString("Place"));
						map.put("LiveFlag", item_array.getJSONObject(j)
								.getString("LiveFlag"));
						map.put("EventTz",item_array.getJSONObject(j).getString("EventTz"));
						map.put("DateCreated",
								ElmeVanUtils.getDate(item_array.getJSONObject(j)
										.getString("EventTz"), item_array
										.getJSONObject(j).getString(
												"DateCreated")));
						rows.add(map);
						// A fresh map for each item, so every row in rows is its own object.
						map = new HashMap<String, String>();
					}
				}

			}
			// Fewer rows than a page, for example 7, sets noMoreList.
			if (rows.size() < LIST_LIMIT) {
				noMoreList = true;
			} else {
				noMoreList=false;
			}
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean res) {
		// adap is set by UpcomingTask. Paging can only start once the list has rows, and rows
		// appear only after that adapter is in place. After a full page, myloading is set false to
		// allow the next request. After a short page it stays true. On failure the page is stepped
		// back and paging reopens, so a later scroll asks for it again.
		if (res) {
			upcominglist.addAll(rows);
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
	/**
	 * Stores the context used to build the request. The background step fetches and parses page 1,
	 * and onPostExecute swaps the list and adapter or shows the empty view.
	 */
	public class UpcomingTask extends AsyncTask<String, Void, Boolean> {
		public UpcomingTask(Context context,boolean refresh) {
            this.context=context;
            this.refresh=refresh;
		}

		 String res;
		 Context context;
		 public static final String TAG_ID = "Id";
			public static final String TAG_TITLE = "Title";
			public static final String TAG_DESCRIPTION = "Description";
			public static final String TAG_YOUTUBELINK = "YoutubeLink";
			public static final String TAG_AUDIOLINK = "AudioLink";
			public static final String TAG_LIVELINK = "LiveLink";
			public static final String TAG_STARTDATETIME = "StartDateTime";
			public static final String TAG_EVENTTZ = "EventTz";
			public static final String TAG_ENDDATETIME = "EndDateTime";
			public static final String TAG_TIMEZONE = "EventTimeZone";
			public static final String TAG_PLACE = "Place";
			public static final String TAG_LIVEFLAG = "LiveFlag";
			public static final String TAG_ITEMS = "Items";
			public static final String TAG_DETAILS = "Details";
			 
			 
		boolean refresh;
		// Filled in the background; onPostExecute puts it in the shown list on the main thread.
		ArrayList<HashMap<String, String>> rows;
		public static final String StartDateTime = "StartDateTime";
		public static final String EndDateTime = "EndDateTime";
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				ArrayList<String> keys = new ArrayList<String>();
				ArrayList<String> values = new ArrayList<String>();
				// A full load asks for page 1 and resets page, so scroll loads continue from page 2.
				keys.add("Page");
				values.add("1");
				page = 1;
				keys.add("Limit");
				values.add(String.valueOf(LIST_LIMIT));
				PostDataHelper pdata = new PostDataHelper(keys, values,context.getApplicationContext());
				// Its result replaces the whole list.
				String res = pdata.postData(ElmeVanUtils.UPCOMING.trim());
				if (res != null) {
					JSONObject jObject = new JSONObject(res);
					JSONObject Detailobj = jObject.getJSONObject(TAG_DETAILS);
					JSONArray item_array = Detailobj.getJSONArray(TAG_ITEMS);
					// The rows replace the list only after Details and Items parse. A null response
					// leaves the old list in place and still returns true.
					rows = new ArrayList<HashMap<String, String>>();
					if (item_array != null) {
						HashMap<String, String> map = new HashMap<String, String>();
						for (int j = 0; j < item_array.length(); j++) {
							map.put(TAG_ID, item_array.getJSONObject(j)
									.getString(TAG_ID));
							map.put(TAG_TITLE, item_array.getJSONObject(j)
									.getString(TAG_TITLE));
							map.put(TAG_DESCRIPTION, item_array.getJSONObject(j)
									.getString(TAG_DESCRIPTION));
							map.put(TAG_YOUTUBELINK, item_array.getJSONObject(j)
									.getString(TAG_YOUTUBELINK));
							map.put(TAG_AUDIOLINK, item_array.getJSONObject(j)
									.getString(TAG_AUDIOLINK));
							map.put(TAG_LIVELINK, item_array.getJSONObject(j)
									.getString(TAG_LIVELINK));
							map.put(StartDateTime, ElmeVanUtils.getDate(item_array.getJSONObject(j).getString(TAG_EVENTTZ), item_array.getJSONObject(j).getString(StartDateTime)));
							// Logs the local time zone once for each item.
							Log.v("Time ", ElmeVanUtils.gettimezone1());
							map.put(EndDateTime, ElmeVanUtils.getDate(item_array.getJSONObject(j).getString(TAG_EVENTTZ), item_array.getJSONObject(j).getString(EndDateTime)));
							map.put(TAG_TIMEZONE, item_array.getJSONObject(j).getString(TAG_TIMEZONE));
							map.put(TAG_PLACE, item_array.getJSONObject(j).getString(TAG_PLACE));
							map.put(TAG_LIVEFLAG, item_array.getJSONObject(j).getString(TAG_LIVEFLAG));
							map.put(TAG_EVENTTZ, item_array.getJSONObject(j).getString(TAG_EVENTTZ));
							map.put("DateCreated", ElmeVanUtils.getDate(item_array.getJSONObject(j).getString(TAG_EVENTTZ), item_array.getJSONObject(j).getString("DateCreated")));
							rows.add(map);
							map = new HashMap<String, String>();
						}
					}

				} 
			} catch (JSONException e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean resp) {
			try {
				if (resp) {
					// rows stays null when the response was null, so the current list is kept and
					// shown again if it has rows.
					if (rows != null) {
						upcominglist.clear();
						upcominglist.addAll(rows);
					}
					if (upcominglist.size() > 0) {
						lst_upcoming.setVisibility(View.VISIBLE);
						// The center view is looked up in the host activity's layout, not the
						// fragment's own view.
						getActivity().findViewById(R.id.center).setVisibility(View.GONE);
						// A new adapter is made on each full load. GetmoreCouponlist calls
						// notifyDataSetChanged on this field.
						adap = new NewUpcomingAdapter(getActivity(),upcominglist,"Upcoming");
						lst_upcoming.setAdapter(adap);
						// Paging starts again from the first scroll, as after the first load.
						Listscrollclass.mystopOverLoading = 0;
					} else {
						// No rows at all: the list is hidden and the center view is shown instead.
						lst_upcoming.setVisibility(View.GONE);
						getActivity().findViewById(R.id.center).setVisibility(View.VISIBLE);
					}
				} else {
					lst_upcoming.setVisibility(View.GONE);
					getActivity().findViewById(R.id.center).setVisibility(View.VISIBLE);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
			 
}

/*
 * Loads a paged list of lyrics for one title id and shows it in a ListView, opening LyricsDetail
 * when a row is tapped. onCreateView reads the id from the arguments, starts LyricsTask for page 1
 * and installs FeaturedListScrollClass. Scrolling near the end raises page and starts
 * GetmoreCouponlist, which appends to the same lyricslist and adapter. The tasks and the scroll
 * listener share page, noMoreList and the listener's myloading flag, and GetmoreCouponlist relies
 * on adap having been set by LyricsTask first.
 */
package com.elmevan.header;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elmevan.LyricsDetail;
import com.elmevan.R;
import com.elmevan.adapter.ArchivesAdapter;
import com.elmevan.utils.GoogleApplication;
import com.elmevan.utils.PostDataHelper;
import com.elmevan.utils.ProgressHUD;
import com.elmevan.utils.ElmeVanUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same paging scheme as LyricsChildFragment, with its own list and ListView, so the two do
 * not share rows.
 */
public class LyricsChildFragment1 extends Fragment {
	
	private ListView lst_lyrics;
	private ArrayList<HashMap<String, String>> lyricslist=new ArrayList<HashMap<String,String>>();
	/**
	 * Set by GetmoreCouponlist when a page brings fewer than LIST_LIMIT rows, and read in its
	 * onPostExecute to keep paging closed.
	 */
	boolean noMoreList;
	private ProgressHUD mProgressHUD;
	ArchivesAdapter adap;
	FeaturedListScrollClass Listscrollclass;
	/**
	 * Holds the latest task, first page or later, so onDestroy cancels whichever is running.
	 */
	private AsyncTask<String, Void, Boolean> async_lyrics;
	String formattedDate;
	/**
	 * page is the 1-based number sent as "Page": the first load sends 1 and the first scroll load
	 * sends 2; a failed load steps it back.
	 */
	int page=1,LIST_LIMIT=15;
	private String id;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container the fragment has no view and starts no task.
		if (container == null) {
	        return null;
	    }
		ViewGroup rootView=(ViewGroup)inflater.inflate(R.layout.fragment_lyricschild, container, false);
				
		lst_lyrics=(ListView)rootView.findViewById(R.id.list_lyrics);
		
		id=getArguments().getString("Id");
		// The task reads page when it runs in the background, not when it is created here.
		async_lyrics= new LyricsTask(getActivity()).execute(id); 
		
		// FeaturedListScrollClass to load more items while scrolling the listview
		Listscrollclass=new FeaturedListScrollClass();
		lst_lyrics.setOnScrollListener(Listscrollclass);
		
		lst_lyrics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				SharedPreferences settings = getActivity().getSharedPreferences(ElmeVanUtils.PreferenceName, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = settings.edit();
				edit.putString(ElmeVanUtils.LYRICSFLAG, "0000");
				// commit writes synchronously, so the flag is stored before LyricsDetail starts.
				edit.commit();
				
				// Initializing Google Analytics Event Tracking
				Tracker t = GoogleApplication.getTracker(GoogleApplication.TrackerName.APP_TRACKER,getActivity());			       
				t.send(new HitBuilders.EventBuilder()
				.setCategory("Lyrics")
				.setAction("Lyrics/LyricsDetail_Click")
				.setLabel("Lyrics")
				.build());

				Intent intent=new Intent(getActivity(),LyricsDetail.class); 
				// position is used directly as an index into lyricslist.
				intent.putExtra("Id", lyricslist.get(position).get("Id"));
				intent.putExtra("Title", lyricslist.get(position).get("Title"));
				intent.putExtra("Singer", lyricslist.get(position).get("Singer"));
				startActivity(intent);	
			}
	    });
		
		return rootView;
	}

	public static Fragment newInstance(String id) {
		LyricsChildFragment1 frag = new LyricsChildFragment1();
		// Kept in the arguments, so a fragment the system recreates still has its id.
		Bundle args = new Bundle();
		args.putString("Id", id);
		frag.setArguments(args);
		return frag;
	}
	

	// To Cancel async task
	@Override
	public void onDestroy() {

		super.onDestroy();

		// Only a running task is cancelled; a pending or finished one is left alone.
		if (async_lyrics != null
				&& async_lyrics.getStatus() == AsyncTask.Status.RUNNING) {
			async_lyrics.cancel(true);
		}
	}
	
public class LyricsTask extends AsyncTask<String, Void, Boolean> {
		
		String res;
		Context context;
		/**
		 * Stays null unless the response parsed as far as "Items".
		 */
		ArrayList<HashMap<String, String>> rows;
		public LyricsTask(Context context){
			this.context=context;
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Boolean doInBackground(String... params) {

			 try{
				ArrayList<String> keys = new ArrayList<String>();
				ArrayList<String> values = new ArrayList<String>();
				
				keys.add("Page");
				values.add(String.valueOf(page));
				
				keys.add("Limit");
				values.add(String.valueOf(LIST_LIMIT));
				
				keys.add("TitleId");
				values.add(params[0]);
				
				PostDataHelper pdata = new PostDataHelper(keys, values,context.getApplicationContext());
				String res = pdata.postData(ElmeVanUtils.LYRICS.trim());
							
				// A null response leaves rows null and still returns true, so onPostExecute keeps
				// the old rows.
				if (res != null) {
					JSONObject jsonobj = new JSONObject(res);
					JSONObject objdetails = jsonobj.getJSONObject("Details");
					JSONArray item_array = objdetails.getJSONArray("Items");
					// The rows replace the old ones only after "Items" parsed; a null response
					// keeps them.
					rows=new ArrayList<HashMap<String, String>>();
					
						if (item_array != null) {
							  
							HashMap<String, String> map = new HashMap<String, String>();
							  
							  	// A fresh map follows each stored one, so rows never share a map.
							  	for (int j = 0; j < item_array.length(); j++) {
								
									map.put("Id", item_array.getJSONObject(j).getString("Id"));
									map.put("Title", item_array.getJSONObject(j).getString("Title"));
									map.put("Singer", item_array.getJSONObject(j).getString("Singer"));
									map.put("DateCreated", item_array.getJSONObject(j).getString("DateCreated"));

									rows.add(map);
									map = new HashMap<String, String>();
							   }
						}
					}
			 }
			 catch (JSONException e) {			
					// A missing key in any item lands here after rows exists, so the rows parsed
					// before it are kept, and onPostExecute uses them whatever the result.
					return false;
				}
			 
				return true;
		}

		@Override
		protected void onPostExecute(Boolean resp) {
			
			try {
				
				// The adapter wraps lyricslist itself, so later appends show after
				// notifyDataSetChanged. The list changes here, on the main thread.
				if(rows!=null){
					lyricslist.clear();
					lyricslist.addAll(rows);
				}
				// The adapter is created only here, and GetmoreCouponlist calls
				// notifyDataSetChanged on it.
				adap=new ArchivesAdapter(getActivity(),lyricslist);
				lst_lyrics.setAdapter(adap);
				
			} 
			
			catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	// For List View Scrolling 
	public class FeaturedListScrollClass implements AbsListView.OnScrollListener {

		private int myvisibleThreshold = 1;
		/**
		 * True blocks loading; it starts true so nothing loads before the user first scrolls.
		 */
		private boolean myloading = true;
		/**
		 * Counts paging loads; once nonzero, onScrollStateChanged stops changing myloading, so
		 * only the tasks reopen paging.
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
			if (totalItemCount > 0) {
				// Loads when the last row is at most one past the visible window: total 15,
				// visible 6, first 8 gives 9 <= 9 and loads; first 7 gives 9 <= 8 and waits.
				if (!myloading
						&& ((totalItemCount - visibleItemCount) <= (firstVisibleItem + myvisibleThreshold))) {

					mystopOverLoading++;
					//Load More Method
					page=page+1;
					async_lyrics = new GetmoreCouponlist(getActivity()).execute(id); 
					myloading = true;
				}
			}
		}
	}
	
	
	
	//Classes to work on ListView paging
	private class GetmoreCouponlist extends AsyncTask<String, Void, Boolean>{

		/**
		 * Starts empty, so a null response counts as a page of 0 rows.
		 */
		ArrayList<HashMap<String, String>> rows=new ArrayList<HashMap<String,String>>();
		
		public GetmoreCouponlist(FragmentActivity activity) {
		}

		@Override
		protected void onPreExecute() {
			
			
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			 try{
				ArrayList<String> keys = new ArrayList<String>();
				ArrayList<String> values = new ArrayList<String>();
				
				keys.add("Page");
				values.add(String.valueOf(page));
				
				keys.add("Limit");
				values.add(String.valueOf(LIST_LIMIT));
				
				keys.add("TitleId");
				values.add(params[0]);
				
				// The context comes from the fragment's activity when the task runs; getActivity()
				// returning null throws and is caught below.
				PostDataHelper pdata = new PostDataHelper(keys, values,getActivity().getApplicationContext());
				String res = pdata.postData(ElmeVanUtils.LYRICS.trim());
							
				
					if (res != null) {
						// A JSON error here is only logged; rows parsed before it are kept and the
						// result is still true.
						try {

							JSONObject jsonobj = new JSONObject(res);
							JSONObject objdetails = jsonobj.getJSONObject("Details");
							JSONArray item_array = objdetails
									.getJSONArray("Items");

							if (item_array != null) {
								HashMap<String, String> map = new HashMap<String, String>();
								for (int j = 0; j < item_array.length(); j++) {
									
									map.put("Id", item_array.getJSONObject(j).getString("Id"));
									map.put("Title", item_array.getJSONObject(j).getString("Title"));
									map.put("Singer", item_array.getJSONObject(j).getString("Singer"));
									map.put("DateCreated", item_array.getJSONObject(j).getString("DateCreated"));
									rows.add(map);
									map = new HashMap<String, String>();

								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// 9 rows gives 9 < 15 and ends paging; a full page of 15 keeps it open, so a
					// last page of exactly 15 costs one more request that returns 0.
					if(rows.size()<LIST_LIMIT){
						noMoreList=true;
					}
					else{
						noMoreList=false;
					}
					
			}
			catch(Exception e){
				// Any other exception makes the result false, so onPostExecute steps the page
				// back.
				e.printStackTrace();
				return false;
			}
			return true;
			
		}

		@Override
		protected void onPostExecute(Boolean res) {
			
			// A false result steps the page back and reopens paging, so a later scroll asks again.
			if(res){
				// Appends to the list the adapter was built over in LyricsTask.
				lyricslist.addAll(rows);
				adap.notifyDataSetChanged();
				if(noMoreList){
					Listscrollclass.myloading = true;	
					adap.notifyDataSetChanged();
					
				}
				else
				{
					adap.notifyDataSetChanged();	
					Listscrollclass.myloading = false;
				}
			}else{
				// Undoes the increment from onScroll, so the next scroll asks for the same page
				// again.
				page=page-1;
				Listscrollclass.myloading = false;
			}
		}
		
		
	}


}

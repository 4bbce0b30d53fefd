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
 * Lists lyrics for one title id, fetched LIST_LIMIT rows per page and appended as the list is
 * scrolled to its end.
 */
public class LyricsChildFragment extends Fragment {
	
	// ListView for Lyrics listing
	private ListView lst_lyrics;
	
	// Arraylist for Lyricslist 
	private ArrayList<HashMap<String, String>> lyricslist=new ArrayList<HashMap<String,String>>();
	
	// -- set when no more items are left to load
	boolean noMoreList;
	
	// -- progress hud
	private ProgressHUD mProgressHUD;
	
	// -- array adapter
	ArchivesAdapter adap;
	
	// -- FeaturedListScrollClass
	FeaturedListScrollClass Listscrollclass;
		
	// -- Asynctask for Lyricslist
	private AsyncTask<String, Void, Boolean> async_lyrics;
	
	String formattedDate;
	
	// For pagination and No. of items in list 
	int page=1,LIST_LIMIT=15;
	
	// String Id
	private String id;
	
	/// Callback, method called when the Fragment is made
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
	        return null;
	    }
		ViewGroup rootView=(ViewGroup)inflater.inflate(R.layout.fragment_lyricschild, container, false);
		
		// Initialization of layout view for ListView
		lst_lyrics=(ListView)rootView.findViewById(R.id.list_lyrics);
		
		// Asynctask to execute LyricsTask()
		id=getArguments().getString("Id");
		async_lyrics=new LyricsTask(getActivity()).execute(id); 
		
		// FeaturedListScrollClass to load more items while scrolling the ListView
		Listscrollclass=new FeaturedListScrollClass();
		lst_lyrics.setOnScrollListener(Listscrollclass);
		
		// To open detail page for selected item on click
		lst_lyrics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				SharedPreferences settings = getActivity().getSharedPreferences(ElmeVanUtils.PreferenceName, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = settings.edit();
				// commit() writes synchronously, so the flag is stored before LyricsDetail starts.
				edit.putString(ElmeVanUtils.LYRICSFLAG, "0000");
				edit.commit();
				
				// Initializing Google Analytics Event Tracking
				Tracker t = GoogleApplication.getTracker(GoogleApplication.TrackerName.APP_TRACKER,getActivity());			       
				t.send(new HitBuilders.EventBuilder()
				.setCategory("Lyrics")
				.setAction("Lyrics/LyricsDetail_Click")
				.setLabel("Lyrics")
				.build());
				
				Intent intent=new Intent(getActivity(),LyricsDetail.class); 
				// position indexes lyricslist directly, so the adapter must show that same list in
				// the same order.
				intent.putExtra("Id", lyricslist.get(position).get("Id"));
				intent.putExtra("Title", lyricslist.get(position).get("Title"));
				intent.putExtra("Singer", lyricslist.get(position).get("Singer"));
				startActivity(intent);	
			}
	    });
		
		return rootView;
	}

    /*Return a new instance of LyricsChildFragment, together with String input.*/
	public static Fragment newInstance(String id) {
		LyricsChildFragment frag = new LyricsChildFragment();
		// Kept in the arguments, so a fragment the system recreates still has its id.
		Bundle args = new Bundle();
		args.putString("Id", id);
		frag.setArguments(args);
		return frag;
	}
	

	/* To cancel the async task when the fragment is destroyed */
	@Override
	public void onDestroy() { 
	    super.onDestroy();
			// Only a task still RUNNING is cancelled; this is the first load or the latest page
			// load, whichever was started last.
			if (async_lyrics!= null
					&& async_lyrics.getStatus() == AsyncTask.Status.RUNNING) {
				async_lyrics.cancel(true);
			}
	}
	
public class LyricsTask extends AsyncTask<String, Void, Boolean> {
		
		String res;
		Context context;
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
				
				if (res != null) {
					
					JSONObject jsonobj = new JSONObject(res);
					JSONObject objdetails = jsonobj.getJSONObject("Details");
					JSONArray item_array = objdetails.getJSONArray("Items");
					// The rows replace the list only once "Items" has parsed, so a null or malformed
					// response leaves the old rows in place.
					rows=new ArrayList<HashMap<String, String>>();
					
						if (item_array != null) {
							  
							HashMap<String, String> map = new HashMap<String, String>();
							  
							  	for (int j = 0; j < item_array.length(); j++) {
								
									// Every item needs all four keys; a missing one throws
									// JSONException, returning false with only the earlier items
									// in the list.
									map.put("Id", item_array.getJSONObject(j).getString("Id"));
									map.put("Title", item_array.getJSONObject(j).getString("Title"));
									map.put("Singer", item_array.getJSONObject(j).getString("Singer"));
									map.put("DateCreated", item_array.getJSONObject(j).getString("DateCreated"));
									rows.add(map);
									// A new map per item, otherwise every row would share the last
									// item's values.
									map = new HashMap<String, String>();
							   }
						}
					}
			 }
			 catch (JSONException e) {			
					return false;
				}
			 
				// A null response also returns true, with the list unchanged.
				return true;
		}

		@Override
		protected void onPostExecute(Boolean resp) {
			
			try {
				
				// Runs whatever resp is, so the adapter is rebuilt over whatever the list holds.
				// The list changes here, on the main thread, before the adapter is set.
				if(rows!=null){
					lyricslist.clear();
					lyricslist.addAll(rows);
				}
				adap=new ArchivesAdapter(getActivity(),lyricslist);
				lst_lyrics.setAdapter(adap);
				
			} 
			
			catch (Exception e) {
				
				e.printStackTrace();
			}

		}

	}

	// ----- Lyric pagination process ------ //
	
	// -- FeaturedListScrollClass
	public class FeaturedListScrollClass implements AbsListView.OnScrollListener {
		private int myvisibleThreshold = 1;
		/**
		 * true blocks paging; onScrollStateChanged clears it while the user scrolls, but only
		 * until the first page load, after which only GetmoreCouponlist clears it.
		 */
		private boolean myloading = true;
		private int mystopOverLoading = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mystopOverLoading == 0) {
				// Paging is allowed only while a scroll is under way, not in the idle state.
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
				// Fires when the last row is within myvisibleThreshold of view: 15 rows, 8
				// visible, first 6 gives 7 <= 7, so page 2 loads.
				if (!myloading
						&& ((totalItemCount - visibleItemCount) <= (firstVisibleItem + myvisibleThreshold))) {

					mystopOverLoading++;
					// Load More Method
					page=page+1;
					// Stored in async_lyrics so onDestroy cancels this task; myloading below
					// blocks another load until it returns.
					async_lyrics = new GetmoreCouponlist(	getActivity()).execute(id); 
					myloading = true;
				}
			}
		}
	}
	
	
	
	/** Classes to work on ListView paging
	 * 
	 */
	private class GetmoreCouponlist extends AsyncTask<String, Void, Boolean>{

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
				
				PostDataHelper pdata = new PostDataHelper(keys, values,getActivity().getApplicationContext());
				String res = pdata.postData(ElmeVanUtils.LYRICS.trim());
							
				
					if (res != null) {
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
					
					// Fewer than LIST_LIMIT new rows marks the last page: 9 added, 9 < 15. A null
					// or unparsable response adds 0 and counts the same.
					if(rows.size()<LIST_LIMIT){
						noMoreList=true;
					}else{
						noMoreList=false;
					}
					
			}
			catch(Exception e){
				
				e.printStackTrace();
				return false;
			}
			return true;
			
		}

		@Override
		protected void onPostExecute(Boolean res) {
			
			if(res){
				
				lyricslist.addAll(rows);
				adap.notifyDataSetChanged();
				
				if(noMoreList){
					// Left true after the last page so onScroll never loads again.
					Listscrollclass.myloading = true;	
					adap.notifyDataSetChanged();
				}else{
					adap.notifyDataSetChanged();	
					Listscrollclass.myloading = false;
				}
			}else{
				// A failed page is stepped back and paging reopens, so a later scroll asks again.
				page=page-1;
				Listscrollclass.myloading = false;
			}
		}
		
		
	}
	// ----- End ------ //

}

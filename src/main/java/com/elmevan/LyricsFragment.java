/*
 * Shows a swipeable list of lyric titles, one page per title. onCreateView binds the pager and its
 * title indicator and wires the video button. It then either shows a no-connection alert or starts
 * LyricsTask, which posts Page and Limit to the LYRICSHEADER endpoint and parses each item's Id
 * and Title. On success the shared lyricsheader list is replaced and a new GoogleMusicAdapter is
 * set on the pager. onResume starts a reload only when a shared-preference flag reads "1111" and
 * resets the flag before loading; onDestroy cancels a running task.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elmevan.header.LyricsChildFragment;
import com.elmevan.header.LyricsChildFragment1;
import com.elmevan.utils.GoogleApplication;
import com.elmevan.utils.PostDataHelper;
import com.elmevan.utils.ProgressHUD;
import com.elmevan.utils.ElmeVanUtils;
import com.elmevan.utils.WebViewForAUrl;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class LyricsFragment extends Fragment {
	private ViewPager pager;
	private TitlePageIndicator indicator;
	TextView txt_starttitle;
	Typeface avenir_book_oblique, avenir_roman, aleo_bold, avenir_black,
			avenir_heavy, avenir_medium, avenir_bold, avenir_regular,
			openSans_light;
	private ImageView img_video;
	private ProgressHUD mProgressHUD;
	private AsyncTask<String,Void,Boolean>async_lyric;
	/**
	 * The adapter holds this same list object, so clearing and refilling it in onPostExecute
	 * changes what the pages read.
	 */
	ArrayList<HashMap<String,String>>lyricsheader=new ArrayList<HashMap<String,String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = null;
		// With no parent container the fragment returns no view and starts no load, so pager and
		// indicator are never bound.
		if (container == null) {
			return null;
		} else {
			rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment_lyrics, container, false);

			pager =(ViewPager) rootView.findViewById(R.id.pager1);
			indicator =(TitlePageIndicator) rootView.findViewById(R.id.indicator1);

			txt_starttitle=(TextView)rootView.findViewById(R.id.txt_starttitle);
			img_video=(ImageView)rootView.findViewById(R.id.reminder);
			// Runs after the lookups because it sets fonts on txt_starttitle and indicator.
			typeface();
			
			img_video.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Tracker t = GoogleApplication.getTracker(
							GoogleApplication.TrackerName.APP_TRACKER, getActivity());
					t.send(new HitBuilders.EventBuilder()
							.setCategory("Lyrics")
							.setAction("Lyrics/Video_Click")
							.setLabel("Video")
							.build());
					
					Intent i=new Intent(getActivity(),WebViewForAUrl.class);
					i.putExtra("heading", "Video");
					i.putExtra("url", "https://www.youtube.com/user/examplechannel");
					startActivity(i);
				}
			});

			if(!ElmeVanUtils.isDataConnected(getActivity())){
				// The dialog's OK button finishes the host activity.
				showDialog(0);
			}else{
				// refresh is false for the first load. onResume passes true when a refresh was
				// requested.
				async_lyric =  new LyricsTask(getActivity(),false).execute();
			}
		}
	return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// To cancel async if running
			 if (async_lyric != null && async_lyric.getStatus() == AsyncTask.Status.RUNNING) {
	              async_lyric.cancel(true);
	         }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreateView.
		if(!ElmeVanUtils.isDataConnected(getActivity())){
			showDialog(0);
		}else{
			SharedPreferences settings = getActivity().getSharedPreferences(
					ElmeVanUtils.PreferenceName, Context.MODE_PRIVATE);
			// A missing key falls back to "0000", so only a stored "1111" triggers a reload.
			// Example: "1111" is read, "0000" is written back, and one task starts; the next
			// resume reads "0000" and loads nothing.
			String flag = settings.getString(ElmeVanUtils.LYRICSFLAG, "0000");
			if (flag.equals("1111")) {
				SharedPreferences.Editor edit = settings.edit();
				edit.putString(ElmeVanUtils.LYRICSFLAG, "0000");
				edit.commit();
				async_lyric =  new LyricsTask(getActivity(),true).execute();
			}
		}
	}


	/**
	 * Only id 0 builds a dialog; any other id returns null.
	 */
	private Dialog showDialog(int id) {
		Dialog result = null;
		AlertDialog.Builder localBuilder;
		switch (id) {
		case 0:
			localBuilder = new AlertDialog.Builder(getActivity());
			localBuilder.setTitle(R.string.settitle);
			localBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			localBuilder.setMessage(R.string.setmessage);
			localBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							getActivity().finish();
						}
					});
			result = localBuilder.show();
			break;
		}
		return result;
	}
	
	class GoogleMusicAdapter extends FragmentStatePagerAdapter {
		FragmentManager fm;
		ArrayList<HashMap<String, String>> lyricsheader;
		public GoogleMusicAdapter(FragmentManager fm,ArrayList<HashMap<String, String>> lyricsheader) {
			super(fm);
			this.fm = fm;
			this.lyricsheader=lyricsheader;
		}
		@Override
		public Fragment getItem(int position) {
			
			// Even positions (0, 2, 4) get LyricsChildFragment and odd positions (1, 3) get
			// LyricsChildFragment1; both receive the row's Id.
			if(position%2==0){
				return LyricsChildFragment.newInstance(lyricsheader.get(position).get("Id"));
			}else{
				return LyricsChildFragment1.newInstance(lyricsheader.get(position).get("Id"));
			}
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// The returned title is what the TitlePageIndicator shows for that page.
			return lyricsheader.get(position).get("Title");
		}
		@Override
		public int getCount() {
			// An empty list gives a pager with no pages.
			return lyricsheader.size();
		}
	}
	
	
	public class LyricsTask extends AsyncTask<String,Void,Boolean>{
		Context context;
		String res;
		boolean refresh;
		/**
		 * Stays null until the response's Details and Items parse, and onPostExecute copies it
		 * only when it is non-null.
		 */
		ArrayList<HashMap<String, String>> rows;
		public LyricsTask(Context context,boolean refresh){
			this.context=context;
			this.refresh=refresh;
		}
		
		protected void onPreExecute() {
		}
		
		@Override
		protected Boolean doInBackground(String... params) {

			try {
				
				ArrayList<String>keys=new ArrayList<String>();
				ArrayList<String>values=new ArrayList<String>();

				keys.add("Page");
				// Only the first page, of up to 15 items, is requested; no later page is fetched
				// here.
				values.add("1");
				keys.add("Limit");
				values.add("15");
					
				PostDataHelper pdata=new PostDataHelper(keys, values,context.getApplicationContext());

				String res=pdata.postData(ElmeVanUtils.LYRICSHEADER.trim());
				
				// A null response returns true with rows still null, so onPostExecute keeps the
				// old list but still sets a new adapter.
				if(res!=null)
				{
					try {

						JSONObject jsonDetails=new JSONObject(res);
						JSONObject details=jsonDetails.getJSONObject("Details");
						JSONArray item_array=details.getJSONArray("Items");
						// The rows replace the list only after Details and Items parse, so a
						// malformed response keeps the previous entries. Replacing keeps a reload
						// from appending duplicates.
						rows=new ArrayList<HashMap<String, String>>();
						if(item_array!=null)
						{
							HashMap<String,String>map=new HashMap<String,String>();
							// A missing Id or Title on any item throws JSONException, and the rows
							// parsed so far are discarded.
							for (int j = 0; j < item_array.length(); j++) {

								map.put("Id",item_array.getJSONObject(j).getString("Id"));
								map.put("Title",item_array.getJSONObject(j).getString("Title"));
								rows.add(map);
								// A fresh map after each add gives every row its own Id and Title;
								// reusing one map would leave all rows holding the last item's
								// values.
								map=new HashMap<String,String>();
							}
						}
					
					} catch (JSONException e) {
					// A false result makes onPostExecute do nothing, and with onPreExecute empty
					// there is no dialog to close.
					return false;
	}
	}

	} catch (Exception e) {
		return false;
	}
	return true;
	}
		
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Boolean resp) {
			try {
				if(resp){
					// The shown list changes here on the main thread, before the new adapter is set.
					if(rows!=null){
						lyricsheader.clear();
						lyricsheader.addAll(rows);
					}
					// Uses the child fragment manager because the pages live inside this fragment.
					// A new adapter is built on every successful load. A state pager adapter builds
					// new pages instead of reusing the old ones by position, so a reload shows the
					// new content.
					FragmentStatePagerAdapter adapter = new GoogleMusicAdapter(getChildFragmentManager(),lyricsheader);
					pager.setAdapter(adapter);
					// Set after the adapter, because the indicator reads its page titles from the
					// pager's adapter.
					indicator.setViewPager(pager);
				}
			}catch (Exception e) {
				e.printStackTrace();
				}
			}
		}
		

	

	/**
	 * Uses the activity's assets, so it needs the fragment attached, as it is during onCreateView.
	 */
	private void typeface() {
		avenir_black = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Avenir-Black.otf");
		aleo_bold = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Aleo-Bold.otf");
		txt_starttitle.setTypeface(aleo_bold);
		indicator.setTypeface(avenir_black);
	}
}

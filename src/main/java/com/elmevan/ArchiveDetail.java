/*
 * Shows the detail screen for one archive entry, whose id arrives in the "Id" intent extra.
 * onCreate inflates a header, binds its widgets, then starts archivesTask. That task posts the id
 * to the archive-detail endpoint off the main thread and stores the entry's fields in static
 * fields. Back on the main thread it fills the header with a YouTube player, a live-link poster,
 * an audio poster or an image, and lists the transcript rows beneath it. The two header buttons
 * reload either transcripts or highlights into the same list, and the share icon forwards the
 * loaded fields to SharingActivity.
 */
package com.elmevan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elmevan.adapter.ArchivesAdapter;
import com.elmevan.adapter.WatchAdapter;
import com.elmevan.utils.GoogleApplication;
import com.elmevan.utils.PostDataHelper;
import com.elmevan.utils.ProgressHUD;
import com.elmevan.utils.ElmeVanUtils;
import com.elmevan.utils.WebViewForAUrl;
import com.elmevan.utils.YouTubeFailureRecoveryActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passing this activity to youTubeView.initialize works because the superclass type is accepted as
 * the player's initialization listener, so onInitializationSuccess below is called back here.
 */
public class ArchiveDetail extends YouTubeFailureRecoveryActivity {
	DisplayImageOptions options;
	Button btn_transcript, btn_highlights;
	LinearLayout Arcdetail_header;
	ViewGroup header;
	ImageView img_share,img_audio1,img_audio2,img_share1;
	FrameLayout img_poster,img_audio;
	YouTubePlayerView youTubeView;
	private ProgressHUD mProgressHUD;
	private AsyncTask<String, Void, Boolean> async_archives, async_archiveshighlights;
	TextView txt_title, txt_desc,txt_headtitle;
	ListView lst_archivesdetail;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * These are static, so they are shared by every instance of this activity. archivesTask writes
	 * them on its background thread, and the listeners and onInitializationSuccess read them
	 * later.
	 */
	private static String id,idvalue,LiveLink,youtubeurl,AudioLink,imagelink,desc,title,Date;
	Typeface aleo_bold,avenir_heavy,avenir_black,avenir_regular,avenir_medium,
	avenir_roman,avenir_bold,avenir_book_oblique;
	/**
	 * Backing list handed to whichever adapter is current. It is only cleared and refilled inside
	 * the tasks' onPostExecute.
	 */
	ArrayList<HashMap<String, String>> archiveslist = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archivedetail);
		
		img_share1=(ImageView) findViewById(R.id.img_share1);
		txt_headtitle=(TextView) findViewById(R.id.txt_headtitle);
		id=getIntent().getStringExtra("Id");
		// A RoundedBitmapDisplayer with radius 0 draws the image without rounded corners, while
		// caching in memory and on disc avoids refetching the same image.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

		LayoutInflater inflater = getLayoutInflater();
		// The list is only assigned in initparams below, so the parent passed here is null. The
		// header is inflated detached and joins the list later through addHeaderView.
		header = (ViewGroup) inflater.inflate(
				R.layout.header_archivesdetal, lst_archivesdetail,
				false);

		// Must run before typeface(), because txt_title and txt_desc are found inside the header
		// and would still be null otherwise.
		initparams(header);
		typeface();
		// With no connection, managed dialog 0 is shown and no task starts, so the header is never
		// added to the list on this path.
		if(!ElmeVanUtils.isDataConnected(getApplicationContext())){
			showDialog(0);
		}else{
			// firstLoad is true only here. The header has not been added yet, so onPostExecute
			// skips removeHeaderView.
			async_archives = new archivesTask(getApplicationContext(), true).execute("");	
		}

		btn_transcript.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker t = GoogleApplication.getTracker(GoogleApplication.TrackerName.APP_TRACKER,ArchiveDetail.this);
		        t.send(new HitBuilders.EventBuilder().setCategory("Transcript").setAction("Transcript/Transcript_Click").setLabel("TranscriptList").build());
		        
		        // The clicked button gets the highlight colours, and setBackgroundResource(0)
		        // removes the other button's background.
		        btn_transcript.setTextColor(Color.parseColor("#FFFFFF"));
				btn_transcript.setBackgroundColor(Color.parseColor("#d55090"));
				
				btn_highlights.setTextColor(Color.parseColor("#0e0e0e"));
				btn_highlights.setBackgroundResource(0);
				// Refetches the whole detail, not just the items, and rebuilds the header, media
				// area and transcript list.
				async_archives = new archivesTask(getApplicationContext(), false).execute("");

			}
		});
		btn_highlights.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker t = GoogleApplication.getTracker(GoogleApplication.TrackerName.APP_TRACKER,ArchiveDetail.this);
		        t.send(new HitBuilders.EventBuilder().setCategory("Transcript").setAction("Transcript/Highlight_Click").setLabel("HighlightList").build());

				btn_highlights.setTextColor(Color.parseColor("#FFFFFF"));
				btn_highlights.setBackgroundColor(Color.parseColor("#d55090"));
				
				btn_transcript.setTextColor(Color.parseColor("#0e0e0e"));
				btn_transcript.setBackgroundResource(0);
				// Passes false so the highlights task removes the header that an earlier load
				// already attached before adding it again.
				async_archiveshighlights = new archivesHighlistTask(getApplicationContext(), false).execute("");

			}
		});

		img_share1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker t = GoogleApplication.getTracker(GoogleApplication.TrackerName.APP_TRACKER,ArchiveDetail.this);
		        t.send(new HitBuilders.EventBuilder().setCategory("Share").setAction("Share_Click").setLabel("Transcript_Share").build());
		        
				// The extras come from the last successful archivesTask. Until one completes they
				// can be null or still hold an earlier screen's values, since the fields are
				// static.
				Intent i=new Intent(ArchiveDetail.this,SharingActivity.class);
				i.putExtra("Msg", desc);
				i.putExtra("Title", title);
				i.putExtra("DetailType", "Archive");
				i.putExtra("Id", idvalue);
		 		i.putExtra("Date", Date);
			  	// FLAG_ACTIVITY_NEW_TASK starts SharingActivity in a new task rather than stacking
			  	// it in this one.
			  	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  		startActivity(i);
			}
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only tasks still in RUNNING state are cancelled. A finished task's onPostExecute has
		// already run.
		if((async_archives!=null) && (async_archives.getStatus() == AsyncTask.Status.RUNNING)) {
			async_archives.cancel(true);
		}
		if((async_archiveshighlights!=null) && (async_archiveshighlights.getStatus() == AsyncTask.Status.RUNNING)) {
			async_archiveshighlights.cancel(true);
		}
		// A cancelled task never reaches its dismiss, so the HUD is dismissed here.
		if(mProgressHUD!=null && mProgressHUD.isShowing()){
			mProgressHUD.dismiss();
		}
	}


	/**
	 * Every widget except the list is looked up in the detached header. The list comes from the
	 * activity's own layout, so the header's buttons and views exist before it is attached.
	 */
	private void initparams(ViewGroup header) {
		txt_title = (TextView) header
				.findViewById(R.id.txt_archivestitle);
		txt_desc = (TextView) header
				.findViewById(R.id.txt_archivesdesc);
		btn_transcript = (Button) header
				.findViewById(R.id.btn_transcript);
		btn_highlights = (Button) header
				.findViewById(R.id.btn_highlights);
		img_share = (ImageView) header
				.findViewById(R.id.img_share);
		lst_archivesdetail = (ListView) findViewById(R.id.list_archivesdetail);
		img_poster=(FrameLayout) header.findViewById(R.id.img_poster);
		img_audio=(FrameLayout) header.findViewById(R.id.img_audio);
		img_audio1=(ImageView) header.findViewById(R.id.img_audio1);
		img_audio2=(ImageView) header.findViewById(R.id.img_audio2);
		Arcdetail_header=(LinearLayout) header.findViewById(R.id.Arcdetail_header);
		youTubeView = (YouTubePlayerView) header
				.findViewById(R.id.youtube_view);

	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer player, boolean wasRestored) {
		// wasRestored is true when the player brings back its own state. In that case the video is
		// not cued again and no analytics hit is sent.
		if (!wasRestored) {
			Tracker t = GoogleApplication.getTracker(GoogleApplication.TrackerName.APP_TRACKER,ArchiveDetail.this);
	        t.send(new HitBuilders.EventBuilder().setCategory("Transcript").setAction("Transcript/ShowVideo_Click").setLabel("ShowVideo").build());

			// loadVideo() will auto play video
			// Use cueVideo() method, if you don't want to play it automatically. The id follows
			// "v=" in a watch link, or the last "/" in a short youtu.be link.
			player.cueVideo(youtubeurl.replaceAll(".*(v=|/)", ""));
		}
	}

	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		// Looks the player view up by id through the activity's view tree rather than returning
		// the youTubeView field.
		return (YouTubePlayerView) findViewById(R.id.youtube_view);
	}
	/**
	 * Loads only three of the declared typeface fields. The rest stay null and are never applied.
	 */
	private void typeface() {
		aleo_bold=Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Aleo-Bold.otf");
		avenir_black=Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Avenir-Black.otf");
		avenir_book_oblique=Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Avenir-Book_Oblique.otf");
		
		txt_headtitle.setTypeface(aleo_bold);
		txt_title.setTypeface(avenir_black);
		txt_desc.setTypeface(avenir_book_oblique);
	}

	/**
	 * Fetches the entry details and transcript items, then rebuilds the header and list. Parsing
	 * happens in doInBackground and every view change in onPostExecute.
	 */
	public class archivesTask extends AsyncTask<String, Void, Boolean> {
		Context context;
		/**
		 * Tells onPostExecute whether the header is already attached to the list and must be
		 * removed before being added again.
		 */
		boolean firstLoad;
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		public archivesTask(Context context,boolean firstLoad){
			this.context = context;
			this.firstLoad=firstLoad;
		}
		@Override
		protected void onPreExecute() {
			// setCancelable(false) keeps the back key from dismissing the HUD, so it stays up
			// until onPostExecute or onDestroy closes it.
			mProgressHUD = ProgressHUD.show(ArchiveDetail.this, "Loading...", true, true);
			mProgressHUD.setCancelable(false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try{
				ArrayList<String> keys = new ArrayList<String>();
				ArrayList<String> values = new ArrayList<String>();
				keys.add("Id");
				values.add(id);
				keys.add("Page");
				values.add("1");
				keys.add("Limit");
				// Always requests page 1 with a limit of 15, and no later page is ever requested.
				values.add("15");
				PostDataHelper pdata = new PostDataHelper(keys, values,getApplicationContext());
				String res = pdata.postData(ElmeVanUtils.ARCHIVESDETAIL.trim());				
				if(res!=null){
					try {
						JSONObject obj=new JSONObject(res);
						JSONObject Detailobj=obj.getJSONObject("Details");
						JSONArray item_array=Detailobj.getJSONArray("Items");
						// A missing key in the nested "Details" object makes getString throw
						// JSONException, so the task returns false and keeps the old screen.
						idvalue=Detailobj.getJSONObject("Details").getString("Id");
						title=Detailobj.getJSONObject("Details").getString("Title");
						desc=Detailobj.getJSONObject("Details").getString("Description");
						youtubeurl=Detailobj.getJSONObject("Details").getString("YoutubeLink");
						LiveLink=Detailobj.getJSONObject("Details").getString("LiveLink");
						AudioLink=Detailobj.getJSONObject("Details").getString("AudioLink");
						imagelink=Detailobj.getJSONObject("Details").getString("ImageUrl");
						// The shared Date is built by ElmeVanUtils.getDate from the event's time
						// zone and start time, and is only used as a share extra.
						Date=ElmeVanUtils.getDate(Detailobj.getJSONObject("Details").getString("EventTz"), Detailobj.getJSONObject("Details").getString("StartDateTime"));
						
						if(item_array!=null){
							HashMap<String, String> map = new HashMap<String, String>();
							// A fresh map is created after each add, so every row is its own
							// object. Three items yield three maps holding their Id, transcript
							// text as "Title" and DateCreated.
							for(int j=0;j<item_array.length();j++){
								map.put("Id",item_array.getJSONObject(j).getString("Id"));
								map.put("Title",item_array.getJSONObject(j).getString("Transcripts"));
								map.put("DateCreated", item_array.getJSONObject(j).getString("DateCreated"));

								rows.add(map);
								map=new HashMap<String,String>();
							}	

						}
					} catch (JSONException e) {
						e.printStackTrace();
						// false reaches onPostExecute, which dismisses the HUD but leaves the list
						// and header unchanged.
						return false;
					}	
				}else{
					return false;
				}
			}catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean resp) {
			try{
				// mProgressHUD is the HUD shown by the most recently started task, so this may
				// close a HUD opened by the other task.
				if(mProgressHUD.isShowing()){
					mProgressHUD.dismiss();
				}
				if (resp){{
					// The loaded rows replace the shown ones here, on the main thread.
					archiveslist.clear();
					archiveslist.addAll(rows);
					// The header section tied to Arcdetail_header is shown only when at least one
					// transcript row came back. An empty "Items" array hides it.
					if(archiveslist.size()>0){
						Arcdetail_header.setVisibility(View.VISIBLE);
					}else{
						Arcdetail_header.setVisibility(View.GONE);
					}
					
					// The media shown follows the first non-empty link in the order YouTube, live,
					// audio, image. For example, an empty YoutubeLink with a non-empty LiveLink
					// shows the clickable poster and hides the player.
					if(!youtubeurl.equals("")){
					
					youTubeView.setVisibility(View.VISIBLE);
					youTubeView.initialize("YOUR_YOUTUBE_API_KEY", ArchiveDetail.this);
					
					img_poster.setVisibility(View.GONE);
					img_audio.setVisibility(View.GONE);
					txt_title.setText(title);
					txt_desc.setText(desc);
					ArchivesAdapter adap = new ArchivesAdapter(getApplicationContext(),
							archiveslist);
					// Removing first keeps the header from being added twice when a button click
					// reloads the list. On first load it is not attached yet.
					if(!firstLoad){
						lst_archivesdetail.removeHeaderView(header);
					}
					// Passing false for isSelectable makes the header unclickable as a list item.
					// It is added before setAdapter, which older Android versions require for
					// headers.
					lst_archivesdetail.addHeaderView(header, null, false);
					lst_archivesdetail.setAdapter(adap);
					}else if(!(LiveLink.equals(""))){
						
					img_poster.setVisibility(View.VISIBLE);
					img_audio.setVisibility(View.GONE);
						img_poster.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent i=new Intent(getApplicationContext(), WebViewForAUrl.class);
								i.putExtra("heading", "ELMEVAN WITH SRI SRI");
								i.putExtra("url", LiveLink);
								startActivity(i);
							}
						});
						youTubeView.setVisibility(View.GONE);
						txt_title.setText(title);
						txt_desc.setText(desc);
						ArchivesAdapter adap = new ArchivesAdapter(getApplicationContext(),
								archiveslist);
						if(!firstLoad){
							lst_archivesdetail.removeHeaderView(header);
						}
						lst_archivesdetail.addHeaderView(header, null, false);
						lst_archivesdetail.setAdapter(adap);
						
					}else if(!AudioLink.equals("")){
						// Audio entries use the bundled poster image, and tapping it hands
						// AudioLink to any app that handles ACTION_VIEW for that URI.
						img_audio1.setImageResource(R.drawable.poster2);
						img_audio.setVisibility(View.VISIBLE);
						img_audio2.setVisibility(View.VISIBLE);
						img_poster.setVisibility(View.GONE);
						img_audio.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(AudioLink));
								startActivity(i);
							}
						});
						youTubeView.setVisibility(View.GONE);
						txt_title.setText(title);
						txt_desc.setText(desc);
						ArchivesAdapter adap = new ArchivesAdapter(getApplicationContext(),
								archiveslist);
						if(!firstLoad){
							lst_archivesdetail.removeHeaderView(header);
						}
						lst_archivesdetail.addHeaderView(header, null, false);
						lst_archivesdetail.setAdapter(adap);
						
					}else if(!(imagelink.equals(""))){
						// Clearing the resource first drops the audio poster left from an earlier
						// load, so it does not show while the remote image loads.
						img_audio1.setImageResource(0);
						img_audio.setVisibility(View.VISIBLE);
						img_audio2.setVisibility(View.GONE);
						img_poster.setVisibility(View.GONE);
						
						imageLoader.displayImage(imagelink,img_audio1, options);
						youTubeView.setVisibility(View.GONE);
						txt_title.setText(title);
						txt_desc.setText(desc);
						ArchivesAdapter adap = new ArchivesAdapter(getApplicationContext(),
								archiveslist);
						if(!firstLoad){
							lst_archivesdetail.removeHeaderView(header);
						}
						lst_archivesdetail.addHeaderView(header, null, false);
						lst_archivesdetail.setAdapter(adap);
						
					}else{
						// With all four links empty, no media view is shown and only the title,
						// description and list remain.
						youTubeView.setVisibility(View.GONE);
						img_poster.setVisibility(View.GONE);
						img_audio.setVisibility(View.GONE);
						txt_title.setText(title);
						txt_desc.setText(desc);
						ArchivesAdapter adap = new ArchivesAdapter(getApplicationContext(),
								archiveslist);
						if(!firstLoad){
							lst_archivesdetail.removeHeaderView(header);
						}
						lst_archivesdetail.addHeaderView(header, null, false);
						lst_archivesdetail.setAdapter(adap);
					}
				}
				}
			}catch (Exception e) {
				// Any exception here, such as a null link field, is only printed, so the screen
				// keeps whatever state it had reached.
				e.printStackTrace();
			}
		}
	}
	/**
	 * Loads highlight items for the same entry into the shared list. Unlike archivesTask, it
	 * leaves the header's title, description and media untouched.
	 */
	public class archivesHighlistTask extends AsyncTask<String, Void, Boolean> {
		Context context;
		String title,desc;
		boolean firstLoad;
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		public archivesHighlistTask(Context context,boolean firstLoad){
			this.context = context;
			this.firstLoad=firstLoad;
		}
		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(ArchiveDetail.this, "Loading...", true, true);
			mProgressHUD.setCancelable(false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try{
				ArrayList<String> keys = new ArrayList<String>();
				ArrayList<String> values = new ArrayList<String>();
				keys.add("Id");
				values.add(id);
				keys.add("Page");
				values.add("1");
				keys.add("Limit");
				values.add("15");
				PostDataHelper pdata = new PostDataHelper(keys, values,getApplicationContext());
				String res = pdata.postData(ElmeVanUtils.ARCHIVESDETAILHIGHLIGHTS.trim());				
				if(res!=null){
					try {
						JSONObject obj=new JSONObject(res);
						JSONObject Detailobj=obj.getJSONObject("Details");
						JSONArray item_array=Detailobj.getJSONArray("Items");
						// Highlights replace the transcript items in the same shared list, in
						// onPostExecute. Their text is stored under "Highlights" rather than "Title".
						
						if(item_array!=null){
							HashMap<String, String> map = new HashMap<String, String>();
							for(int j=0;j<item_array.length();j++){
								map.put("Id",item_array.getJSONObject(j).getString("Id"));
								// The highlight text key has to match what WatchAdapter reads when
								// its flag argument is true.
								map.put("Highlights",item_array.getJSONObject(j).getString("Highlights"));
								map.put("DateCreated", item_array.getJSONObject(j).getString("DateCreated"));

								rows.add(map);
								map=new HashMap<String,String>();
							}	

						}
					} catch (JSONException e) {
						e.printStackTrace();
						return false;
					}	
				}else{
					return false;
				}
			}catch (Exception e) {
				// This catch returns false without printing the stack trace, unlike archivesTask.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean resp) {
			try{
				// When the request failed, the list is left as it was.
				if(mProgressHUD.isShowing()){
					mProgressHUD.dismiss();
				}
				if(resp){
					archiveslist.clear();
					archiveslist.addAll(rows);
					// The third argument true selects WatchAdapter's highlight mode for these
					// rows.
					WatchAdapter adap = new WatchAdapter(getApplicationContext(),
							archiveslist,true);
					
					if(!firstLoad){
						lst_archivesdetail.removeHeaderView(header);
					}	
					lst_archivesdetail.addHeaderView(header, null, false);
					lst_archivesdetail.setAdapter(adap);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

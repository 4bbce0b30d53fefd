/*
 * Shows the lyrics for one item, identified by the "Id" intent extra. onCreate binds the views and
 * applies fonts. With a data connection it then starts LyricsTask, which posts the id to the
 * LYRICSDETAIL endpoint in the background and reads the first returned item. The task's
 * onPostExecute fills the text views on the main thread. The share button logs an analytics event
 * and emails the desc and title fields, which only the task fills. The progress dialog opens in
 * onPreExecute and closes in onPostExecute, or in onDestroy when the task is cancelled.
 */
package com.elmevan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elmevan.utils.GoogleApplication;
import com.elmevan.utils.PostDataHelper;
import com.elmevan.utils.ProgressHUD;
import com.elmevan.utils.ElmeVanUtils;
import com.elmevan.utils.SocialDataPostHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LyricsDetail extends Activity{

	ImageView img_share;
	Typeface avenir_roman,aleo_bold,avenir_black,avenir_heavy,avenir_medium,avenir_book_oblique,avenir_bold,avenir_regular;
	RelativeLayout layout_album_cover;
	TextView txt_stotramtitle,lyrics_desc,lyrics_album,lyrics_singer,lyrics_album_cover,lyrics_singer_c0ver;
	private ProgressHUD mProgressHUD;
	/**
	 * title and desc are written on the background thread and read on the main thread; they stay
	 * null until a response with at least one item has been parsed.
	 */
	String res,title,Id,desc;
	private String id;
	/**
	 * Kept only so onDestroy can cancel a load still in progress.
	 */
	private AsyncTask<String,Void,Boolean>async_lyrics;
@Override
protected void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	setContentView(R.layout.lyrics_detail);
	
	txt_stotramtitle=(TextView)findViewById(R.id.txt_stotramtitle);
	lyrics_desc=(TextView)findViewById(R.id.lyrics_desc);
	lyrics_album=(TextView)findViewById(R.id.lyrics_album);
	lyrics_singer=(TextView)findViewById(R.id.lyrics_singer);
	lyrics_album_cover=(TextView)findViewById(R.id.lyrics_album_cover);
	lyrics_singer_c0ver=(TextView)findViewById(R.id.lyrics_singer_c0ver);
	img_share=(ImageView)findViewById(R.id.img_share);
	layout_album_cover=(RelativeLayout)findViewById(R.id.layout_album_cover);

	typeface();
	
	
	// A missing extra leaves id null, and that null is still added as the value of the "Id" post
	// parameter.
	id=getIntent().getStringExtra("Id");
	
	// Offline, the task never starts, so async_lyrics stays null and onDestroy has nothing to
	// cancel.
	if(!ElmeVanUtils.isDataConnected(getApplicationContext())){
		showDialog(0);
	}else{
		 // The empty string argument is never read by doInBackground.
		 async_lyrics=new LyricsTask(getApplicationContext()).execute("");
	}

	img_share.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// [START custom_event]
			Tracker t = GoogleApplication.getTracker(
					GoogleApplication.TrackerName.APP_TRACKER, LyricsDetail.this);
			t.send(new HitBuilders.EventBuilder()
			.setCategory("Share")
			.setAction("Share_Click")
			.setLabel("Lyrics_Share")
			.build());
			// [END custom_event]
			SocialDataPostHelper share=new SocialDataPostHelper(getApplicationContext());
			// Before the task succeeds both arguments are null.
			share.shareWithEmail(desc, title);
		}
	});
}

@Override
public void onDestroy() {
	super.onDestroy();
	// To cancel async if running; a cancelled task skips onPostExecute, so its dialog closes here
		 if (async_lyrics != null && async_lyrics.getStatus() == AsyncTask.Status.RUNNING) {
              async_lyrics.cancel(true);
              mProgressHUD.dismiss();
         }
}


/**
 * Must run after the findViewById calls, because it sets fonts on the bound views; each font is
 * loaded from the app's assets on every create.
 */
private void typeface() {
	avenir_black = Typeface.createFromAsset(getApplicationContext().getAssets(),
		    "fonts/Avenir-Black.otf");
	avenir_medium= Typeface.createFromAsset(getApplicationContext().getAssets(),
		    "fonts/Avenir-medium.otf");
	avenir_roman= Typeface.createFromAsset(getApplicationContext().getAssets(),
		    "fonts/Avenir-Roman.otf");
	aleo_bold= Typeface.createFromAsset(getApplicationContext().getAssets(),
		    "fonts/Aleo-Bold.otf");
	avenir_book_oblique= Typeface.createFromAsset(getApplicationContext().getAssets(),
		    "fonts/Avenir-Book_Oblique.otf");
	txt_stotramtitle.setTypeface(aleo_bold);
	lyrics_album_cover.setTypeface(avenir_medium);
	lyrics_album.setTypeface(avenir_roman);
	lyrics_singer.setTypeface(avenir_roman);
	lyrics_desc.setTypeface(avenir_roman);
	lyrics_singer_c0ver.setTypeface(avenir_medium);
}

public class LyricsTask extends AsyncTask<String, Void, Boolean> {
	Context context;
	public LyricsTask(Context context){
		this.context=context;
	}

	protected void onPreExecute() {
		mProgressHUD = ProgressHUD.show(LyricsDetail.this, "Loading...", true, true);
		mProgressHUD.setCancelable(false);
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		try {

			ArrayList<String>keys=new ArrayList<String>();
			ArrayList<String>values=new ArrayList<String>();

			keys.add("Id");
			values.add(id);
			
			PostDataHelper pdata=new PostDataHelper(keys, values,getApplicationContext());

			// A null response skips parsing but still returns true, so onPostExecute then shows
			// whatever title and desc already hold.
			String res=pdata.postData(ElmeVanUtils.LYRICSDETAIL.trim());
			
			if(res!=null)
			{
				try {

					JSONObject jsonDetails=new JSONObject(res);
					JSONObject details=jsonDetails.getJSONObject("Details");
					JSONArray item_array=details.getJSONArray("Items");
					
						// Only the first element of Items is read. An empty array or a missing key
						// throws JSONException, which is printed here, and the task reports false.
						title=item_array.getJSONObject(0).getString("Title");
						Id=item_array.getJSONObject(0).getString("Id");
						desc=item_array.getJSONObject(0).getString("Lyrics");

				
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onPostExecute(Boolean resp) {
		try{
			// The check avoids dismissing a dialog that is already closed.
			if(mProgressHUD.isShowing()){
				mProgressHUD.dismiss();
			}
			if(resp){
				lyrics_desc.setText(desc);
				lyrics_album.setText(title);
				// The singer comes from the launching intent, not from the response.
				lyrics_singer.setText(getIntent().getStringExtra("Singer"));
			}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



}

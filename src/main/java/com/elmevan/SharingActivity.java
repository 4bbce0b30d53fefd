/*
 * Shows a share panel that slides up from below, with one icon for each of four channels. A tap on
 * an icon starts a ShareContentTask with the launching intent's extras and a channel name. The
 * task posts the content id, reads a short link and an app link from the JSON reply, builds share
 * text from the extras, and passes it to SocialDataPostHelper for that channel. Tapping the panel
 * or pressing back slides it down and finishes the activity. The task writes the activity fields
 * mProgressHUD and shareText.
 */
package com.elmevan;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.elmevan.utils.PostDataHelper;
import com.elmevan.utils.ProgressHUD;
import com.elmevan.utils.ElmeVanUtils;
import com.elmevan.utils.SocialDataPostHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SharingActivity extends Activity{
	ImageView img_fb,img_mail,img_twt,img_sms;
	SocialDataPostHelper share;
	private ProgressHUD mProgressHUD;
	private String contentId;
	private String shareText;
	
	 /**
	  * Indexed by month number minus one. A month part of "03" gives index 2, which is "Mar".
	  */
	 String months[]={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		
		share=new SocialDataPostHelper(getApplicationContext());
		// Starts 2000 px below its place and slides up over 300 ms. setAnimation plays it when the
		// panel is first drawn.
		TranslateAnimation anm = new TranslateAnimation(0, 0, 2000, 0);
		anm.setDuration(300);
		findViewById(R.id.llt_share).setAnimation(anm);
		
		img_fb=(ImageView)findViewById(R.id.share_img_fb);
		img_twt=(ImageView)findViewById(R.id.share_img_twitter);
		img_sms=(ImageView)findViewById(R.id.share_img_sms);
		img_mail=(ImageView)findViewById(R.id.share_img_mail);
		
		img_fb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every icon passes the same four extras and differs only in the channel string
				// matched in onPostExecute. A new task is built on each tap because an AsyncTask
				// can run only once.
				new ShareContentTask(getIntent().getStringExtra("Id"),
						getIntent().getStringExtra("Title"),
						getIntent().getStringExtra("Date"),
						getIntent().getStringExtra("msg"),"FACEBOOK").execute();
			}
		});
		
		img_twt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new ShareContentTask(getIntent().getStringExtra("Id"),
						getIntent().getStringExtra("Title"),
						getIntent().getStringExtra("Date"),
						getIntent().getStringExtra("msg"),"TWITTER").execute();
			}
		});
		
		img_sms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new ShareContentTask(getIntent().getStringExtra("Id"),
						getIntent().getStringExtra("Title"),
						getIntent().getStringExtra("Date"),
						getIntent().getStringExtra("msg"),"SMS").execute();
			}
		});
		
		img_mail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new ShareContentTask(getIntent().getStringExtra("Id"),
						getIntent().getStringExtra("Title"),
						getIntent().getStringExtra("Date"),
						getIntent().getStringExtra("msg"),"EMAIL").execute();
			}
		});
		
		// A tap anywhere on the panel that no icon handles closes it the same way as back.
		findViewById(R.id.llt_share).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					endanimation();
				
			}
		});
		
		
		
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so back does not finish at once. endanimation finishes the activity
		// when the slide-out ends.
		endanimation();
		
	}

	
	private void endanimation()
	{
		TranslateAnimation anm = new TranslateAnimation(0, 0,0 ,2000);
		anm.setDuration(300);
		anm.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The panel is hidden as soon as the 300 ms slide-out starts. finish() runs in
				// onAnimationEnd.
				findViewById(R.id.llt_share).setVisibility(View.GONE);
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
				
			}
		});
		findViewById(R.id.llt_share).startAnimation(anm);
	}
	/**
	 * The constructor keeps the extras and the channel. The background step fetches the links, and
	 * the main-thread steps show and dismiss the progress view and send the text.
	 */
	public class ShareContentTask extends AsyncTask<String, Void, Boolean>
	{
		String shareTitle,shareDate,shareMsg,contentID,shareOn,shortenURL="",appLinkURL="";
		public ShareContentTask(String stringId, String stringTitle,
				String stringDate, String stringMsg, String postOn) {
			contentID=stringId;
			shareTitle=stringTitle;
			shareDate=stringDate;
			shareMsg=stringMsg;
			shareOn=postOn;
		}
		
		public static final String TAG_DETAILS = "Details";
		public static final String TAG_SHORTENURL = "ShortenUrl";
		public static final String TAG_ANDROIDAPPLINK = "AndroidAppLink";
		public static final String TAG_IOSAPPLINK ="iOSAppLink";
	    public static final String TAG_TIMEZONE = "Timezone";
	    public static final String TAG_TZ ="Tz";
	    public static final String TAG_SERVERCURRENTTIME ="ServerCurrentTime";
	    public static final String TAG_SUCCESSFLAG ="SuccessFlag";
		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user cannot dismiss it while the link request runs.
			// onPostExecute dismisses it.
			mProgressHUD = ProgressHUD.show(SharingActivity.this, "Loading...", true, true);
			mProgressHUD.setCancelable(false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			ArrayList<String> keys = new ArrayList<String>();
			ArrayList<String> values = new ArrayList<String>();
			keys.add("Id");
			values.add(contentID);
			PostDataHelper pdata=new PostDataHelper(keys,values,getApplicationContext());
			// The expected response is Details.ShortenUrl and Details.AndroidAppLink. On a null
			// response or a JSON error, a field not read stays empty.
			String res= pdata.postData(ElmeVanUtils.SHARING_URL_GEN.trim());
			 if(res!=null)
	            {
				 
	            	try
					{
	            		JSONObject jObject = new JSONObject(res);
	            		JSONObject Detailobj=jObject.getJSONObject(TAG_DETAILS);
	            		shortenURL = Detailobj.getString(TAG_SHORTENURL);
	            		appLinkURL= Detailobj.getString(TAG_ANDROIDAPPLINK);
					}catch (JSONException e1) {
						e1.printStackTrace();
					}
	            }
			// The result is always true, so onPostExecute always builds and sends the share text,
			// without the links when the lookup failed.
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mProgressHUD.isShowing()) {
				mProgressHUD.dismiss();
			}
			
			// The text is chosen from the extras. A DetailType gives transcript text, otherwise a
			// Date gives live-event text, and with neither the "Msg" extra is used as is. Both
			// date cases split the Date on a space, then "-" and ":". For "2016-03-07 18:30:00"
			// that gives "Mar,07 18:30" followed by the capitalised time zone.
			if(getIntent().getStringExtra("DetailType")!=null)
			{
				String date=getIntent().getStringExtra("Date");
				String[] str=date.split(" ");
				String[] dateval=str[0].split("-");
				String[] timevalue=str[1].split(":");
				String archiveText=" Transcript from "+getIntent().getStringExtra("Title");
				shareText=archiveText+" - on "+months[Integer.parseInt(dateval[1])-1]+","+dateval[2]+" "+
						timevalue[0]+":"+timevalue[1]+" "+ElmeVanUtils.Capital(ElmeVanUtils.gettimezone1());
				
			}else if(getIntent().getStringExtra("Date")!=null)
			{
				String date=getIntent().getStringExtra("Date");
				String[] str=date.split(" ");
				String[] dateval=str[0].split("-");
				String[] timevalue=str[1].split(":");
				
				shareText=getIntent().getStringExtra("Title")+" - watch live on "+months[Integer.parseInt(dateval[1])-1]+","+dateval[2]+" "+
						timevalue[0]+":"+timevalue[1]+" "+ElmeVanUtils.Capital(ElmeVanUtils.gettimezone1())+" using the Live elmevan with Sri Sri app! ";
			}else
			{
				shareText=getIntent().getStringExtra("Msg");
			}
			
			// Facebook and Twitter get the short link, while SMS and email get the app link. A
			// channel string matching none of the four sends nothing.
			if(shareOn.equals("FACEBOOK"))
			{
				
				share.shareWithFacebook(shareText+shortenURL);
			}else if(shareOn.equals("TWITTER"))
			{
				share.shareWithTwitter(shareText+shortenURL);
			}else if(shareOn.equals("SMS"))
			{
				share.shareWithSMS(shareText+appLinkURL);
			}else if(shareOn.equals("EMAIL"))
			{
				share.shareWithEmail(shareText+appLinkURL,getIntent().getStringExtra("Title"));
			}
		}
		
	}
}

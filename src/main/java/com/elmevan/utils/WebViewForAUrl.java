/*
 * Shows one web page in a WebView, taking the address and the header text from the launching
 * intent. onCreate checks connectivity first: with no connected network it shows dialog 0, whose
 * OK button closes the activity, and loads nothing. Otherwise it sets up a chrome client that
 * drives the window progress and an on-screen ProgressBar, and a web client that sends mailto and
 * tel links to other apps. onStart repeats the connectivity check, the back key walks the page
 * history before leaving, and pausing clears the cache and history.
 */
package com.elmevan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmevan.R;

@SuppressWarnings("static-access")
public class WebViewForAUrl extends Activity {
	private static final FrameLayout.LayoutParams ZOOM_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
	protected static LogOutReceiver mLoggedOutReceiver;
	Typeface aleo_bold;
	TextView heading; 
	ProgressBar Pbar;
	public CustomWebView webv;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, and this window progress feature is
		// what setProgress in the chrome client updates.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.generalwebview1);
		heading =(TextView)findViewById(R.id.txt_header);
		
		Pbar = (ProgressBar) findViewById(R.id.pB1);
		
		webv = (CustomWebView) this.findViewById(R.id.generalwebview);
		typeface();
		webv.getSettings().setJavaScriptEnabled(true);
		String urllink,urlheading;
		Bundle bundle = getIntent().getExtras();
		 
	       // The lowercase "url" extra wins; the uppercase "URL" extra is only read when it is
	       // absent.
	       urllink = bundle.getString("url");
	       if (urllink==null){
	    	   urllink = getIntent().getStringExtra("URL");
	       }
	       urlheading = bundle.getString("heading");
	       heading.setText(urlheading);
	
	    if(isDataConnected() == false) {				
			showDialog(0);
		}		
		
		else {			
			setProgressBarVisibility(true);
			webv.setWebChromeClient(new WebChromeClient() {
				// Window progress runs from 0 to 10000, so a WebView progress of 42 is passed on
				// as 4200.
				@Override
				public void onProgressChanged(WebView view, int progress) {
					//Update the window progress, and hide the bar once the page is loaded
					setProgress(progress * 100);
					// A load that starts after an earlier one hid the bar at 100 makes it visible
					// again.
					if(progress < 100 && Pbar.getVisibility() == ProgressBar.GONE){
						Pbar.setVisibility(ProgressBar.VISIBLE);
				}
					Pbar.setProgress(progress);
					if(progress == 100) {
						Pbar.setVisibility(ProgressBar.GONE);
					}
				}
				@Override
				public void onReceivedTitle(WebView view, String title){
					super.onReceivedTitle(view, title);
					WebViewForAUrl.this.setTitle(title);
				}
			});
			
			webv.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
					// Every link comes through here and true is returned, so the WebView never
					// follows a link by itself: mailto opens a mail viewer, tel opens the dialer
					// without placing the call, http and https load into this same view, and any
					// other scheme is dropped.
					if (url.startsWith("mailto:")) {
						//Open email reader
						Intent emailMe = new Intent (Intent.ACTION_VIEW,Uri.parse(url));
						startActivity(emailMe);
					} else if (url.startsWith("tel:")) {
						//Initiate phone
						Intent call = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
						startActivity(call);
					} else if (url.startsWith("http:") || url.startsWith("https:")) {
						//Load url
						view.loadUrl(url);
					}
				return true;
				}
			});
			
	        if (urllink != null) {	        	
	        	if(!urllink.contains("http://") && !urllink.contains("https://")){

	        	 webv.loadUrl("http://" + urllink);
	        	}
	        	else 
	        	webv.loadUrl(urllink);
	        }
		}	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false;
		// Back steps to the previous page while there is history; any other key, or back with no
		// history, gets default handling, which closes the activity on back.
		if((keyCode == KeyEvent.KEYCODE_BACK) && (webv.canGoBack())) {
			if(webv != null && webv.canGoBack()) {
				webv.goBack();
				bResult = true;
			}
		}
		else {		
			bResult = super.onKeyDown(keyCode, event);
		}		
		return bResult;
	}
	@Override
	public void onStart() {
		super.onStart();		
		// onStart runs on each return to the foreground, so a connection lost while away shows the
		// dialog again.
		if(isDataConnected() == false) {			
			showDialog(0);
		}		
	}
     
    public void onStop() {
		super.onStop();
	}
	
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;	
		switch(id) {    	
    	// Id 0 is the only dialog; any other id yields null.
    	case 0:
    		AlertDialog.Builder network = new AlertDialog.Builder(this);  
            network.setTitle(R.string.settitle);
            network.setIcon(android.R.drawable.ic_dialog_alert);
            network.setMessage(R.string.setmessage);
            network.setPositiveButton("OK",
            		new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog,
            					int whichButton) {
            				// With no connection there is nothing to show, so OK ends the
            				// activity.
            				finish();
            			}
            		});           
            dialog = network.create();
    		break;    			
    	default:
    		break;
		}
		return dialog;		
	}
	@Override
	public void onPause() {
		super.onPause();
		if (webv != null) {
			// After a pause, back no longer reaches pages seen before it, since the history is
			// emptied here.
			webv.clearCache(true);
			webv.clearHistory();
			}
	}
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if (webv != null)  {
    		try {
				// Exceptions from destroy are swallowed so the rest of teardown still runs.
				webv.destroy();
			} catch (Exception e) {
			}
    	}
    	heading = null;
    	Runtime.getRuntime().gc();
    }
    
    public class LogOutReceiver extends BroadcastReceiver {   
        @Override  
        public void onReceive(Context context, Intent intent) {  
            // Ends the activity on any broadcast delivered to it, whatever the intent holds.
            finish();  
        }  
    }
    
    public boolean isDataConnected() {
	    ConnectivityManager mConnectivity = (ConnectivityManager)
		getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = mConnectivity.getActiveNetworkInfo();
	    // No active network comes back as null and counts as disconnected.
	    return (info != null ? info.isConnected() : false);
	}
    
    protected void onResume() {  
        super.onResume();  
    }
    
    @Override
    public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    destroyWebView();
   
    }
    /**
     * Destroys this instance's view.
     */
    public void destroyWebView(){   
    	webv.destroy();
    }
    private void typeface() {
    	
    	 // The font is read from the app assets on each onCreate and applied only to the header.
    	 aleo_bold=Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Aleo-Bold.otf");
    	heading.setTypeface(aleo_bold);
    }
}

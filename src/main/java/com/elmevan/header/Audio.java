package com.elmevan.header;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elmevan.R;

/**
 * Fragment Class for Audio
 * */
@SuppressLint("ValidFragment")
public class Audio extends Fragment {
 
    //---------------------------Private variables-----------------------------------

	// ImageViews for watch and poster image
	private ImageView img_watch,img_poster;
	
	// Url for audio file
	private String url;
 
    //--------------------------End-------------------------------------------------

    //---------------------Callback, method called when the Fragment is made-------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fragment added without a container has no view to show, so no layout is inflated.
		if (container == null) {
	        return null;
	    }
		url = getArguments().getString("url");
		ViewGroup rootView=(ViewGroup)inflater.inflate(R.layout.fragment_webview, container, false);
		
		// Initialization of layout views for corresponding respective views
		img_watch=(ImageView)rootView.findViewById(R.id.img_watch);
		img_poster=(ImageView)rootView.findViewById(R.id.img_poster);
		// Same layout as Live; here both images are set in code.
		img_watch.setImageResource(R.drawable.audio);
		img_poster.setImageResource(R.drawable.poster2);
		
		img_watch.setOnClickListener(new View.OnClickListener() {							
			@Override                                                                   
			public void onClick(View v) {
				// Intent for audio file
				Intent i = new Intent(Intent.ACTION_VIEW);
				// url comes from newInstance's arguments; any app that handles ACTION_VIEW for this URI
				// plays the audio.
				i.setData(Uri.parse(url));
				startActivity(i);					
			}
		});
		return rootView;
	}
	
	/*Return a new instance of Audio, together with String input which contains the url of the audio.*/	
	public static Fragment newInstance(String url) {
		Audio frag = new Audio();
		// Kept in the arguments too, so a fragment the system recreates reads it back in
		// onCreateView.
		frag.url = url;
		Bundle args = new Bundle();
		args.putString("url", url);
		frag.setArguments(args);
		return frag;
	}
	
	//--------------------------------End------------------------------------------------------------------
}

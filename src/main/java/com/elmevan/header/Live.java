package com.elmevan.header;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elmevan.R;
import com.elmevan.utils.WebViewForAUrl;

/**
 * Fragment class for Live stream
 * 
 * */
@SuppressLint("ValidFragment")
public class Live extends Fragment {
 
    //------------------------Private variables--------------------------
	
	// ImageView for watch and poster
	private ImageView img_watch,img_poster;
	
	// For Url of Live stream
	String url;
 
    //-------------------------End----------------------------------------

    //-------------------------Callback, method called when the Fragment is made------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container the fragment shows no view, so nothing is inflated.
		if (container == null) {
	        return null;
	    }
		url = getArguments().getString("url");
		ViewGroup rootView=(ViewGroup)inflater.inflate(R.layout.fragment_webview, container, false);
		
		// Initialization of layout views for corresponding respective views
		img_watch=(ImageView)rootView.findViewById(R.id.img_watch);
		img_poster=(ImageView)rootView.findViewById(R.id.img_poster);
		// Only the poster is set here; img_watch keeps the image from the layout.
		img_poster.setImageResource(R.drawable.poster1);
		
		img_watch.setOnClickListener(new View.OnClickListener() {							
			@Override                                                                   
			public void onClick(View v) {
				Intent i=new Intent(getActivity(),WebViewForAUrl.class);
				// The stream opens in WebViewForAUrl rather than an outside app; the extras go
				// under the keys "heading" and "url".
				i.putExtra("heading","LIVESTREAM");
				i.putExtra("url",url);
				startActivity(i);					
			}
		});
		return rootView;
	}
	
	/* Return a new instance of Live, together with String input which contains the url of the live stream. */
	public static Fragment newInstance(String url) {
		Live frag = new Live();
		// Held in the arguments bundle too, so a fragment the system recreates reads it back in
		// onCreateView.
		frag.url = url;
		Bundle args = new Bundle();
		args.putString("url", url);
		frag.setArguments(args);
		return frag;
	}
	
	//-----------------------------End----------------------------------------------------------------------------------------------
}

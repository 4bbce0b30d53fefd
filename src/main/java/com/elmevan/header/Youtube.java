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
 * Fragment class for the YouTube video of the live event
 */
@SuppressLint("ValidFragment")
public class Youtube extends Fragment {

	// ImageViews for watch and poster
	private ImageView img_watch, img_poster;

	// Url of the YouTube video
	private String url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		url = getArguments().getString("url");
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_webview, container, false);

		img_watch = (ImageView) rootView.findViewById(R.id.img_watch);
		img_poster = (ImageView) rootView.findViewById(R.id.img_poster);
		img_poster.setImageResource(R.drawable.poster1);

		img_watch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The video link is handed to whatever app plays it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		return rootView;
	}

	/* Return a new instance of Youtube, together with the url of the video. */
	public static Fragment newInstance(String url) {
		Youtube frag = new Youtube();
		frag.url = url;
		Bundle args = new Bundle();
		args.putString("url", url);
		frag.setArguments(args);
		return frag;
	}
}

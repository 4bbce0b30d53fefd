/*
 * Stand-in for the YouTube Android Player API's player view (no registry here serves that
 * library): it reports a successful start to its listener and shows the id of the video it is
 * cued with instead of playing it.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

	private final TextView video;

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		video = new TextView(context);
		addView(video);
	}

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		listener.onInitializationSuccess(this, new YouTubePlayer() {
			@Override
			public void cueVideo(String videoId) {
				video.setText(videoId);
			}
		}, false);
	}
}

package com.elmevan.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands share text to Facebook's and Twitter's web share pages, the messaging app and the mail
 * app. Each is started as a new task, since callers pass the application context.
 */
public class SocialDataPostHelper {

	private Context context;

	public SocialDataPostHelper(Context context) {
		this.context = context;
	}

	public void shareWithFacebook(String text) {
		open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u="
				+ Uri.encode(text))));
	}

	public void shareWithTwitter(String text) {
		open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text="
				+ Uri.encode(text))));
	}

	public void shareWithSMS(String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", text);
		open(intent);
	}

	public void shareWithEmail(String text, String subject) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		open(intent);
	}

	private void open(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

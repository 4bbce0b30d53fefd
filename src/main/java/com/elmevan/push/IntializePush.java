package com.elmevan.push;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

/**
 * Asks the push service for a registration; PushReceiver stores the id it sends back.
 */
public class IntializePush {

	private String senderId;

	public IntializePush(String senderId) {
		this.senderId = senderId;
	}

	public void registerActivity(Activity activity) {
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTER");
		registration.setPackage("com.google.android.gsf");
		registration.putExtra("app", PendingIntent.getBroadcast(activity, 0, new Intent(),
				PendingIntent.FLAG_IMMUTABLE));
		registration.putExtra("sender", senderId);
		activity.startService(registration);
	}
}

/*
 * Stand-in for Google Analytics' Tracker: logs each hit (category, action, label) under the tag
 * "Analytics" instead of sending it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> hit) {
		Log.i("Analytics", trackingId + " " + hit.get("category") + "/" + hit.get("action") + "/"
				+ hit.get("label"));
	}
}

/*
 * Creates analytics trackers lazily, one per TrackerName, and caches them for the life of the
 * process.
 */
package com.elmevan.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Keeps one analytics tracker per name.
 */
public class GoogleApplication {

	public enum TrackerName {
		APP_TRACKER
	}

	private static final String PROPERTY_ID = "YOUR_ANALYTICS_PROPERTY_ID";
	private static HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	/**
	 * synchronized so that concurrent first calls create only one tracker per name; context is
	 * used only on a name's first call.
	 */
	public static synchronized Tracker getTracker(TrackerName trackerId, Context context) {
		if (!trackers.containsKey(trackerId))
			trackers.put(trackerId, GoogleAnalytics.getInstance(context).newTracker(PROPERTY_ID));
		return trackers.get(trackerId);
	}
}

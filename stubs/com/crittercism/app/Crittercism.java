/*
 * Stand-in for the Crittercism crash-reporting library, which no registry here serves: it only
 * logs that it started.
 */
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public class Crittercism {

	public static void initialize(Context context, String appId) {
		Log.i("Crittercism", "started for " + appId);
	}
}

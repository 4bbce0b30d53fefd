/*
 * Stand-in for the YouTube Android Player API's initialization result. The stand-in player never
 * fails, so this only gives the failure path its members.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
	SERVICE_MISSING;

	public boolean isUserRecoverableError() {
		return true;
	}

	public Dialog getErrorDialog(Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("YouTube player: " + this).create();
	}
}

/*
 * Builds and shows, in one static call, a dialog with no title that holds a spinner beside a
 * message.
 */
package com.elmevan.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog with a spinner and a message, shown while a screen loads.
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context);
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable) {
		ProgressHUD dialog = new ProgressHUD(context);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A new LinearLayout is horizontal, so the text sits to the right of the spinner.
		LinearLayout content = new LinearLayout(context);
		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(indeterminate);
		content.addView(spinner);
		TextView text = new TextView(context);
		text.setText(message);
		content.addView(text);
		dialog.setContentView(content);
		dialog.setCancelable(cancelable);
		// Shown before returning, so the caller only needs to dismiss it.
		dialog.show();
		return dialog;
	}
}

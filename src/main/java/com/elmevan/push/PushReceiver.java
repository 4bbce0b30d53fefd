/*
 * Handles the two push broadcasts by their action, and ignores any other action. A registration
 * reply saves its id to the app's preference file under "reg". A message becomes a notification
 * whose tap reopens MainActivity with the message's Type.
 */
package com.elmevan.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elmevan.MainActivity;
import com.elmevan.R;
import com.elmevan.utils.ElmeVanUtils;

/**
 * Receives the push service's broadcasts: stores the registration id under "reg", and posts each
 * message as a notification whose tap opens MainActivity on the message's Type.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			// commit writes synchronously, so the id is stored before onReceive returns.
			context.getSharedPreferences(ElmeVanUtils.PreferenceName, Context.MODE_PRIVATE).edit()
					.putString("reg", intent.getStringExtra("registration_id")).commit();
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			Intent open = new Intent(context, MainActivity.class);
			open.putExtra("Type", intent.getStringExtra("Type"));
			// NEW_TASK is needed because a receiver's context is not an activity. SINGLE_TOP lets
			// a MainActivity already on top receive the Type as a new intent instead of stacking a
			// second copy.
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
			// Type. Notify id 1 replaces the earlier notification, so only the latest message
			// stays shown.
			Notification notification = new Notification.Builder(context)
					.setSmallIcon(R.drawable.menu_live_select)
					.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
					.setContentText(intent.getStringExtra("message"))
					.setContentIntent(PendingIntent.getActivity(context, 0, open,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
					.setAutoCancel(true).build();
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
					.notify(1, notification);
		}
	}
}

/*
 * Shared constants and static helpers: the preference file name and its flag keys, and backend
 * endpoint URLs built from one base address. The helpers check connectivity, convert dates between
 * an event's zone and the device's, and open the calendar's insert screen.
 */
package com.elmevan.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CalendarContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Preference names, server addresses and small helpers shared by every screen.
 */
public class ElmeVanUtils {

	/**
	 * The preference file that the screens and PushReceiver read and write; the four flag
	 * constants below are keys inside it.
	 */
	public static final String PreferenceName = "ElmevanPreferences";
	public static final String WATCHFLAG = "WatchFlag";
	public static final String UPCOMINGFLAG = "UpcomingFlag";
	public static final String ARCHIVEFLAG = "ArchiveFlag";
	public static final String LYRICSFLAG = "LyricsFlag";

	/** The backend's address: the system property elmevan.server, else a server on this machine. */
	public static final String SERVER = System.getProperty("elmevan.server", "http://localhost:8080/");
	/**
	 * Each endpoint is SERVER plus a path, fixed when the class loads. So SERVER must end with a
	 * slash, and changing the property afterwards has no effect.
	 */
	public static final String WATCHLIVE = SERVER + "watchlive";
	public static final String GETLIVETRANSCRIPT = SERVER + "getlivetranscript";
	public static final String UPCOMING = SERVER + "upcoming";
	public static final String ARCHIVES = SERVER + "archives";
	public static final String ARCHIVESDETAIL = SERVER + "archivesdetail";
	public static final String ARCHIVESDETAILHIGHLIGHTS = SERVER + "archivesdetailhighlights";
	public static final String LYRICSHEADER = SERVER + "lyricsheader";
	public static final String LYRICS = SERVER + "lyrics";
	public static final String LYRICSDETAIL = SERVER + "lyricsdetail";
	public static final String SHARING_URL_GEN = SERVER + "sharingurlgen";
	public static final String SHARING_ASK_SRI_SRI = SERVER + "askquestion";

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static boolean isDataConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	/** Converts "yyyy-MM-dd HH:mm:ss" in the event's zone to the same format in the device's zone. */
	public static String getDate(String eventTz, String dateTime) {
		// For example, "2027-01-07 18:00:00" with America/New_York, on a device in Asia/Kolkata,
		// parses to 23:00 UTC. The second formatter has no zone set, so it prints in the device
		// zone: "2027-01-08 04:30:00". An unknown zone id makes getTimeZone fall back to GMT.
		SimpleDateFormat source = new SimpleDateFormat(DATE_FORMAT);
		source.setTimeZone(TimeZone.getTimeZone(eventTz));
		try {
			return new SimpleDateFormat(DATE_FORMAT).format(source.parse(dateTime));
		} catch (ParseException e) {
			// Unparsable text is returned unchanged rather than failing the caller.
			return dateTime;
		}
	}

	/** The device zone's short name, e.g. IST. */
	public static String gettimezone1() {
		TimeZone zone = TimeZone.getDefault();
		// The daylight-time short name is picked only while the zone is in daylight time at this
		// moment.
		return zone.getDisplayName(zone.inDaylightTime(new Date()), TimeZone.SHORT);
	}

	public static String Capital(String text) {
		// Uses the default locale's rules; null text throws.
		return text.toUpperCase();
	}

	/** Opens the calendar's new-event screen for an event starting at startDateTime (device zone). */
	public static void ReminderAlert(Context context, String startDateTime, String title,
			String description) {
		Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
		intent.putExtra(CalendarContract.Events.TITLE, title);
		intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
		try {
			// The text is parsed in the device zone to epoch milliseconds. If parsing fails, the
			// begin time is left out and the calendar screen still opens.
			intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
					new SimpleDateFormat(DATE_FORMAT).parse(startDateTime).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Required when context is not an activity, such as an application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

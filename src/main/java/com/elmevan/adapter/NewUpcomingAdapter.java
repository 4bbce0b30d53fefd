/*
 * Builds event rows from maps that hold Title, Place, StartDateTime, Description and Id. getView
 * formats the start date and time and sets up two buttons. Share logs an analytics event and opens
 * SharingActivity with the row's fields. Reminder logs an event and passes the row to
 * ElmeVanUtils.ReminderAlert. The type given to the constructor picks between an archive look,
 * with both buttons hidden, and the upcoming look.
 */
package com.elmevan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elmevan.R;
import com.elmevan.SharingActivity;
import com.elmevan.utils.GoogleApplication;
import com.elmevan.utils.ElmeVanUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class NewUpcomingAdapter extends BaseAdapter {

	ArrayList<HashMap<String, String>> lvMenuItems;
	LayoutInflater mInflater;
	Context context;
	String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	Typeface aleo_bold;
	Typeface avenir_regular;
	Typeface avenir_black;
	Typeface avenir_bold;
	Typeface avenir_heavy;
	Typeface avenir_medium;
	Typeface avenir_roman;
	Typeface avenir_book_oblique;
	String type;

	/**
	 * type is compared with "Archive" through equals, so it must not be null; any other value
	 * gives the upcoming look.
	 */
	public NewUpcomingAdapter(Context c,ArrayList<HashMap<String, String>> items, String type) {
		this.context = c;
		lvMenuItems = items;
		this.type = type;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return lvMenuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.row_for_newupcoming, null);
		typeface();
		TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
		TextView txt_date = (TextView) view.findViewById(R.id.txt_date);
		TextView txt_time = (TextView) view.findViewById(R.id.txt_time);
		TextView txt_place = (TextView) view.findViewById(R.id.txt_place);
		TextView img_reminder = (TextView) view.findViewById(R.id.img_reminder);
		TextView img_share = (TextView) view.findViewById(R.id.img_share1);

		avenir_book_oblique = Typeface.createFromAsset(view.getContext().getAssets(),"fonts/Avenir-Book_Oblique.otf");
		avenir_medium = Typeface.createFromAsset(view.getContext().getAssets(),"fonts/Avenir-medium.otf");
		avenir_black = Typeface.createFromAsset(view.getContext().getAssets(),"fonts/Avenir-Black.otf");
		txt_title.setTypeface(avenir_medium);
		txt_place.setTypeface(avenir_book_oblique);
		txt_date.setTypeface(avenir_black);
		txt_time.setTypeface(avenir_black);
		img_reminder.setTypeface(avenir_black);
		img_share.setTypeface(avenir_black);

		// INVISIBLE keeps the buttons' space in the layout. In the else branch, the "" +
		// concatenation turns a missing Place into the text "null", while this branch hands null
		// straight to setText.
		if(type.equals("Archive")){
			img_reminder.setVisibility(View.INVISIBLE);
			img_share.setVisibility(View.INVISIBLE);
			txt_place.setText(lvMenuItems.get(position).get("Place"));
		}else{
			img_reminder.setVisibility(View.VISIBLE);
			img_share.setVisibility(View.VISIBLE);
			txt_place.setText(""+ lvMenuItems.get(position).get("Place"));		
		}
		// StartDateTime needs a date and a time split by a space, with the date as year-month-day
		// joined by dashes and the time joined by colons; a missing part or a month outside 1 to
		// 12 throws. For a month field of "03", parseInt gives 3 and index 2, so the date reads
		// day-Mar-year. A time of "18:30:45" shows as "18:30" followed by the zone text.
		String Value = lvMenuItems.get(position).get("StartDateTime");
		String[] time1 = Value.split(" ");
		String[] date1 = time1[0].split("-");
		String[] time2 = time1[1].split(":");
		String timestr = (ElmeVanUtils.Capital(ElmeVanUtils.gettimezone1()));

		txt_title.setText(lvMenuItems.get(position).get("Title"));
		txt_date.setText(date1[2] + "-" + months[Integer.parseInt(date1[1])-1] + "-" + date1[0]);
		txt_time.setText(time2[0] + ":" + time2[1] + " " + timestr);

		// Archive rows log the Highlight_Share label and other rows log Upcoming_Share. The
		// handler reads lvMenuItems when clicked, so the list must still hold this position then.
		// FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity.
		img_share.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Tracker t = GoogleApplication.getTracker(GoogleApplication.TrackerName.APP_TRACKER, context);

				if(type.equals("Archive")){
					t.send(new HitBuilders.EventBuilder().setCategory("Share").setAction("Share_Click").setLabel("Highlight_Share").build());	
				}else{
					t.send(new HitBuilders.EventBuilder().setCategory("Share").setAction("Share_Click").setLabel("Upcoming_Share").build());	
				}

				Intent i = new Intent(context, SharingActivity.class);
				i.putExtra("Msg",lvMenuItems.get(position).get("Description"));
				i.putExtra("Title", lvMenuItems.get(position).get("Title"));
				i.putExtra("Date", lvMenuItems.get(position).get("StartDateTime"));
				i.putExtra("Id", lvMenuItems.get(position).get("Id"));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		});

		img_reminder.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Tracker t = GoogleApplication.getTracker(GoogleApplication.TrackerName.APP_TRACKER, context);

				// The label is always Upcoming_Reminder, whatever type is; in archive rows the
				// button is hidden.
				t.send(new HitBuilders.EventBuilder()
				.setCategory("Reminder")
				.setAction("Reminder_Click")
				.setLabel("Upcoming_Reminder")
				.build());
				ElmeVanUtils.ReminderAlert(context, lvMenuItems.get(position).get("StartDateTime"), lvMenuItems.get(position).get("Title"), lvMenuItems.get(position).get("Description"));
			}
		});

		return view;
	}

	private void typeface() {
	}
}

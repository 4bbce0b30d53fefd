/*
 * Lists highlight texts, one row per map's Highlights value. The flag chooses between black text
 * and white text. Pressing a row's share icon logs an analytics event and opens SharingActivity,
 * with that highlight as the message and a fixed title.
 */
package com.elmevan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elmevan.R;
import com.elmevan.SharingActivity;
import com.elmevan.utils.GoogleApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of highlights, each with a Share button.
 */
public class WatchAdapter extends BaseAdapter {

	ArrayList<HashMap<String, String>> lvMenuItems;
	LayoutInflater mInflater;
	Context context;

	/**
	 * true gives black text and the Highlight_Share label; false gives white text and the
	 * Upcoming_Share label.
	 */
	boolean flag;
	
	public WatchAdapter(Context c, ArrayList<HashMap<String, String>> highlightslist, boolean flag) {
		this.context = c;
		lvMenuItems = highlightslist;
		this.flag = flag;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.row_for_slidmenu, null);
		TextView category = (TextView) view.findViewById(R.id.category);
		ImageView share = (ImageView) view.findViewById(R.id.share);
		category.setText(lvMenuItems.get(position).get("Highlights"));
		
		if(flag){
			category.setTextColor(Color.parseColor("#000000"));
		}else{
			category.setTextColor(Color.parseColor("#FFFFFF"));
		}
		
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tracker t = GoogleApplication.getTracker(GoogleApplication.TrackerName.APP_TRACKER, context);

				if(flag){
					t.send(new HitBuilders.EventBuilder().setCategory("Share").setAction("Share_Click").setLabel("Highlight_Share").build());	
				}else{
					t.send(new HitBuilders.EventBuilder().setCategory("Share").setAction("Share_Click").setLabel("Upcoming_Share").build());	
				}
				Intent i  = new Intent(context, SharingActivity.class);
				i.putExtra("Msg", lvMenuItems.get(position).get("Highlights"));
				i.putExtra("Title", "Live Elmevan with Sri Sri");
				// Lets the start succeed when context is not an Activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		});
		return view;
	}
}

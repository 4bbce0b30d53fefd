/*
 * Shows archived items in a list, one row per map, with the map's Title as the heading and its
 * DateCreated after a "Created date : " label. The list view asks getCount for the number of rows
 * and getView to build each row. The list is kept by reference, so the rows follow its current
 * contents.
 */
package com.elmevan.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmevan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ArchivesAdapter extends BaseAdapter {

	ArrayList<HashMap<String, String>> lvMenuItems;
	LayoutInflater mInflater;
	Context context;
	Typeface avenir_roman;

	public ArchivesAdapter(Context c, ArrayList<HashMap<String, String>> items) {
		this.context = c;
		lvMenuItems = items;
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
		// A new row is inflated on every call and convertView is not reused, so each row also
		// loads the font from assets again.
		View view = mInflater.inflate(R.layout.row_for_archives, null);
		TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
		TextView txt_date = (TextView) view.findViewById(R.id.txt_date);
		txt_title.setText(lvMenuItems.get(position).get("Title"));
		txt_date.setText("Created date : "+ lvMenuItems.get(position).get("DateCreated"));
		avenir_roman = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Avenir-Roman.otf");
		txt_date.setTypeface(avenir_roman);
		return view;
	}
}

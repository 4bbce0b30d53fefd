/*
 * Shows a transcript string in a ListView as a single row of HTML-rendered text, black on white.
 * getCount is fixed at 1. getView reads only the transcript field, which the String constructor
 * sets.
 */
package com.elmevan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmevan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TranscriptAdapter extends BaseAdapter {

	ArrayList<HashMap<String, String>> lvMenuItems;
	LayoutInflater mInflater;
	Context context;
	String transcript;
	boolean flag;

	public TranscriptAdapter(Context c, ArrayList<HashMap<String, String>> items, boolean flag) {
		this.context = c;
		lvMenuItems = items;
		this.flag = flag;
		mInflater = LayoutInflater.from(context);
	}

	public TranscriptAdapter(Context c, String trans) {
		this.context = c;
		this.transcript = trans;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return 1;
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
		View view = mInflater.inflate(R.layout.row_for_archives, null);
		TextView category = (TextView) view.findViewById(R.id.txt_title);
		Log.e("Data", transcript);
		// Html.fromHtml turns tags in the transcript into styled spans, so the markup shows as
		// formatting rather than as raw text.
		category.setText(Html.fromHtml(transcript));
		category.setBackgroundColor(Color.parseColor("#FFFFFF"));
		category.setTextColor(Color.parseColor("#000000"));
		return view;
	}
}

/*
 * Feeds a ViewPager with media pages, each a YouTube, live-stream or audio fragment picked by its
 * entry in pageNames. The same entry is the page title. The pager reads getCount and getPageTitle
 * from pageNames and calls getItem to build each page's fragment when it needs one.
 */
package com.elmevan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elmevan.header.Audio;
import com.elmevan.header.Live;
import com.elmevan.header.Youtube;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages come from the names in pageNames, not from CONTENT. Each page's fragment is built from a
 * link in the first watchlist map only.
 */
public class TestFragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter
{

	protected static final String[] CONTENT = new String[] { "Youtube","LiveStream", "Audio",};
	private int mCount = CONTENT.length;
	private ArrayList<HashMap<String, String>> watchlist = new ArrayList<HashMap<String,String>>();
	ArrayList<String> pageNames;

	public TestFragmentAdapter(FragmentManager fm,ArrayList<HashMap<String, String>> watchlist, ArrayList<String> pageNames) {
		super(fm);
		this.watchlist = watchlist;
		this.pageNames = pageNames;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Names are matched exactly, and any other name leaves fragment null. A matched name needs
		// watchlist to hold at least one map, or get(0) throws.
		if(pageNames.get(position).equals("Youtube"))
		{
			fragment = Youtube.newInstance(watchlist.get(0).get("YoutubeLink"));

		}else if(pageNames.get(position).equals("LiveStream"))
		{
			fragment = Live.newInstance(watchlist.get(0).get("LiveLink"));
		}else if(pageNames.get(position).equals("Audio"))
		{
			fragment = Audio.newInstance(watchlist.get(0).get("AudioLink"));
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return  pageNames.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return  pageNames.get(position);
	}

	public void setCount(int count) {
		// Counts outside 1 to 10 are ignored; a count in range is stored in mCount and the pager
		// is told to refresh.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getIconResId(int index) {
		return 0;
	}

}

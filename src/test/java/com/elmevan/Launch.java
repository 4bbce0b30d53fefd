package com.elmevan;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric: the backend stand-in on stubs/backend/sample-data.json (or the
 * file in -Delmevan.data), MainActivity through the launcher intent, then prints what the home
 * screen shows. Run it with the README's start command; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		TestSupport.serve(new File(System.getProperty("elmevan.data", "stubs/backend/sample-data.json"))
				.getAbsolutePath());
		final MainActivity home = TestSupport.launch(TestSupport.launcher()).get();
		TestSupport.waitUntil(() -> home.findViewById(R.id.layout_center).getVisibility() == View.GONE);
		System.out.println("== Tabs ==");
		print((View) home.findViewById(R.id.txt_watch).getParent());
		Fragment page = home.getSupportFragmentManager().getFragments().get(0);
		System.out.println("== " + ((TextView) home.findViewById(R.id.txt_watch)).getText() + " ==");
		print(page.getView());
	}

	/** Prints the text of each shown TextView, in tree order. */
	private static void print(View view) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewPager) {
			PagerAdapter pages = ((ViewPager) view).getAdapter();
			for (int i = 0; pages != null && i < pages.getCount(); i++)
				System.out.println("[" + pages.getPageTitle(i) + "]");
		} else if (view instanceof AdapterView) {
			Adapter rows = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; rows != null && i < rows.getCount(); i++)
				print(rows.getView(i, null, (ViewGroup) view));
		} else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}

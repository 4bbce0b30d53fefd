/*
 * Hosts a four-tab screen whose tabs are text views above a ViewPager that holds the watch-live,
 * upcoming, archives and lyrics fragments at pages 0 to 3. With a data connection, onCreate builds
 * the pager and tabs, loads fonts, reads shared preferences, may register for push, and then opens
 * the tab named by a "Type" extra. Without a connection it shows an alert and sets buildLater, so
 * onResume does the same build once the connection is back. Each tab click calls reset to
 * unhighlight every tab, highlights its own tab, sends an analytics event, stores a flag in
 * preferences and switches the page. onNewIntent reopens a tab for a later notification, but only
 * after the build has run.
 */
package com.elmevan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elmevan.adapter.PagerAdapter;
import com.elmevan.push.IntializePush;
import com.elmevan.utils.GoogleApplication;
import com.elmevan.utils.NonSwipeableViewPager;
import com.elmevan.utils.ElmeVanUtils;

import java.util.List;
import java.util.Vector;

public class MainActivity extends FragmentActivity {

    private PagerAdapter    mPagerAdapter;
    private NonSwipeableViewPager pager;
    private TextView        txt_watch, txt_upcoming, txt_archives, txt_lyrics;
    /**
     * True while the pager and tab views are unbuilt because the activity started offline.
     * onResume clears it after building, and onNewIntent ignores intents while it is set because
     * the views are still null.
     */
    private boolean         buildLater = false;
    private RelativeLayout  bg;
    /**
     * Assigned only during a build, so it stays null after an offline start until onResume builds.
     * The click listeners read it only when a tab is tapped, which is after that assignment.
     */
    private SharedPreferences settings;
    String watchflag, upcomingflag, archiveflag, lyricsflag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage);

        //Check is there network available or not
        if (!ElmeVanUtils.isDataConnected(this)) {
            // Dialog id 0 is the no-connection alert built in onCreateDialog; its OK button ends
            // the activity.
            showDialog(0);
            buildLater = true;
        } else {
            buildLater = false;
            // typeface must run after initparams, because initparams looks up the tab views that
            // typeface styles.
            initparams();
            typeface();
            // Initialize Crittercism
            Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
            // Assigned after initparams; the listeners it installs read settings only on a later
            // tap.
            settings = getSharedPreferences(ElmeVanUtils.PreferenceName, MODE_PRIVATE);
            //Register for push notifications
            if (settings.getString("reg", "first") == "first") {
                new IntializePush("YOUR_GCM_SENDER_ID").registerActivity(this);
            }
        //Open Appropriate tab according to notification type
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("Type") != null) {
                if (getIntent().getExtras().getString("Type").equals("LIVE")) {
                    // reset first unhighlights all four tabs, so only the chosen tab ends up
                    // selected.
                    reset();
                    bg.setBackgroundResource(R.drawable.live_bg3_hdpi);
                    // Clearing the view background with 0 leaves only the selected icon and the
                    // #CC000000 text, which parses as black with alpha 0xCC (204 of 255).
                    txt_watch.setBackgroundResource(0);
                    txt_watch.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_live_select, 0, 0);
                    txt_watch.setTextColor(Color.parseColor("#CC000000"));
                    pager.setCurrentItem(0, true);
                } else if (getIntent().getExtras().getString("Type").equals("UPCOMING")) {
                    reset();
                    bg.setBackgroundResource(R.drawable.upcome_bg2_hdpi);
                    txt_upcoming.setBackgroundResource(0);
                    txt_upcoming.setTextColor(Color.parseColor("#CC000000"));
                    txt_upcoming.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_upcoming_select, 0, 0);
                    pager.setCurrentItem(1, true);

                } else if (getIntent().getExtras().getString("Type").equals("ARCHIVES")) {
                    reset();
                    bg.setBackgroundResource(R.drawable.archi_bg1_hdpi);
                    txt_archives.setBackgroundResource(0);
                    txt_archives.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_archives_select, 0, 0);
                    txt_archives.setTextColor(Color.parseColor("#CC000000"));

                    // Opening archives from a notification writes the same ARCHIVEFLAG value as
                    // tapping the archives tab. The other notification branches write no flag.
                    SharedPreferences.Editor edit = settings.edit();
                    edit.putString(ElmeVanUtils.ARCHIVEFLAG, "111");
                    edit.commit();
                    pager.setCurrentItem(2, true);


                } else if (getIntent().getExtras().getString("Type").equals("LYRICS")) {
                    reset();
                    bg.setBackgroundResource(R.drawable.lyrics_bg4_hdpi);
                    txt_lyrics.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_lyrics_select, 0, 0);
                    txt_lyrics.setBackgroundResource(0);
                    txt_lyrics.setTextColor(Color.parseColor("#CC000000"));
                    pager.setCurrentItem(3, true);
                }
            } else {
                // Extras exist but carry no "Type", so no tab is chosen.
                Log.v("Elmevan", "Nothing");
            }
        }
        }

    }

    private void initparams() {
        // Initiate the ViewPager
        List<Fragment> fragments = new Vector<Fragment>();
        // The order of these adds fixes the page indexes that setCurrentItem uses: 0 watch live, 1
        // upcoming, 2 archives, 3 lyrics.
        fragments.add(Fragment.instantiate(this, WatchLiveFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, UpcomingFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, ArchivesFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, LyricsFragment.class.getName()));
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);
        pager = (NonSwipeableViewPager) findViewById(R.id.pager);
        txt_watch = (TextView) findViewById(R.id.txt_watch);
        txt_upcoming = (TextView) findViewById(R.id.txt_upcoming);
        txt_archives = (TextView) findViewById(R.id.txt_archives);
        txt_lyrics = (TextView) findViewById(R.id.txt_lyrics);

        bg = (RelativeLayout) findViewById(R.id.bg);
        // Set the PagerAdapter
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(mPagerAdapter);
        pager.setEnabled(false);
        txt_watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
                bg.setBackgroundResource(R.drawable.live_bg3_hdpi);
                txt_watch.setBackgroundResource(0);
                txt_watch.setTextColor(Color.parseColor("#CC000000"));

                // The tracker is fetched from the application helper on every click. The event's
                // category, action and label identify which tab was tapped.
                Tracker t = GoogleApplication.getTracker(GoogleApplication.TrackerName.APP_TRACKER, MainActivity.this);
                txt_watch.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_live_select, 0, 0);

                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Watch Live")
                        .setAction("WatchLive_Click")
                        .setLabel("WatchLiveElmevan")
                        .build());

                // Each tab stores its own flag string: watch "1", upcoming "11", archives "111",
                // lyrics "1111". commit writes synchronously before the page switches.
                SharedPreferences.Editor edit = settings.edit();
                edit.putString(ElmeVanUtils.WATCHFLAG, "1");
                edit.commit();
                pager.setCurrentItem(0, true);
            }
        });

        txt_upcoming.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset();
                bg.setBackgroundResource(R.drawable.upcome_bg2_hdpi);
                txt_upcoming.setBackgroundResource(0);
                txt_upcoming.setTextColor(Color.parseColor("#CC000000"));
                txt_upcoming.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_upcoming_select, 0, 0);

                Tracker t = GoogleApplication.getTracker(GoogleApplication.TrackerName.APP_TRACKER, MainActivity.this);

                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Upcoming")
                        .setAction("Upcoming_Click")
                        .setLabel("UpcomingSatsangs")
                        .build());

                SharedPreferences.Editor edit = settings.edit();
                edit.putString(ElmeVanUtils.UPCOMINGFLAG, "11");
                edit.commit();

                pager.setCurrentItem(1, true);
            }
        });

        txt_archives.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset();
                bg.setBackgroundResource(R.drawable.archi_bg1_hdpi);
                txt_archives.setBackgroundResource(0);
                txt_archives.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_archives_select, 0, 0);
                txt_archives.setTextColor(Color.parseColor("#CC000000"));

                Tracker t = GoogleApplication.getTracker(GoogleApplication.TrackerName.APP_TRACKER, MainActivity.this);

                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Archive")
                        .setAction("Archive_Click")
                        .setLabel("ArchiveSatsangs")
                        .build());
                SharedPreferences.Editor edit = settings.edit();
                edit.putString(ElmeVanUtils.ARCHIVEFLAG, "111");
                edit.commit();
                pager.setCurrentItem(2, true);
            }
        });
        txt_lyrics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
                bg.setBackgroundResource(R.drawable.lyrics_bg4_hdpi);
                txt_lyrics.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_lyrics_select, 0, 0);
                txt_lyrics.setBackgroundResource(0);
                txt_lyrics.setTextColor(Color.parseColor("#CC000000"));
                Tracker t = GoogleApplication.getTracker(GoogleApplication.TrackerName.APP_TRACKER, MainActivity.this);
                // Send hits to our Tracker when there is a UI event

                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Lyrics")
                        .setAction("Lyrics_Click")
                        .setLabel("LyricsOfSatsangs")
                        .build());

                SharedPreferences.Editor edit = settings.edit();
                edit.putString(ElmeVanUtils.LYRICSFLAG, "1111");
                edit.commit();
                pager.setCurrentItem(3, true);
            }
        });
    }

    /**
     * Sets every tab to its unselected icon and white text. It leaves view backgrounds untouched,
     * so a background set on a tab stays until it is set again.
     */
    public void reset() {
        txt_watch.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_live_unselect, 0, 0);
        txt_upcoming.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_upcoming_unselect, 0, 0);
        txt_archives.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_archives_unselect, 0, 0);
        txt_lyrics.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_lyrics_unselect, 0, 0);
        txt_watch.setTextColor(Color.parseColor("#ffffff"));
        txt_upcoming.setTextColor(Color.parseColor("#ffffff"));
        txt_archives.setTextColor(Color.parseColor("#ffffff"));
        txt_lyrics.setTextColor(Color.parseColor("#ffffff"));

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than 0 returns null; this class only ever uses id 0 with showDialog and
        // dismissDialog.
        Dialog result = null;

        switch (id) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.settitle);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(R.string.setmessage);
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Closing the activity is the only way out of the alert.
                                finish();
                            }
                        });
                result = builder.create();
                break;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Requests a garbage collection, which the runtime is free to ignore.
        System.gc();

    }

    @Override
    protected void onResume() {

        // This also runs right after onCreate, so an offline start asks for dialog 0 again here.
        // Every resume while still offline repeats that request.
        super.onResume();
        //Check if internet connection is available or not
        if (!ElmeVanUtils.isDataConnected(this)) {
            showDialog(0);
        } else {
            // Started offline, so the pager was never built. Build it now, once, with the plain
            // background and no tab selected, and register for push as an online start does.
            if (buildLater) {
                buildLater = false;
                // Reached only with buildLater set, which onCreate sets right after showing dialog
                // 0. This call closes that alert before the screen is built.
                dismissDialog(0);
                initparams();
                typeface();
                settings = getSharedPreferences(ElmeVanUtils.PreferenceName, MODE_PRIVATE);
                if ("first".equals(settings.getString("reg", "first"))) {
                    new IntializePush("YOUR_GCM_SENDER_ID").registerActivity(this);
                }
                reset();
                bg.setBackgroundResource(R.drawable.bg);
                txt_watch.setBackgroundResource(0);
                // After reset all tab text is white, so the watch tab gets no highlight beyond its
                // cleared background.
                txt_watch.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //Open Relevant tab
        if (!buildLater && intent.getExtras() != null && intent.getExtras().getString("Type") != null) {

            if (intent.getExtras().getString("Type").equals("LIVE")) {
                reset();
                bg.setBackgroundResource(R.drawable.bg);
                // reset does not clear view backgrounds, so this icon stays on the watch tab until
                // some later call sets the background to 0.
                txt_watch.setBackgroundResource(R.drawable.menu_live_select);
                txt_watch.setTextColor(Color.parseColor("#FFFFFF"));
                pager.setCurrentItem(0, true);

            } else if (intent.getExtras().getString("Type").equals("UPCOMING")) {
                reset();
                bg.setBackgroundResource(R.drawable.upcoming_bg);
                txt_upcoming.setBackgroundResource(0);
                txt_upcoming.setTextColor(Color.parseColor("#a75ada"));
                txt_upcoming.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_upcoming_select, 0, 0);
                pager.setCurrentItem(1, true);

            } else if (intent.getExtras().getString("Type").equals("ARCHIVES")) {
                reset();
                bg.setBackgroundResource(R.drawable.archives_bg);
                txt_archives.setBackgroundResource(0);
                txt_archives.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_archives_select, 0, 0);
                txt_archives.setTextColor(Color.parseColor("#d55090"));

                // Same archives flag as the archives click and the ARCHIVES start in onCreate.
                SharedPreferences.Editor edit = settings.edit();
                edit.putString(ElmeVanUtils.ARCHIVEFLAG, "111");
                edit.commit();
                pager.setCurrentItem(2, true);


            } else if (intent.getExtras().getString("Type").equals("LYRICS")) {
                reset();
                bg.setBackgroundResource(R.drawable.lyrics_bg);
                txt_lyrics.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_lyrics_select, 0, 0);
                txt_lyrics.setBackgroundResource(0);
                txt_lyrics.setTextColor(Color.parseColor("#ff5a00"));
                pager.setCurrentItem(3, true);
            }
        }
    }

    /**
     * Filled by typeface; of these, only avenir_black is applied to a view in this class.
     */
    Typeface avenir_black, avenir_medium, avenir_book_oblique, avenir_bold, aleo_bold, avenir_heavy,
            avenir_roman, avenir_regular;

    /**
     * Loads the fonts from the assets folder and gives all four tab labels the black weight. It
     * dereferences the tab views, so initparams must have run first.
     */
    private void typeface() {
        avenir_black = Typeface.createFromAsset(getAssets(), "fonts/Avenir-Black.otf");
        avenir_medium = Typeface.createFromAsset(getAssets(), "fonts/Avenir-medium.otf");
        txt_watch.setTypeface(avenir_black);
        txt_upcoming.setTypeface(avenir_black);
        txt_archives.setTypeface(avenir_black);
        txt_lyrics.setTypeface(avenir_black);

    }
}

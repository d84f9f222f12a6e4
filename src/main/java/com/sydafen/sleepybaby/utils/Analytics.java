/*
 * Sends screen views and events to Google Analytics through one static tracker that is created on
 * the first send. Both send methods check googleAnalytics and, if it is unset, build the tracker
 * from the analytics_id string resource, so callers need no setup step. Later calls reuse the
 * tracker built from the first context given.
 */
package com.sydafen.sleepybaby.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sydafen.sleepybabylite.R;

public class Analytics {

    public static final String ACTIVITY_MAIN_MENU = "mainMenu";
    public static final String ACTIVITY_ANIMATION = "animation_fragment";

    public static final String UI_ACTION = "ui_action";

    private static  GoogleAnalytics googleAnalytics;
    private static Tracker tracker;

    public static void sendScreen(Context context, String screenName) {
        if (googleAnalytics == null) {
            initializeGoogleAnalytics(context);
        }
        // The screen name is set on the shared tracker before the hit is built, so the view hit is
        // reported under that name.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public static void sendEvent(Context context, String category, String action, String label) {
        if (googleAnalytics == null) {
            initializeGoogleAnalytics(context);
        }
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    private static void initializeGoogleAnalytics(Context context) {
        googleAnalytics = GoogleAnalytics.getInstance(context);
        tracker = googleAnalytics.newTracker(context.getString(R.string.analytics_id));
    }

}

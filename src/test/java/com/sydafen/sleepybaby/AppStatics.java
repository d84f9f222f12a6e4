package com.sydafen.sleepybaby;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.sydafen.sleepybaby.animation.Star;
import com.sydafen.sleepybaby.events.OttoManager;
import com.sydafen.sleepybaby.fragments.AnimationFragment;
import com.sydafen.sleepybaby.fragments.MainMenuFragment;
import com.sydafen.sleepybaby.utils.AlarmHelper;
import com.sydafen.sleepybaby.utils.Analytics;
import com.sydafen.sleepybaby.utils.MediaLooper;
import com.sydafen.sleepybaby.utils.SPHelper;
import com.sydafen.sleepybaby.utils.SleepySession;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new Application but keeps the app's statics: each test starts by
 * clearing them, as a fresh process would have them.
 */
public final class AppStatics {

    private AppStatics() {
    }

    public static void reset() throws Exception {
        set(SPHelper.class, "sharedPreferences", null);
        set(SleepySession.class, "instance", null);
        set(SleepySession.class, "mContext", null);
        set(AlarmHelper.class, "instance", null);
        set(OttoManager.class, "bus", null);
        set(Analytics.class, "googleAnalytics", null);
        set(Analytics.class, "tracker", null);
        set(GoogleAnalytics.class, "instance", null);
        set(MainMenuFragment.class, "lastAdRequested", -1L);
        set(AnimationFragment.class, "lastAdRequest", -1L);
        set(AnimationFragment.class, "adsEnabled", true);
        set(Star.class, "bitmapMap", new java.util.HashMap<Integer, Object>());
        MediaLooper.instance = null;
        MediaLooper.ctx = null;
        MediaLooper.mp1 = null;
        MediaLooper.mp2 = null;
        MediaLooper.soundpool = null;
        MediaLooper.isPlaying = false;
        MediaLooper.rawIdentifier = 0;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

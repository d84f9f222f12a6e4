package com.sydafen.sleepybaby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.sydafen.sleepybaby.animation.Star;
import com.sydafen.sleepybaby.events.OttoManager;
import com.sydafen.sleepybaby.fragments.AnimationFragment;
import com.sydafen.sleepybaby.fragments.MainMenuFragment;
import com.sydafen.sleepybaby.services.PlayerService;
import com.sydafen.sleepybaby.utils.AlarmHelper;
import com.sydafen.sleepybaby.utils.Analytics;
import com.sydafen.sleepybaby.utils.MediaLooper;
import com.sydafen.sleepybaby.utils.SPHelper;
import com.sydafen.sleepybaby.utils.SleepySession;


import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts the app as a phone does. Robolectric gives each test a new Application but keeps the
 * app's statics, so they are cleared first, as a fresh process would have them.
 */
public final class TestApp {

    private static ActivityController<? extends Activity> launched;

    private TestApp() {
    }

    /**
     * The activity that the package's launch intent names, built with that intent and set up.
     */
    public static Activity launch() throws Exception {
        reset();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        launched = Robolectric.buildActivity(launcher, launch).setup();
        idle();
        return launched.get();
    }

    /**
     * Clicks the launched activity's view with that id, and runs what the click set going.
     */
    public static void click(int id) {
        launched.get().findViewById(id).performClick();
        idle();
    }

    public static Fragment fragment(String tag) {
        return ((FragmentActivity) launched.get()).getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static ActivityController<? extends Activity> controller() {
        return launched;
    }

    /**
     * Closes the launched activity, so that no screen's timer outlives its test.
     */
    public static void finish() {
        launched.pause().stop().destroy();
    }

    /**
     * Does the host's part for the service that the app last started: creates it and starts it
     * with that intent.
     */
    public static ServiceController<PlayerService> startedPlayerService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(PlayerService.class, started).create().startCommand(0, 1);
    }

    /**
     * Runs what the main looper has due, and lets animations of up to a second finish.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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

/*
 * Runs whole sleep sessions from the main menu and checks everything they touch: the foreground
 * PlayerService and its notification, the players MediaLooper keeps in mp1 and mp2, the sleep
 * screen's countdown, the stop alarm saved under SP_ALARM, the quick-start preferences, ad
 * requests and analytics hits. Most tests start a session through startVacuumFor30Minutes, which
 * works only through the views, then end it one way: back key, countdown past zero, audio focus
 * loss, notification action or alarm. Each of those tests checks the same end state with
 * assertSessionEnded. Recorded service starts and stops are drained first, so that check sees only
 * what the step under test did. tick and the start helper wait with Thread.sleep, so the countdown
 * moves by real elapsed time.
 */
package com.sydafen.sleepybaby.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.sydafen.sleepybaby.TestApp;
import com.sydafen.sleepybaby.broadcastreceivers.NotificationStopBroadcastReceiver;
import com.sydafen.sleepybaby.utils.AppConstants;
import com.sydafen.sleepybaby.utils.MediaLooper;
import com.sydafen.sleepybaby.utils.SPHelper;
import com.sydafen.sleepybaby.utils.SleepySession;
import com.sydafen.sleepybabylite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A sleep session from the launcher: Start, playback in PlayerService, the sleep screen, its ends
 * and quick start.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepSessionTest {

    /**
     * The application context, used for preferences, system services and the records of started
     * and stopped services.
     */
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The media info a device gets from decoding each file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        activity = TestApp.launch();
        app = RuntimeEnvironment.getApplication();
        // Drains any service records left by launch, so later checks see only a test's own starts
        // and stops.
        clearServiceRecords();
    }

    @After
    public void tearDown() {
        TestApp.finish();
    }

    @Test
    public void whiteNoiseSessionPlaysAndCountsDown() throws Exception {
        ServiceController<PlayerService> service = startVacuumFor30Minutes();

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        // The notification's first action is a broadcast aimed at
        // NotificationStopBroadcastReceiver, the stop that notificationStopEndsTheSession sends.
        assertEquals(NotificationStopBroadcastReceiver.class.getName(), shadowOf(notification.actions[0].actionIntent)
                .getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(notification.actions[0].actionIntent).isBroadcast());
        // White noise item 1 is the vacuum sound, and it is already playing.
        assertEquals(R.raw.vacuum, shadowOf(MediaLooper.mp1).getSourceResId());
        assertTrue(MediaLooper.mp1.isPlaying());

        // The helper returns only after the first tick, so the display already reads one second
        // below 30:00.
        assertEquals("00:29:59", countdown());
        tick();
        assertEquals("00:29:58", countdown());

        long alarm = SPHelper.getSp(app).getLong(AppConstants.SP_ALARM, -1);
        // The stop time saved is 30 × 60 × 1000 ms from now; the 5000 ms tolerance allows for the
        // real waits in the helper.
        assertEquals(System.currentTimeMillis() + 30 * 60 * 1000, alarm, 5000);
        // The same time is scheduled with AlarmManager.
        assertEquals(alarm, alarmManager().getNextScheduledAlarm().getTriggerAtMs());
        assertTrue(SPHelper.getSp(app).getBoolean(AppConstants.SP_QUICK_START_ENABLED, false));
        // Type 1, sub type 1 and 30 minutes are saved for quick start, the values
        // quickStartRepeatsTheLastSession expects to get back.
        assertEquals(1, SPHelper.getSp(app).getInt(AppConstants.SP_QUICK_START_TYPE, -1));
        assertEquals(1, SPHelper.getSp(app).getInt(AppConstants.SP_QUICK_START_SUB_TYPE, -1));
        assertEquals(30, SPHelper.getSp(app).getInt(AppConstants.SP_QUICK_START_MINUTES, -1));
        // The sleep screen keeps the display awake while the session runs.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void eachKindPlaysItsOwnSource() throws Exception {
        // The session is set directly here, without going through the views, and startService only
        // brings up the service.
        SleepySession session = SleepySession.getInstance(activity);
        int[] nature = {R.raw.forest, R.raw.ocean, R.raw.stream};
        // Nature sub types 0, 1 and 2 play forest, ocean and stream.
        for (int subType = 0; subType < nature.length; subType++) {
            session.setType(AppConstants.SOUND_TYPE_NATURE_SOUNDS);
            session.setSubType(subType);
            ServiceController<PlayerService> service = startService();
            assertEquals(nature[subType], shadowOf(MediaLooper.mp1).getSourceResId());
            // Each service is destroyed before the next start, so every sub type gets a player of
            // its own.
            service.destroy();
        }

        // Only the third lullaby is checked.
        SPHelper.getSp(app).edit().putString(AppConstants.SP_LULLABY_SELECTION,
                "[false,false,true,false,false,false]").commit();
        // Asset sources are compared by offset, as in the settings test.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        session.setType(AppConstants.SOUND_TYPE_LULLABIES);
        ServiceController<PlayerService> lullabies = startService();
        // Index 2 of LULLABY_FILES is the lullaby checked above.
        AssetFileDescriptor mockingbird = app.getAssets().openFd(AppConstants.LULLABY_FILES[2]);
        assertEquals(DataSource.toDataSource(mockingbird.getFileDescriptor(), mockingbird.getStartOffset(),
                mockingbird.getLength()), shadowOf(lullabies.get().mp).getDataSource());
        assertTrue(lullabies.get().mp.isPlaying());
        lullabies.destroy();

        session.setType(AppConstants.SOUND_TYPE_OWN_MUSIC);
        // With two own tracks, the first in the list is played first.
        session.setOwnTracks(new java.util.ArrayList<String>(Arrays.asList("/music/a.mp3", "/music/b.mp3")));
        ServiceController<PlayerService> own = startService();
        assertEquals(DataSource.toDataSource("/music/a.mp3"), shadowOf(own.get().mp).getDataSource());
        assertTrue(own.get().mp.isPlaying());
        own.destroy();
    }

    @Test
    public void backKeyEndsTheSession() throws Exception {
        startVacuumFor30Minutes();
        // Drained again, so assertSessionEnded sees the stop caused by the back key and not an
        // earlier one.
        clearServiceRecords();
        // Both the down and the up event are sent, as a real key press would send them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestApp.idle();
        assertSessionEnded();
    }

    @Test
    public void countdownPastZeroEndsTheSession() throws Exception {
        TestApp.click(R.id.whitenoise);
        // With 0 minutes, the first tick goes past zero and ends the session.
        setMinutes("0");
        clearServiceRecords();
        TestApp.click(R.id.startButton);
        TestApp.startedPlayerService();
        tick();
        assertSessionEnded();
    }

    @Test
    public void focusLossEndsTheSession() throws Exception {
        // Both transient and permanent focus loss must end the session; each pass starts a fresh
        // one.
        for (int loss : new int[] {AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS}) {
            ServiceController<PlayerService> service = startVacuumFor30Minutes();
            clearServiceRecords();
            AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(loss);
            TestApp.idle();
            // The player is either stopped or already cleared.
            assertFalse(MediaLooper.mp1 != null && MediaLooper.mp1.isPlaying());
            assertSessionEnded();
            service.destroy();
        }
    }

    @Test
    public void loopReleasesFinishedPlayersAndBuildsNoneAfterTheSession() throws Exception {
        ServiceController<PlayerService> service = startVacuumFor30Minutes();
        MediaPlayer first = MediaLooper.mp1;
        // The sound reaches its end: two seconds later that player is released and replaced.
        shadowOf(first).invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // END means the finished player was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertNotNull(MediaLooper.mp1);
        // The loop has built a new player in mp1.
        assertNotSame(first, MediaLooper.mp1);

        // The other player ends just before the session does.
        MediaPlayer second = MediaLooper.mp2;
        MediaPlayer replacement = MediaLooper.mp1;
        shadowOf(second).invokeCompletionListener();
        // The service is destroyed before the two-second delay runs out, so the delayed step runs
        // after the session has ended.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the session both slots are empty and both players are released, rather than a
        // replacement being built.
        assertNull(MediaLooper.mp1);
        assertNull(MediaLooper.mp2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(replacement).getState());
    }

    @Test
    public void notificationStopEndsTheSession() throws Exception {
        ServiceController<PlayerService> service = startVacuumFor30Minutes();
        clearServiceRecords();
        // Sends the notification's stop action, as tapping it would.
        shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent.send();
        TestApp.idle();
        assertSessionEnded();
    }

    @Test
    public void alarmEndsTheSessionInTheBackground() throws Exception {
        startVacuumFor30Minutes();
        clearServiceRecords();
        // Taken before the activity stops, since the alarm is sent after that.
        PendingIntent alarm = alarmManager().getNextScheduledAlarm().operation;
        // The user has left the app: the sleep screen is not running.
        TestApp.controller().pause().saveInstanceState(new Bundle()).stop();
        alarm.send();
        TestApp.idle();
        // Coming back to the app must show the main menu, not the ended sleep screen.
        TestApp.controller().restart().resume();
        TestApp.idle();
        assertSessionEnded();
    }

    @Test
    public void quickStartRepeatsTheLastSession() throws Exception {
        TestApp.click(R.id.quickStartCard);
        // Before any session has been saved, quick start starts no service and opens no sleep
        // screen.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(TestApp.fragment(AppConstants.FRAGMENT_TAG_ANIMATION));

        startVacuumFor30Minutes();
        activity.onBackPressed();
        TestApp.idle();
        // Choosing lullabies and backing out without starting must not replace the saved quick
        // start.
        TestApp.click(R.id.lullabies);
        activity.onBackPressed();
        TestApp.idle();
        clearServiceRecords();

        TestApp.click(R.id.quickStartCard);
        startService();
        SleepySession session = SleepySession.getInstance(activity);
        // Quick start restores the last started session: type 1, sub type 1, 30 minutes.
        assertEquals(1, session.getType());
        assertEquals(1, session.getSubType());
        assertEquals(30, session.getMinutes());
        assertEquals(R.raw.vacuum, shadowOf(MediaLooper.mp1).getSourceResId());
        assertTrue(TestApp.fragment(AppConstants.FRAGMENT_TAG_ANIMATION).isVisible());
    }

    @Test
    public void sleepScreenRequestsOneAdAMinuteAndReportsToAnalytics() throws Exception {
        startVacuumFor30Minutes();
        tick();
        AdLayout ad = (AdLayout) TestApp.fragment(AppConstants.FRAGMENT_TAG_ANIMATION).getView().findViewById(R.id.adView);
        // After one tick, exactly one ad has been requested.
        assertEquals(1, ad.getAdRequests());

        // newTracker returns the same tracker for the same id, so it holds the hits the sleep
        // screen sent.
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(app)
                .newTracker(app.getString(R.string.analytics_id)).getHits();
        Map<String, String> event = hits.get(hits.size() - 1);
        assertEquals("animation_fragment", event.get("category"));
        assertEquals("White Noise", event.get("action"));
        // The last hit is the session event: its action is the sound type's name and its label is
        // the minutes.
        assertEquals("30", event.get("label"));
        // The hit before it carries the sleep screen's name.
        assertEquals("animation_fragment", hits.get(hits.size() - 2).get("screenName"));
    }

    /**
     * White noise, Vacuum, 30 minutes, Start, through the views; the host starts the service and
     * the sleep screen's first tick is shown.
     */
    private ServiceController<PlayerService> startVacuumFor30Minutes() throws Exception {
        TestApp.click(R.id.whitenoise);
        TestApp.click(R.id.soundSelectionCard);
        Fragment dialog = TestApp.fragment("dialog");
        android.widget.ListView list = (android.widget.ListView) dialog.getView();
        // Position 1 of the sound list is the vacuum sound; ListView accepts a null row view here.
        list.performItemClick(null, 1, 1);
        TestApp.idle();
        setMinutes("30");
        TestApp.click(R.id.startButton);
        ServiceController<PlayerService> service = TestApp.startedPlayerService();
        // Waits up to 20 × 100 ms = 2 s for the sleep screen to show its first countdown text.
        for (int wait = 0; wait < 20 && countdown().isEmpty(); wait++) {
            Thread.sleep(100);
            TestApp.idle();
        }
        return service;
    }

    private void setMinutes(String digits) {
        TestApp.click(R.id.minutes);
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) TestApp.fragment("dialog");
        // Four backspaces clear any digits already entered before the new ones are typed.
        for (int i = 0; i < 4; i++) {
            dialog.getDialog().findViewById(R.id.backspace).performClick();
        }
        for (char digit : digits.toCharArray()) {
            // Each digit button is found by its tag, which is the digit as a string.
            dialog.getDialog().getWindow().getDecorView().findViewWithTag(String.valueOf(digit)).performClick();
        }
        dialog.getDialog().findViewById(R.id.done).performClick();
        TestApp.idle();
    }

    private ServiceController<PlayerService> startService() {
        ServiceController<PlayerService> service = TestApp.startedPlayerService();
        TestApp.idle();
        return service;
    }

    private void assertSessionEnded() {
        // A stop has been recorded since the last drain.
        assertNotNull(shadowOf(app).getNextStoppedService());
        // The saved stop time is removed, so the default -1 comes back.
        assertEquals(-1, SPHelper.getSp(app).getLong(AppConstants.SP_ALARM, -1));
        assertNull(alarmManager().getNextScheduledAlarm());
        assertNull(TestApp.fragment(AppConstants.FRAGMENT_TAG_ANIMATION));
        assertTrue(TestApp.fragment(AppConstants.FRAGMENT_TAG_MAIN_MENU).isVisible());
    }

    /**
     * Waits for the sleep screen's next one-second tick and runs it.
     */
    private void tick() throws InterruptedException {
        Thread.sleep(1000);
        TestApp.idle();
    }

    private String countdown() {
        return ((TextView) TestApp.fragment(AppConstants.FRAGMENT_TAG_ANIMATION).getView().findViewById(R.id.minutes))
                .getText().toString();
    }

    private org.robolectric.shadows.ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void clearServiceRecords() {
        // Each call removes one record; the empty loops run until both queues are drained.
        while (shadowOf(app).getNextStoppedService() != null) {
        }
        while (shadowOf(app).getNextStartedService() != null) {
        }
    }
}

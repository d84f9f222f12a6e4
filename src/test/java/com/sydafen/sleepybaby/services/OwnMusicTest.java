/*
 * Checks the own-music flow: the playlist dialog lists the device's audio, the chosen rows become
 * the session's own tracks, and the player service plays them in turn. The audio comes from
 * DeviceAudio, registered under the media store authority before the activity launches, and each
 * track is reported as one minute long. setUp then taps the own-music card, so every test begins
 * with the "playlist" dialog open. The helpers reach that dialog, its list and its submit button
 * through the support fragment manager, and choose submits the chosen rows the way a user would.
 */
package com.sydafen.sleepybaby.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.sydafen.sleepybaby.TestApp;
import com.sydafen.sleepybaby.fragments.MainMenuFragment;
import com.sydafen.sleepybaby.utils.AppConstants;
import com.sydafen.sleepybaby.utils.SleepySession;
import com.sydafen.sleepybabylite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

/**
 * Own music: the device's audio listed in the playlist dialog, and a session of the chosen tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnMusicTest {

    /**
     * The device's media store, with three audio files.
     */
    public static class DeviceAudio extends ContentProvider {
        /**
         * Returning true reports that the provider loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored: every query gets these same three rows,
            // path then title, and the dialog lists them in this order.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE});
            cursor.addRow(new Object[] {"/music/rain.mp3", "Rain song"});
            cursor.addRow(new Object[] {"/music/waves.mp3", "Waves"});
            cursor.addRow(new Object[] {"/music/hum.mp3", "Hum"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type; insert, delete and update below likewise store nothing and report no
            // rows changed.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Media store queries resolve to DeviceAudio; it must be registered before launch so the
        // dialog's first query finds it.
        Robolectric.setupContentProvider(DeviceAudio.class, MediaStore.AUTHORITY);
        activity = TestApp.launch();
        // Opens the playlist dialog, so each test starts with it showing.
        TestApp.click(R.id.ownMusic);
    }

    @After
    public void tearDown() {
        TestApp.finish();
    }

    @Test
    public void chosenTracksOpenTheOwnMusicPanel() {
        ListView list = list();
        // One row per cursor row, with titles in cursor order.
        assertEquals(3, list.getCount());
        assertEquals(Arrays.asList("Rain song", "Waves", "Hum"),
                Arrays.asList(title(list, 0), title(list, 1), title(list, 2)));

        // Rows 0 and 2 are "Rain song" and "Hum".
        choose(0, 2);

        // The session keeps the chosen rows' file paths, in row order.
        assertEquals(Arrays.asList("/music/rain.mp3", "/music/hum.mp3"), SleepySession.getInstance(activity).getOwnTracks());
        // A valid submit dismisses the dialog, so its tag no longer resolves.
        assertNull(dialog());
        MainMenuFragment menu = (MainMenuFragment) manager().findFragmentByTag(AppConstants.FRAGMENT_TAG_MAIN_MENU);
        // The timer panel opens in the own-music colour, and the session type is set to own music.
        assertTrue(menu.isTimerLayoutVisible());
        assertEquals(activity.getResources().getColor(R.color.ownMusic),
                ((ColorDrawable) activity.findViewById(R.id.timerLayout).getBackground()).getColor());
        assertEquals(AppConstants.SOUND_TYPE_OWN_MUSIC, SleepySession.getInstance(activity).getType());
    }

    @Test
    public void submitWithNothingCheckedKeepsTheDialog() {
        // With no row checked, submit only shows the mustselectfile toast; the dialog stays open.
        dialog().getView().findViewById(R.id.submit).performClick();
        TestApp.idle();
        assertEquals(activity.getString(R.string.mustselectfile), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().getDialog().isShowing());
    }

    @Test
    public void sessionPlaysTheChosenTracksInTurn() {
        choose(0, 2);
        TestApp.click(R.id.startButton);
        ServiceController<PlayerService> service = TestApp.startedPlayerService();
        TestApp.idle();
        // Two tracks chosen, three expected: after the last track ends, playback wraps round to
        // the first.
        String[] expected = {"/music/rain.mp3", "/music/hum.mp3", "/music/rain.mp3"};
        for (String track : expected) {
            assertEquals(DataSource.toDataSource(track), shadowOf(service.get().mp).getDataSource());
            assertTrue(service.get().mp.isPlaying());
            // Simulates the end of the current track; idle lets the service set and start the next
            // one before the loop checks it.
            shadowOf(service.get().mp).invokeCompletionListener();
            TestApp.idle();
        }
    }

    private void choose(int... rows) {
        ListView list = list();
        for (int row : rows) {
            // performItemClick needs a row view, so one is built from the adapter; the row number
            // serves as both position and id.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        }
        dialog().getView().findViewById(R.id.submit).performClick();
        TestApp.idle();
    }

    private String title(ListView list, int row) {
        // Each row view is itself the TextView holding the title.
        return ((TextView) list.getAdapter().getView(row, null, list)).getText().toString();
    }

    private ListView list() {
        return (ListView) dialog().getView().findViewById(R.id.listView);
    }

    private DialogFragment dialog() {
        // Null once the dialog is dismissed, which the tests rely on.
        return (DialogFragment) manager().findFragmentByTag("playlist");
    }

    private android.support.v4.app.FragmentManager manager() {
        // The activity is an ActionBarActivity; the dialog lives in its support fragment manager.
        return ((ActionBarActivity) activity).getSupportFragmentManager();
    }
}

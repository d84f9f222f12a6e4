/*
 * Drives the settings screen of the launched activity and checks each setting in two places: in
 * shared preferences, and in what a later sleep session does with it. Each test opens settings
 * from the options menu, changes the lullaby check boxes, the seek bar or a colour swatch, then
 * leaves with back and starts a session to see the effect. setUp installs a media info provider
 * that records, in played, every data source a MediaPlayer is given. It also installs a descriptor
 * transform so asset sources can be compared, and only then launches the activity. tearDown
 * finishes that activity after every test.
 */
package com.sydafen.sleepybaby.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.sydafen.sleepybaby.TestApp;
import com.sydafen.sleepybaby.utils.AppConstants;
import com.sydafen.sleepybaby.utils.SPHelper;
import com.sydafen.sleepybabylite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings and the colour picker, from the main menu's settings item.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Check box ids in the order of the stored selection array, so box(i) matches element i of the
     * SP_LULLABY_SELECTION string; index 2 is also the LULLABY_FILES entry the first test expects
     * to hear.
     */
    private static final int[] BOXES = {R.id.twinkle, R.id.lullaby, R.id.mockingbird, R.id.rockabye,
            R.id.frerejacques, R.id.littlebopeep};

    /**
     * Data sources in the order players were given them, so the last entry is the most recently
     * set track.
     */
    private final List<DataSource> played = new ArrayList<DataSource>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Called for each data source a player is given; every source is reported as a 60000 ms
        // (one minute) track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        // Maps an asset's descriptor and offset to a string key, so the source built in the test
        // from openFd equals the one the player got whenever both point at the same offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        activity = TestApp.launch();
    }

    @After
    public void tearDown() {
        TestApp.finish();
    }

    @Test
    public void lullabyBoxesChooseWhatPlays() throws Exception {
        // Seeded before settings opens so the boxes are set from it: only the first and third are
        // true.
        SPHelper.getSp(activity).edit().putString(AppConstants.SP_LULLABY_SELECTION,
                "[true,false,true,false,false,false]").commit();
        openSettings();
        for (int i = 0; i < BOXES.length; i++) {
            // Only indices 0 and 2 may be checked, exactly as seeded.
            assertEquals(i == 0 || i == 2, box(i).isChecked());
        }

        // Unchecking box 0 rewrites the stored array at once, leaving index 2 as the only true
        // element.
        box(0).performClick();
        assertEquals("[false,false,true,false,false,false]", storedSelection());
        // Box 2 is now the only checked box; clicking it leaves it checked and the stored array
        // unchanged, so the last selection can't be cleared.
        box(2).performClick();
        assertTrue(box(2).isChecked());
        assertEquals("[false,false,true,false,false,false]", storedSelection());

        // Back returns to the main menu; idle runs the pending fragment transaction before the
        // next click.
        activity.onBackPressed();
        TestApp.idle();
        TestApp.click(R.id.lullabies);
        TestApp.click(R.id.startButton);
        // Brings up the PlayerService the Start click asked for; idle then lets it set up
        // playback.
        TestApp.startedPlayerService();
        TestApp.idle();
        AssetFileDescriptor mockingbird = activity.getAssets().openFd(AppConstants.LULLABY_FILES[2]);
        // The last source played is the third lullaby asset, the only one left checked.
        assertEquals(DataSource.toDataSource(mockingbird.getFileDescriptor(), mockingbird.getStartOffset(),
                mockingbird.getLength()), played.get(played.size() - 1));
    }

    @Test
    public void seekBarSetsTheColourInterval() {
        openSettings();
        ((SeekBar) TestApp.fragment(AppConstants.FRAGMENT_TAG_SETTINGS).getView().findViewById(R.id.seekBar)).setProgress(4);
        // Progress 4 shows and stores 5: the seconds are progress + 1.
        assertEquals("5", ((TextView) TestApp.fragment(AppConstants.FRAGMENT_TAG_SETTINGS).getView()
                .findViewById(R.id.seconds)).getText().toString());
        assertEquals(5, SPHelper.getSp(activity).getInt(AppConstants.SP_COLOR_CHANGE_SECONDS, -1));

        activity.onBackPressed();
        TestApp.idle();
        AnimationFragment sleepScreen = startSleepScreen();
        // 5 seconds for each of the five colours gives 5 × 5000 = 25000 ms for one pass.
        assertEquals(25000, sleepScreen.colorAnim.getDuration());
    }

    @Test
    public void swatchEditsItsColour() {
        openSettings();
        TestApp.click(R.id.color3);
        assertTrue(TestApp.fragment(AppConstants.FRAGMENT_TAG_COLOR).isVisible());
        // Tapping swatch 3 hands its number and current colour to the picker; -10701825 is colour
        // 3's value before any edit.
        assertEquals(3, ColorFragment.colorNumber);
        assertEquals(-10701825, ColorFragment.color);

        ColorPicker picker = (ColorPicker) activity.findViewById(R.id.picker);
        picker.setColor(0xFF00FF00);
        // The value the picker reports is read back rather than 0xFF00FF00, because that reported
        // value is what the tick is expected to save.
        int chosen = picker.getColor();
        // The tick item stores the colour under SP_COLOR3 and returns to settings, whose swatch
        // then shows it.
        shadowOf(activity).clickMenuItem(R.id.tick);
        TestApp.idle();

        assertEquals(chosen, SPHelper.getSp(activity).getInt(AppConstants.SP_COLOR3, 0));
        assertTrue(TestApp.fragment(AppConstants.FRAGMENT_TAG_SETTINGS).isVisible());
        assertEquals(chosen, ((ColorDrawable) activity.findViewById(R.id.color3).getBackground()).getColor());

        activity.onBackPressed();
        TestApp.idle();
        AnimationFragment sleepScreen = startSleepScreen();
        // Colour 3 is the middle of the five, reached half way through a pass.
        sleepScreen.colorAnim.setCurrentPlayTime(sleepScreen.colorAnim.getDuration() / 2);
        // At 12500 of 25000 ms, the background drawable holds exactly the saved colour 3.
        assertEquals(chosen, ((ColorDrawable) sleepScreen.layout.getBackground()).getColor());
    }

    @Test
    public void upAndBackLeaveThePickerAndSettings() {
        openSettings();
        TestApp.click(R.id.color1);
        // The home (up) item removes the picker fragment entirely, so its tag no longer resolves,
        // and settings shows again.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        TestApp.idle();
        assertNull(TestApp.fragment(AppConstants.FRAGMENT_TAG_COLOR));
        assertTrue(TestApp.fragment(AppConstants.FRAGMENT_TAG_SETTINGS).isVisible());

        // Back from settings returns to the main menu and leaves the activity running.
        activity.onBackPressed();
        TestApp.idle();
        assertNull(TestApp.fragment(AppConstants.FRAGMENT_TAG_SETTINGS));
        assertTrue(TestApp.fragment(AppConstants.FRAGMENT_TAG_MAIN_MENU).isVisible());
        assertFalse(activity.isFinishing());
    }

    private void openSettings() {
        // clickMenuItem reports whether the activity handled the item, so this also checks that
        // the settings item exists.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.settings));
        TestApp.idle();
    }

    private AnimationFragment startSleepScreen() {
        // Only the sleep screen fragment is returned; the player service is not brought up here.
        TestApp.click(R.id.whitenoise);
        TestApp.click(R.id.startButton);
        return (AnimationFragment) TestApp.fragment(AppConstants.FRAGMENT_TAG_ANIMATION);
    }

    private CheckBox box(int i) {
        // Valid for i from 0 to 5 only, the indices of BOXES.
        return (CheckBox) activity.findViewById(BOXES[i]);
    }

    private String storedSelection() {
        // Null when no selection has been stored yet.
        return SPHelper.getSp(activity).getString(AppConstants.SP_LULLABY_SELECTION, null);
    }
}

/*
 * Each test launches the app afresh through TestApp, taps the main menu's real views and checks
 * what the taps leave behind: whether the panel shows, the toolbar's colour and title, and the
 * values in SleepySession. Clicks go through TestApp.click, which idles the main looper
 * afterwards, so fragment transactions, bus events and animations of up to a second have run
 * before the assertions.
 */
package com.sydafen.sleepybaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydafen.sleepybaby.fragments.MainMenuFragment;
import com.sydafen.sleepybaby.utils.AppConstants;
import com.sydafen.sleepybaby.utils.SleepySession;
import com.sydafen.sleepybabylite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The main menu and its timer panel, driven through clicks on the real views from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private Activity activity;
    private SleepySession session;

    @Before
    public void setUp() throws Exception {
        activity = TestApp.launch();
        // Read after launch, so this is the session the screens write to; TestApp.reset cleared
        // the one an earlier test left.
        session = SleepySession.getInstance(activity);
    }

    @Test
    public void eachKindOpensThePanelInItsColour() {
        int[] kinds = {R.id.lullabies, R.id.whitenoise, R.id.natureSounds};
        int[] colours = {R.color.lullabies, R.color.whiteNoise, R.color.natureSounds};
        int[] titles = {R.string.lullabies, R.string.whitenoise, R.string.naturesounds};
        // Lullabies show no sound card, so their entry is null and the text check below is skipped
        // for them.
        String[] firstSounds = {null, activity.getString(R.string.heavyRain), activity.getString(R.string.forest)};
        // The loop index is also the session type each kind must set, so all four arrays keep the
        // same order of kinds.
        for (int type = 0; type < 3; type++) {
            TestApp.click(kinds[type]);
            assertTrue(menu().isTimerLayoutVisible());
            assertEquals(activity.getResources().getColor(colours[type]), toolbarColour());
            assertEquals(activity.getString(titles[type]), title());
            assertEquals(type, session.getType());
            assertEquals(0, session.getSubType());
            View card = activity.findViewById(R.id.soundSelectionCard);
            assertEquals(type != 0, card.getVisibility() == View.VISIBLE);
            if (firstSounds[type] != null) {
                assertEquals(firstSounds[type], text(R.id.soundSelectionText));
            }
            // Back closes the panel (MainActivity.onBackPressed while the timer layout shows), so
            // the next kind is tapped from the closed menu.
            activity.onBackPressed();
            TestApp.idle();
        }
    }

    @Test
    public void timeDialogSetsTheDuration() {
        TestApp.click(R.id.lullabies);
        TestApp.click(R.id.minutes);
        DialogFragment dialog = (DialogFragment) TestApp.fragment("dialog");
        // Two backspaces leave an entry that Done rejects: a toast, the dialog still open, and the
        // session keeping its 10 minutes.
        clickIn(dialog, R.id.backspace);
        clickIn(dialog, R.id.backspace);
        clickIn(dialog, R.id.done);
        assertEquals("Invalid Time", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(10, session.getMinutes());

        // Keys 1, 3, 5, then backspace and 0 leave the digits 130, read as 1 hour 30 minutes:
        // padded as 01h 30m in the dialog, then 1h 30m on the menu and 90 in the session.
        clickIn(dialog, R.id.button1);
        clickIn(dialog, R.id.button3);
        clickIn(dialog, R.id.button5);
        clickIn(dialog, R.id.backspace);
        clickIn(dialog, R.id.button0);
        assertEquals("01h 30m", ((TextView) dialog.getDialog().findViewById(R.id.hoursMinutes)).getText().toString());
        clickIn(dialog, R.id.done);
        TestApp.idle();

        assertEquals("1h 30m", text(R.id.minutes));
        assertEquals(90, session.getMinutes());
        assertNull(TestApp.fragment("dialog"));
    }

    @Test
    public void indefiniteSwitchDisablesTheMinutes() {
        TestApp.click(R.id.whitenoise);
        View minutes = activity.findViewById(R.id.minutes);

        // The switch flips the session flag and greys the minutes view out to 40% alpha; a second
        // tap restores both.
        TestApp.click(R.id.indefiniteSwitch);
        assertTrue(session.isIndefinite());
        assertFalse(minutes.isEnabled());
        assertEquals(0.4f, minutes.getAlpha(), 0.001f);

        TestApp.click(R.id.indefiniteSwitch);
        assertFalse(session.isIndefinite());
        assertTrue(minutes.isEnabled());
        assertEquals(1f, minutes.getAlpha(), 0.001f);
    }

    @Test
    public void soundCardChoosesTheSound() {
        int[] kinds = {R.id.whitenoise, R.id.natureSounds};
        int[][] names = {
                {R.string.heavyRain, R.string.vacuum, R.string.hairDryer, R.string.tumbleDryer},
                {R.string.forest, R.string.ocean, R.string.stream}};
        for (int k = 0; k < kinds.length; k++) {
            TestApp.click(kinds[k]);
            TestApp.click(R.id.soundSelectionCard);
            // The card opens the list under the tag "dialog"; its view is the ListView, each row a
            // TextView named in the kind's order.
            DialogFragment dialog = (DialogFragment) TestApp.fragment("dialog");
            ListView list = (ListView) dialog.getView();
            ListAdapter rows = list.getAdapter();
            assertEquals(names[k].length, rows.getCount());
            for (int i = 0; i < names[k].length; i++) {
                assertEquals(activity.getString(names[k][i]),
                        ((TextView) rows.getView(i, null, list)).getText().toString());
            }
            // Tapping the third row, position 2, must set sub type 2, show that row's name on the
            // card and dismiss the dialog.
            list.performItemClick(rows.getView(2, null, list), 2, 2);
            TestApp.idle();

            assertEquals(2, session.getSubType());
            assertEquals(activity.getString(names[k][2]), text(R.id.soundSelectionText));
            assertNull(TestApp.fragment("dialog"));
            activity.onBackPressed();
            TestApp.idle();
        }
    }

    @Test
    public void backAndUpCloseThePanel() {
        int blue = activity.getResources().getColor(R.color.sleepy_sounds_blue);
        TestApp.click(R.id.natureSounds);
        // Back and the toolbar's up item take the same path, onOptionsItemSelected calling
        // onBackPressed, and both must restore the blue toolbar and the app name.
        activity.onBackPressed();
        TestApp.idle();
        assertFalse(menu().isTimerLayoutVisible());
        assertEquals(blue, toolbarColour());
        assertEquals(activity.getString(R.string.app_name), title());

        TestApp.click(R.id.lullabies);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        TestApp.idle();
        assertFalse(menu().isTimerLayoutVisible());
        assertEquals(blue, toolbarColour());
        assertEquals(activity.getString(R.string.app_name), title());
        // Not finishing shows that back was spent on the panel rather than handed to the default
        // handling, which would leave the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void facebookOpensThePage() {
        TestApp.click(R.id.facebook);
        // Robolectric records started activities instead of opening them; the next one is the
        // page's view intent.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.facebook_page)), page.getData());
    }

    @Test
    public void settingsItemOpensSettings() {
        // clickMenuItem returns what onOptionsItemSelected returned, true for settings.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.settings));
        TestApp.idle();
        assertTrue(TestApp.fragment(AppConstants.FRAGMENT_TAG_SETTINGS).isVisible());

        // Settings went on the back stack, so back pops it and the menu shows again.
        activity.onBackPressed();
        TestApp.idle();
        assertNull(TestApp.fragment(AppConstants.FRAGMENT_TAG_SETTINGS));
        assertTrue(menu().isVisible());
    }

    private void clickIn(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private MainMenuFragment menu() {
        return (MainMenuFragment) TestApp.fragment(AppConstants.FRAGMENT_TAG_MAIN_MENU);
    }

    private int toolbarColour() {
        // setBackgroundColor leaves a ColorDrawable as the background, and its colour is what gets
        // compared.
        return ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    private String title() {
        return ((ActionBarActivity) activity).getSupportActionBar().getTitle().toString();
    }
}

package com.sydafen.sleepybaby.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.sydafen.sleepybaby.dialogs.PlaylistDialogFragment;
import com.sydafen.sleepybaby.events.BackPressedEvent;
import com.sydafen.sleepybaby.events.ChangeToolbarColorEvent;
import com.sydafen.sleepybaby.events.OttoManager;
import com.sydafen.sleepybaby.events.OwnMusicPressedEvent;
import com.sydafen.sleepybaby.events.PlaylistDialogDismissedEvent;
import com.sydafen.sleepybaby.events.StartAnimationEvent;
import com.sydafen.sleepybaby.events.StartColorEvent;
import com.sydafen.sleepybaby.events.StartFacebookEvent;
import com.sydafen.sleepybaby.events.StartQuickStartEvent;
import com.sydafen.sleepybaby.events.StopSoundEvent;
import com.sydafen.sleepybaby.fragments.AnimationFragment;
import com.sydafen.sleepybaby.fragments.ColorFragment;
import com.sydafen.sleepybaby.fragments.MainMenuFragment;
import com.sydafen.sleepybaby.fragments.SettingsFragment;
import com.sydafen.sleepybaby.services.PlayerService;
import com.sydafen.sleepybaby.utils.Analytics;
import com.sydafen.sleepybaby.utils.AppConstants;
import com.sydafen.sleepybaby.utils.SPHelper;
import com.sydafen.sleepybaby.utils.SleepySession;
import com.sydafen.sleepybaby.utils.UtilityMethods;
import com.sydafen.sleepybabylite.R;

import java.util.ArrayList;

/**
 * The launcher activity: a toolbar as the support action bar over one container, which starts on
 * the main menu. It is on the bus while it lives and handles the events that change screens.
 */
public class MainActivity extends ActionBarActivity {

    Toolbar toolbar;
    boolean resumed;
    /**
     * Set by StopSoundEvent: the back stack can't change after onSaveInstanceState, so a stop that
     * comes while the activity is in the background returns to the main menu when it resumes.
     */
    boolean mainMenuPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Settings and the player read the lullaby selection unchecked: all six start selected.
        if (SPHelper.getLullabySelectionList(this) == null) {
            ArrayList<Boolean> allSelected = new ArrayList<Boolean>();
            for (int i = 0; i < AppConstants.LULLABY_FILES.length; i++) {
                allSelected.add(true);
            }
            SPHelper.getSp(this).edit()
                    .putString(AppConstants.SP_LULLABY_SELECTION, new Gson().toJson(allSelected)).commit();
        }

        OttoManager.getInstance().register(this);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new MainMenuFragment(), AppConstants.FRAGMENT_TAG_MAIN_MENU)
                    .commit();
        }
        Analytics.sendScreen(this, Analytics.ACTIVITY_MAIN_MENU);
    }

    @Override
    protected void onDestroy() {
        OttoManager.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        resumed = true;
        if (mainMenuPending) {
            returnToMainMenu();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings:
                showOnBackStack(new SettingsFragment(), AppConstants.FRAGMENT_TAG_SETTINGS);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On the sleep screen back ends the session (AnimationFragment.backPressed); with the timer
     * panel open it closes the panel; elsewhere it goes back one screen, or leaves.
     */
    @Override
    public void onBackPressed() {
        Fragment animation = getSupportFragmentManager().findFragmentByTag(AppConstants.FRAGMENT_TAG_ANIMATION);
        MainMenuFragment menu = getMainMenu();
        if (animation != null && animation.isVisible()) {
            OttoManager.getInstance().post(new BackPressedEvent());
        } else if (menu != null && menu.isVisible() && menu.isTimerLayoutVisible()) {
            menu.hideTimerView();
            int blue = getResources().getColor(R.color.sleepy_sounds_blue);
            changeToolbarColor(new ChangeToolbarColorEvent(blue, getString(R.string.app_name)));
            if (UtilityMethods.isLollipopOrHigher()) {
                getWindow().setStatusBarColor(darkenColor(blue));
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The up arrow shows while the toolbar wears a sound kind's colour, that is while the timer
     * panel is open, and closes it.
     */
    @Subscribe
    public void changeToolbarColor(ChangeToolbarColorEvent event) {
        toolbar.setBackgroundColor(event.color);
        getSupportActionBar().setTitle(event.title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(
                event.color != getResources().getColor(R.color.sleepy_sounds_blue));
    }

    @Subscribe
    public void startFacebook(StartFacebookEvent event) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_page))));
    }

    @Subscribe
    public void startAnimation(StartAnimationEvent event) {
        startService(new Intent(this, PlayerService.class));
        showOnBackStack(new AnimationFragment(), AppConstants.FRAGMENT_TAG_ANIMATION);
    }

    /**
     * Restores the last session's values into SleepySession and starts it; nothing starts when no
     * session has run yet. Own tracks need no restoring: SleepySession keeps them under the same
     * key.
     */
    @Subscribe
    public void startQuickStart(StartQuickStartEvent event) {
        SharedPreferences sp = SPHelper.getSp(this);
        if (!sp.getBoolean(AppConstants.SP_QUICK_START_ENABLED, false)) {
            return;
        }
        SleepySession session = SleepySession.getInstance(this);
        session.setCurrentTrack(0);
        session.setType(sp.getInt(AppConstants.SP_QUICK_START_TYPE, 0));
        session.setSubType(sp.getInt(AppConstants.SP_QUICK_START_SUB_TYPE, 0));
        session.setIndefinite(sp.getBoolean(AppConstants.SP_QUICK_START_INDEFINITE, false));
        session.setMinutes(sp.getInt(AppConstants.SP_QUICK_START_MINUTES, 0));
        startAnimation(new StartAnimationEvent());
    }

    @Subscribe
    public void stopSound(StopSoundEvent event) {
        mainMenuPending = true;
        if (resumed) {
            returnToMainMenu();
        }
    }

    @Subscribe
    public void ownMusicPressed(OwnMusicPressedEvent event) {
        PlaylistDialogFragment.newInstance().show(getSupportFragmentManager(), "playlist");
    }

    @Subscribe
    public void playlistDialogDismissed(PlaylistDialogDismissedEvent event) {
        SleepySession.getInstance(this).setType(AppConstants.SOUND_TYPE_OWN_MUSIC);
        SleepySession.getInstance(this).setSubType(0);
        MainMenuFragment menu = getMainMenu();
        menu.animateTimerViewIn(R.color.ownMusic, menu.getOwnMusicImage(), getString(R.string.ownmusic));
    }

    @Subscribe
    public void startColor(StartColorEvent event) {
        ColorFragment.color = event.color;
        ColorFragment.colorNumber = event.colorNumber;
        showOnBackStack(new ColorFragment(), AppConstants.FRAGMENT_TAG_COLOR);
    }

    private void showOnBackStack(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    private void returnToMainMenu() {
        mainMenuPending = false;
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private MainMenuFragment getMainMenu() {
        return (MainMenuFragment) getSupportFragmentManager().findFragmentByTag(AppConstants.FRAGMENT_TAG_MAIN_MENU);
    }

    /**
     * The same colour at 80% of its brightness, alpha kept: the status bar's shade of a toolbar
     * colour.
     */
    public static int darkenColor(int color) {
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * 0.8f),
                (int) (Color.green(color) * 0.8f), (int) (Color.blue(color) * 0.8f));
    }
}

package com.sydafen.sleepybaby.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import com.google.gson.Gson;
import com.sydafen.sleepybaby.events.OttoManager;
import com.sydafen.sleepybaby.fragments.MainMenuFragment;
import com.sydafen.sleepybaby.utils.Analytics;
import com.sydafen.sleepybaby.utils.AppConstants;
import com.sydafen.sleepybaby.utils.SPHelper;
import com.sydafen.sleepybabylite.R;

import java.util.ArrayList;

/**
 * The launcher activity: a toolbar as the support action bar over one container, which starts on
 * the main menu. It is on the bus while it lives and handles the events that change screens.
 */
public class MainActivity extends ActionBarActivity {

    Toolbar toolbar;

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

    /**
     * The same colour at 80% of its brightness, alpha kept: the status bar's shade of a toolbar
     * colour.
     */
    public static int darkenColor(int color) {
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * 0.8f),
                (int) (Color.green(color) * 0.8f), (int) (Color.blue(color) * 0.8f));
    }
}

/*
 * Shows a colour picker with a saturation bar for one of the five background colours. On the tick
 * menu item it stores the chosen colour under the matching preference key, which
 * AnimationFragment's colour animation reads, and then closes. The static color field seeds the
 * picker in onStart and takes its value back in onStop, so an unsaved choice comes back when the
 * screen does, while colorNumber picks the key to write.
 */
package com.sydafen.sleepybaby.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.sydafen.sleepybaby.utils.AppConstants;
import com.sydafen.sleepybaby.utils.SPHelper;
import com.sydafen.sleepybabylite.R;

public class ColorFragment extends Fragment {
    @InjectView(R.id.picker) ColorPicker picker;
    @InjectView(R.id.saturationbar) SaturationBar saturationBar;
    /**
     * Static, so the value outlives this instance; onStart shows it and onStop copies the picker's
     * colour into it.
     */
    public static int color;
    /**
     * Colour slot 1 to 5 that the tick saves into; any other value leaves colorString null.
     */
    public static int colorNumber;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.color_fragment, container, false);
        ButterKnife.inject(this, v);
        setHasOptionsMenu(true);

        // Shows the action bar with an up arrow, since AnimationFragment's immersive mode hides
        // it; a missing bar is ignored.
        try {
            ((ActionBarActivity) getActivity()).getSupportActionBar().show();
            ((ActionBarActivity) getActivity()).getSupportActionBar()
                    .setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException nullPointEx) {
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        picker.setColor(color);
        // The saturation bar is attached on each start, and the old-colour centre is hidden so
        // only the new choice shows.
        picker.addSaturationBar(saturationBar);
        picker.setShowOldCenterColor(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keeps the unsaved choice for onStart, after the app is left or the screen turns.
        color = picker.getColor();
    }
    
    //Inflates the options menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.color_picker, menu);
    }

    //Handling a menu selection event and determining which item was selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Handle item selection
        int id = item.getItemId();
        // Only the tick item is handled; returning false lets other handlers see every item, the
        // tick included.
        if (id == R.id.tick) {
            String colorString = null;
            switch(colorNumber){
                case 1:
                    colorString = AppConstants.SP_COLOR1;
                    break;
                case 2:
                    colorString = AppConstants.SP_COLOR2;
                    break;
                case 3:
                    colorString = AppConstants.SP_COLOR3;
                    break;
                case 4:
                    colorString = AppConstants.SP_COLOR4;
                    break;
                case 5:
                    colorString = AppConstants.SP_COLOR5;
                    break;
            }
            SharedPreferences.Editor edit = SPHelper.getSp(getActivity()).edit();
            edit.putInt(colorString, picker.getColor());
            edit.commit();
            // Pops only this fragment, unlike the inclusive pop in AnimationFragment.
            getFragmentManager().popBackStack();
        }
        return false;
    }
}

/*
 * A list dialog without a title bar whose rows come from SoundSelectionAdapter; tapping a row
 * sends its index over the shared Otto bus and only then closes the dialog, so subscribers have
 * the choice before the dialog goes away.
 */
package com.sydafen.sleepybaby.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sydafen.sleepybaby.adapters.SoundSelectionAdapter;
import com.sydafen.sleepybaby.events.OttoManager;
import com.sydafen.sleepybaby.events.SoundSelectionChangedEvent;

/**
 * Lists the sounds of the session's type (SoundSelectionAdapter's rows); a tap posts the row's
 * position as a SoundSelectionChangedEvent and closes the dialog.
 */
public class SoundSelectionDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    public static SoundSelectionDialog newInstance(int type) {
        SoundSelectionDialog dialog = new SoundSelectionDialog();
        Bundle args = new Bundle();
        args.putInt("type", type);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's window gets its content, which
        // DialogFragment sets from the view this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ListView listView = new ListView(getActivity());
        listView.setAdapter(new SoundSelectionAdapter(getActivity()));
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is the 0-based row index: tapping the third row posts 2.
        OttoManager.getInstance().post(new SoundSelectionChangedEvent(position));
        dismiss();
    }
}

/*
 * Shows a dialog that lists the audio files found in the external media store as a multiple-choice
 * list, and saves the paths the user ticks as the own-tracks playlist. onCreateView queries the
 * store, fills matching path and title lists, and wires the submit button. Submit writes the
 * chosen paths as JSON to shared preferences, dismisses the dialog and posts
 * PlaylistDialogDismissedEvent on the Otto bus. The fragment is registered on the bus only between
 * onAttach and onDetach.
 */
package com.sydafen.sleepybaby.dialogs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydafen.sleepybaby.events.OttoManager;
import com.sydafen.sleepybaby.events.PlaylistDialogDismissedEvent;
import com.sydafen.sleepybaby.utils.AppConstants;
import com.sydafen.sleepybaby.utils.SPHelper;
import com.sydafen.sleepybaby.utils.SleepySession;
import com.sydafen.sleepybabylite.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Playlist selection dialog used to save the users own tracks to provide
 * a part of a playlist
 */
public class PlaylistDialogFragment extends DialogFragment {

    public static final int REQUEST_CODE = 101;

    // UI Bindings
    @InjectView(R.id.listView)
    ListView listView;
    @InjectView(R.id.submit)
    Button submit;

    /**
     * Used only inside onCreateView and closed once both lists are filled.
     */
    Cursor cursor;
    /**
     * Paths are what gets saved; titles are what the list shows.
     */
    ArrayList<String> musicPath;
    ArrayList<String> musicTitle;
    ArrayAdapter<String> arrayAdapter;

    boolean buttonPressed = false;

    // Playlist which is created by the user temporarily
    ArrayList<String> tempPlaylist;

    public static PlaylistDialogFragment newInstance() {
        PlaylistDialogFragment fragment = new PlaylistDialogFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        OttoManager.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        OttoManager.getInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // This must run before the layout is inflated into the dialog, because a window feature
        // cannot be requested once content has been set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A tap outside the dialog does not dismiss it.
        getDialog().setCanceledOnTouchOutside(false);

        View v = inflater.inflate(R.layout.playlist, container);
        ButterKnife.inject(this, v);

        // Find the users audio files on external storage
        cursor = getActivity().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
                null, null);

        musicPath = new ArrayList<>();
        musicTitle = new ArrayList<>();

        if (cursor != null) {
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Both lists are filled in the same order, so a list position indexes path and
                // title alike. DATA is the audio file's path.
                musicPath.add(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                musicTitle.add(cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
                cursor.moveToNext();
            }
        }

        // Array with the users own tracks
        arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.multiple_choice_listitem, musicTitle);

        // Multiple choice makes the list record ticked rows, which the submit handler reads back
        // by position.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();

        // The adapter reads musicTitle rather than the cursor, so the cursor can be closed here.
        if (cursor != null) {
            cursor.close();
        }

        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new list on each click means a rejected or repeated press starts empty.
                tempPlaylist = new ArrayList<>();

                // The array can also hold false entries for rows that were ticked and then
                // unticked, which is why each value is checked below.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                int size = checked.size();

                // With nothing ticked, only a toast is shown. The dialog stays open and nothing is
                // saved.
                if (listView.getCheckedItemCount() == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.mustselectfile), Toast.LENGTH_SHORT)
                            .show();
                } else {

                    // Clear out previous playlists
                    SleepySession.getInstance(getActivity()).setOwnTracks(new ArrayList<String>());

                    // Keys come in ascending order. If rows 0 and 2 are ticked and row 1 is ticked
                    // then unticked, the keys 0, 1, 2 map to true, false, true, so only paths 0
                    // and 2 are saved, in that order.
                    for (int i = 0; i < size; i++) {
                        int key = checked.keyAt(i);
                        boolean value = checked.get(key);
                        if (value) {
                            Log.d("Track", musicTitle.get(key));
                            tempPlaylist.add(musicPath.get(key));
                        }
                    }

                    // Saving happens before the dismiss and the event, so a subscriber that reads
                    // the preference when the event arrives already finds the new list.
                    saveListToSharedPrefs();

                    getDialog().dismiss();

                    // Post that the Dialog has been dismissed
                    OttoManager.getInstance().post(
                            new PlaylistDialogDismissedEvent());
                }
            }
        });

        return v;
    }

    /**
     * Saves list to shared preferences for future use
     */
    final void saveListToSharedPrefs() {

        SharedPreferences sp = SPHelper.getSp(getActivity());
        SharedPreferences.Editor spEdit = sp.edit();

        Gson gson = new Gson();

        // The TypeToken captures ArrayList<String>, so the value is stored as a JSON array of path
        // strings that can be parsed back with the same type.
        Type type = new TypeToken<ArrayList<String>>() {}.getType();

        String ownTracks = gson.toJson(tempPlaylist, type);

        spEdit.putString(AppConstants.SP_SESSION_OWN_TRACKS, ownTracks);
        // commit writes synchronously and returns only after the write has finished.
        spEdit.commit();
    }
}

/*
 * Backs the settings screen. It binds the layout's widgets, restores saved choices into them in
 * onStart, and writes each change straight back to shared preferences. The lullaby checkboxes map
 * by position onto a JSON list of booleans, read once through Gson and then cached. The five
 * colour swatches show stored colours and post a StartColorEvent on the event bus when tapped. The
 * seek bar sets how many seconds each colour lasts, and the fragment joins the bus when attached
 * and leaves it when detached.
 */
package com.sydafen.sleepybaby.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydafen.sleepybaby.events.OttoManager;
import com.sydafen.sleepybaby.events.StartColorEvent;
import com.sydafen.sleepybaby.utils.AppConstants;
import com.sydafen.sleepybaby.utils.SPHelper;
import com.sydafen.sleepybabylite.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class SettingsFragment extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	@InjectView(R.id.color1)
	ImageView color1;
	@InjectView(R.id.color2)
	ImageView color2;
	@InjectView(R.id.color3)
	ImageView color3;
	@InjectView(R.id.color4)
	ImageView color4;
	@InjectView(R.id.color5)
	ImageView color5;
	@InjectView(R.id.mockingbird)
	CheckBox mockingbird;
	@InjectView(R.id.lullaby)
	CheckBox lullaby;
	@InjectView(R.id.littlebopeep)
	CheckBox littlebopeep;
	@InjectView(R.id.rockabye)
	CheckBox rockabye;
	@InjectView(R.id.twinkle)
	CheckBox twinkle;
	@InjectView(R.id.seekBar)
	SeekBar seekBar;
	@InjectView(R.id.seconds)
	TextView seconds;
	@InjectView(R.id.frerejacques)
	CheckBox frerejacques;

	/**
	 * Maps swatch number 1 to 5 to its ARGB colour, filled in onStart from preferences or from the
	 * built-in defaults.
	 */
	HashMap<Integer, Integer> colors;
	/**
	 * Cached, position-aligned copy of the saved lullaby selection, loaded lazily and updated in
	 * place on every checkbox change.
	 */
	ArrayList<Boolean> lullabySelectionList;
	ArrayList<CheckBox> lullabyCheckBoxes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.settings_fragment,
				container, false);
		ButterKnife.inject(this, view);
		// A missing support action bar surfaces as a NullPointerException, which is ignored so the
		// view is still returned.
		try {
			((ActionBarActivity) getActivity()).getSupportActionBar().show();
			((ActionBarActivity) getActivity()).getSupportActionBar()
					.setDisplayHomeAsUpEnabled(true);
		} catch (NullPointerException ex) {

		}
		return view;
	}

	@SuppressLint("UseSparseArrays")
	@Override
	public void onStart() {
		super.onStart();
		// The add order fixes each checkbox's index in the saved selection list: twinkle is 0 and
		// littlebopeep is 5.
		lullabyCheckBoxes = new ArrayList<CheckBox>();
		lullabyCheckBoxes.add(twinkle);
		lullabyCheckBoxes.add(lullaby);
		lullabyCheckBoxes.add(mockingbird);
		lullabyCheckBoxes.add(rockabye);
		lullabyCheckBoxes.add(frerejacques);
		lullabyCheckBoxes.add(littlebopeep);

		// Boxes are restored before the listeners are attached below, so setting them doesn't fire
		// onCheckedChanged and rewrite preferences. The saved list must have no more than six
		// entries.
		for (int i = 0; i < getLullabySelectionList().size(); i++) {
			lullabyCheckBoxes.get(i).setChecked(getLullabySelectionList()
					.get(i));
		}

		for (CheckBox check : lullabyCheckBoxes) {
			check.setOnCheckedChangeListener(this);
		}
		colors = new HashMap<Integer, Integer>();
		colors.put(1, SPHelper.getSp(getActivity()).getInt(AppConstants.SP_COLOR1, 0xFFFF0000));
		colors.put(2, SPHelper.getSp(getActivity()).getInt(AppConstants.SP_COLOR2, 0xFFFFFF00));
		colors.put(3, SPHelper.getSp(getActivity()).getInt(AppConstants.SP_COLOR3, 0xFF5CB3FF));
		colors.put(4, SPHelper.getSp(getActivity()).getInt(AppConstants.SP_COLOR4, 0xFF00FF33));
		colors.put(5, SPHelper.getSp(getActivity()).getInt(AppConstants.SP_COLOR5, 0xFF82618F));
		color1.setBackgroundColor(colors.get(1));
		color2.setBackgroundColor(colors.get(2));
		color3.setBackgroundColor(colors.get(3));
		color4.setBackgroundColor(colors.get(4));
		color5.setBackgroundColor(colors.get(5));
		color1.setOnClickListener(this);
		color2.setOnClickListener(this);
		color3.setOnClickListener(this);
		color4.setOnClickListener(this);
		color5.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);

		// The stored value counts seconds from 1 while progress starts at 0, so the default of 3
		// seconds puts the bar at 2. The listener is already set, so this may fire
		// onProgressChanged, which only writes the same value back.
		int progress = SPHelper.getSp(getActivity()).getInt(
				AppConstants.SP_COLOR_CHANGE_SECONDS, 3);
		seekBar.setProgress(progress - 1);
		seconds.setText(Integer.toString(SPHelper.getSp(getActivity())
				.getInt(AppConstants.SP_COLOR_CHANGE_SECONDS, 3)));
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
	public void onClick(View view) {
		int colorIndex = -1;
		int colorInt = -1;
		// The five swatches are the only views this class registers for clicks, so the -1 defaults
		// are replaced before the event is posted.
		switch (view.getId()) {
		case R.id.color1:
			colorInt = colors.get(1);
			colorIndex = 1;
			break;
		case R.id.color2:
			colorInt = colors.get(2);
			colorIndex = 2;
			break;
		case R.id.color3:
			colorInt = colors.get(3);
			colorIndex = 3;
			break;
		case R.id.color4:
			colorInt = colors.get(4);
			colorIndex = 4;
			break;
		case R.id.color5:
			colorInt = colors.get(5);
			colorIndex = 5;
			break;
		}

		StartColorEvent colorEvent = new StartColorEvent(colorInt, colorIndex);
		OttoManager.getInstance().post(colorEvent);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Maps progress back to seconds: progress 0 stores and shows 1, and progress 4 gives 5.
		// commit writes synchronously.
		seconds.setText(Integer.toString(progress + 1));
		SharedPreferences.Editor edit = SPHelper.getSp(getActivity()).edit();
		edit.putInt(AppConstants.SP_COLOR_CHANGE_SECONDS, progress + 1);
		edit.commit();

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Parses the saved JSON only on the first call. Later calls return the same list object, which
	 * repopulateLullabyArray updates in place.
	 */
	private ArrayList<Boolean> getLullabySelectionList() {
		if (lullabySelectionList == null) {
			Gson gson = new Gson();
			Type lullabyType = new TypeToken<ArrayList<Boolean>>() {
			}.getType();

			lullabySelectionList = gson.fromJson(
					SPHelper.getSp(getActivity()).getString(
							AppConstants.SP_LULLABY_SELECTION, null), lullabyType);
		}
		return lullabySelectionList;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keep at least one lullaby selected
		if (!isChecked && !anyChecked()) {
			// The box already reads unchecked when this runs, so anyChecked sees the new state.
			// Re-checking it calls this method again with isChecked true, and both calls then
			// persist the list.
			buttonView.setChecked(true);
		}
		// Copies all six boxes into the cached list before it is serialised, so the stored JSON
		// matches the whole current set and not only the box that changed.
		repopulateLullabyArray();
		Gson gson = new Gson();
		
		Type lullabyType = new TypeToken<ArrayList<Boolean>>() {
		}.getType();

		String listAsJson = gson.toJson(getLullabySelectionList(), lullabyType);

		SPHelper.getSp(getActivity())
				.edit()
				.putString(AppConstants.SP_LULLABY_SELECTION, listAsJson).commit();
	}

	private boolean anyChecked() {
		for (CheckBox check : lullabyCheckBoxes) {
			if (check.isChecked())
				return true;
		}
		return false;
	}

	private void repopulateLullabyArray() {
		// Writes by index, pairing list entry i with checkbox i in the order built in onStart.
		for (int i = 0; i < getLullabySelectionList().size(); i++) {
			getLullabySelectionList().set(i, lullabyCheckBoxes.get(i).isChecked());
		}
	}
}

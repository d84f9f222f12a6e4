/*
 * Supplies the list rows for choosing a sound. Both the row count and each row's text depend on
 * the current session's sound type in SleepySession: white noise uses
 * AppConstants.whiteNoiseValues, and any other type uses natureSoundsValues. Rows reuse recycled
 * views through a ViewHolder kept in each view's tag. When the type changes, calling
 * notifyDataSetChanged makes the list read the count and labels again.
 */
package com.sydafen.sleepybaby.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydafen.sleepybaby.utils.AppConstants;
import com.sydafen.sleepybaby.utils.SleepySession;
import com.sydafen.sleepybabylite.R;

public class SoundSelectionAdapter extends BaseAdapter {

    /**
     * Used for the session lookup and for the layout inflater.
     */
    Activity activity;

    public SoundSelectionAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Type 1 is white noise, anything else nature sounds
        return SleepySession.getInstance(activity).getType() == AppConstants.SOUND_TYPE_WHITE_NOISE ? AppConstants.whiteNoiseValues.length : AppConstants.natureSoundsValues.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder viewHolder;
        // Only a fresh view is inflated and given a holder. A recycled view already carries its
        // holder in the tag, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sound_selection_row, null);
            viewHolder = new ViewHolder(this);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // The type is read again for each row. Position stays below the getCount result only while
        // the type matches the one getCount saw.
        if (SleepySession.getInstance(activity).getType() == AppConstants.SOUND_TYPE_WHITE_NOISE) {
            viewHolder.textView.setText(AppConstants.whiteNoiseValues[position]);
        } else {
            viewHolder.textView.setText(AppConstants.natureSoundsValues[position]);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}

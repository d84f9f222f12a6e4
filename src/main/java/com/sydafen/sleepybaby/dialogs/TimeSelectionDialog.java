/*
 * Shows a dialog with a ten-digit keypad for entering a duration of up to four digits, where the
 * last two digits are minutes and any before them are hours. The starting minutes come in through
 * the arguments bundle set by newInstance, and onCreateView turns them into that digit string.
 * Each digit, backspace or done click then edits the string in timeEntered and redraws the display
 * through formatTime. On done the digits are turned back into a minute count and posted as a
 * TimeChangedEvent on the OttoManager bus, and the dialog dismisses itself; it is registered on
 * that bus between onAttach and onDetach.
 */
package com.sydafen.sleepybaby.dialogs;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.sydafen.sleepybaby.events.OttoManager;
import com.sydafen.sleepybaby.events.TimeChangedEvent;
import com.sydafen.sleepybaby.utils.UtilityMethods;
import com.sydafen.sleepybabylite.R;

public class TimeSelectionDialog extends DialogFragment implements View.OnClickListener{

    @InjectView(R.id.button0)
    Button button0;
    @InjectView(R.id.button1)
    Button button1;
    @InjectView(R.id.button2)
    Button button2;
    @InjectView(R.id.button3)
    Button button3;
    @InjectView(R.id.button4)
    Button button4;
    @InjectView(R.id.button5)
    Button button5;
    @InjectView(R.id.button6)
    Button button6;
    @InjectView(R.id.button7)
    Button button7;
    @InjectView(R.id.button8)
    Button button8;
    @InjectView(R.id.button9)
    Button button9;
    @InjectView(R.id.hoursMinutes)
    TextView hoursMinutes;
    @InjectView(R.id.done)
    ImageView done;
    @InjectView(R.id.backspace)
    ImageView backSpace;

    /**
     * Digits entered so far, at most four from the keypad; the last two are minutes and any before
     * them are hours.
     */
    String timeEntered;
    /**
     * Starting duration in minutes, read from the arguments in onCreateView and used only to seed
     * timeEntered.
     */
    int minutes;

    /**
     * Passes the minutes through the arguments bundle under the key minutes, which onCreateView
     * reads back.
     */
    public static TimeSelectionDialog newInstance(int mins) {
        TimeSelectionDialog f = new TimeSelectionDialog();
        Bundle b = new Bundle();
        b.putInt("minutes", mins);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with unregister in onDetach, so the dialog is on the bus only while it is
        // attached.
        OttoManager.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        OttoManager.getInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Android requires window features to be requested before content is added, so this comes
        // before the inflate; the dialog then shows without a title bar.
        getDialog().getWindow().requestFeature( Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        View rootView = inflater.inflate(R.layout.time_selection_dialog, container);
        // Fills the annotated view fields, and every use of the views below depends on this having
        // run first.
        ButterKnife.inject(this, rootView);

        minutes = getArguments().getInt("minutes");

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "mono.ttf");
        hoursMinutes.setTypeface(tf);

        addRipple();

        // Seeds the digit string from the minutes: 90 gives 1 hour and 30 minutes, so "130"; 45
        // gives "45" with no padding; 605 gives "1005". Minutes are zero-padded to two digits
        // whenever there is an hour part.
        int hours = minutes / 60;
        int mins = minutes - (hours * 60);
        if (hours == 0) {
            timeEntered = String.format("%d", mins);
        } else {
            timeEntered = String.format("%d%02d", hours, mins);
        }
        formatTime();
        setOnClickListeners();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // All twelve views share this listener, so the view id picks the action, and any view that
        // is neither backspace nor done is treated as a digit button.
        if (v.getId() == R.id.backspace){
            if (timeEntered == null || timeEntered.length() == 0) {
                return;
            }
            Log.d("OT", "BackSpace");

            // Drops the last digit, so "130" becomes "13", which shows as 00h 13m.
            timeEntered = timeEntered.substring(0, timeEntered.length() - 1);
            Log.d("OT", "TimerEntered:" + timeEntered.length());
            formatTime();
        }else if (v.getId() == R.id.done){
            if (timeEntered == null || timeEntered.length() == 0) {
                Toast.makeText(getActivity(), "Invalid Time", Toast.LENGTH_SHORT).show();
                return;
            }
            // The string is non-empty here, so minsFromTimeEntered is never handed an empty string
            // to parse.
            OttoManager.getInstance().post(new TimeChangedEvent(minsFromTimeEntered(timeEntered)));
            getDialog().dismiss();

        }else {
            // Reads the digit from the clicked view's tag, so each digit button in the layout
            // needs a tag holding its digit; a clicked view without a tag would throw here.
            addTagToString(v.getTag().toString());
        }
    }

    private void addTagToString(String tag){
        // A null or empty entry is replaced by the tag outright, so a first press of 0 is kept as
        // "0".
        if (timeEntered == null || timeEntered.length() == 0) {
            timeEntered = tag;
        }
        else
        {
            // Caps the entry at four digits; further presses are ignored, but formatTime still
            // redraws the unchanged text.
            if (timeEntered.length() < 4) {
                timeEntered = timeEntered + tag;
            }
        }
        formatTime();
    }

    // Shows the entered digits highlighted, padded on the left with greyed-out zeros
    private void formatTime(){
        // With "5" the grey part is "00h 0" and the highlighted part "5m", giving 00h 05m; with
        // "130" it is a grey "0" plus "1h 30m", giving 01h 30m. Lengths outside 0 to 4 match no
        // case and leave the text as it was.
        switch (timeEntered.length()) {
            case 0:{
                Spannable greyHoursMinutes = new SpannableString("00h 00m");
                greyHoursMinutes.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.timeDisabled)), 0, greyHoursMinutes.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                hoursMinutes.setText(greyHoursMinutes);
                break;
            }
            case 1:{
                Spannable greyHoursMinutes = new SpannableString("00h 0");
                greyHoursMinutes.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.timeDisabled)), 0, greyHoursMinutes.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Spannable coloredHoursMinutes = new SpannableString(String.format("%sm", timeEntered.charAt(0)));
                coloredHoursMinutes.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.timeEnabled)), 0, coloredHoursMinutes.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                hoursMinutes.setText(greyHoursMinutes);
                hoursMinutes.append(coloredHoursMinutes);
                break;
            }
            case 2:{
                Spannable greyHoursMinutes = new SpannableString("00h ");
                greyHoursMinutes.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.timeDisabled)), 0, greyHoursMinutes.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Spannable coloredHoursMinutes = new SpannableString(String.format("%s%sm", timeEntered.charAt(0), timeEntered.charAt(1)));
                coloredHoursMinutes.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.timeEnabled)), 0, coloredHoursMinutes.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                hoursMinutes.setText(greyHoursMinutes);
                hoursMinutes.append(coloredHoursMinutes);
                break;
            }
            case 3:{
                Spannable greyHoursMinutes = new SpannableString("0");
                greyHoursMinutes.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.timeDisabled)), 0, greyHoursMinutes.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Spannable coloredHoursMinutes = new SpannableString(String.format("%sh %s%sm", timeEntered.charAt(0), timeEntered.charAt(1), timeEntered.charAt(2)));
                coloredHoursMinutes.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.timeEnabled)), 0, coloredHoursMinutes.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                hoursMinutes.setText(greyHoursMinutes);
                hoursMinutes.append(coloredHoursMinutes);
                break;
            }
            case 4:{
                Spannable coloredHoursMinutes = new SpannableString(String.format("%s%sh %s%sm", timeEntered.charAt(0), timeEntered.charAt(1), timeEntered.charAt(2), timeEntered.charAt(3)));
                coloredHoursMinutes.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.timeEnabled)), 0, coloredHoursMinutes.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                hoursMinutes.setText(coloredHoursMinutes);
                break;
            }
        }
    }

    /**
     * One listener serves the digits, backspace and done, and onClick tells them apart by id.
     */
    private void setOnClickListeners() {
        button0.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        backSpace.setOnClickListener(this);
        done.setOnClickListener(this);
    }

    private void addRipple() {
        // The ripple background goes on the ten digit buttons only when
        // UtilityMethods.isLollipopOrHigher() returns true; otherwise their layout backgrounds
        // stay.
        if (UtilityMethods.isLollipopOrHigher()) {
            button0.setBackground(getResources().getDrawable(R.drawable.ripple));
            button1.setBackground(getResources().getDrawable(R.drawable.ripple));
            button2.setBackground(getResources().getDrawable(R.drawable.ripple));
            button3.setBackground(getResources().getDrawable(R.drawable.ripple));
            button4.setBackground(getResources().getDrawable(R.drawable.ripple));
            button5.setBackground(getResources().getDrawable(R.drawable.ripple));
            button6.setBackground(getResources().getDrawable(R.drawable.ripple));
            button7.setBackground(getResources().getDrawable(R.drawable.ripple));
            button8.setBackground(getResources().getDrawable(R.drawable.ripple));
            button9.setBackground(getResources().getDrawable(R.drawable.ripple));
        }
    }

    /**
     * Splits off the last two digits as minutes and the rest as hours: "130" gives 1*60+30 = 90
     * and "45" gives 45. The minute part is not limited to 59, so "199" gives 60+99 = 159. An
     * empty string cannot be parsed, which is why onClick checks for it first.
     */
    private int minsFromTimeEntered(String time) {
        int mins;
        int hours;
        if (time.length() <= 2) {
            mins = Integer.valueOf(time);
            hours = 0;
        } else {
            hours = Integer.valueOf(time.substring(0, time.length() - 2));
            mins = Integer.valueOf(time.substring(time.length() - 2, time.length()));
        }
        return hours * 60 + mins;
    }

    /**
     * Uses the same split as minsFromTimeEntered but returns text, so "130" becomes 01h 30m and
     * "45" becomes 00h 45m; "199" gives 01h 99m.
     */
    private String hoursMinutesFromEnteredTime(String time) {
        int mins;
        int hours;
        if (time.length() <= 2) {
            mins = Integer.valueOf(time);
            hours = 0;
        } else {
            hours = Integer.valueOf(time.substring(0, time.length() - 2));
            mins = Integer.valueOf(time.substring(time.length() - 2, time.length()));
        }

        return String.format("%02dh %02dm", hours, mins);
    }
}

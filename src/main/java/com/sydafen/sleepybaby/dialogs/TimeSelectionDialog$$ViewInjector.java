/*
 * Binds the views of a TimeSelectionDialog. inject looks up each view by its resource id in the
 * given source through the ButterKnife Finder, casts it and stores it in the matching field. reset
 * clears those same fields to null, and inject must run before the dialog touches any of them.
 */
package com.sydafen.sleepybaby.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.sydafen.sleepybabylite.R;

public class TimeSelectionDialog$$ViewInjector {
  /**
   * Each lookup is required, so a layout missing any of these ids fails here with the quoted field
   * name in the message instead of leaving a null field; a view of another type fails on the cast.
   */
  public static void inject(Finder finder, final com.sydafen.sleepybaby.dialogs.TimeSelectionDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button0, "field 'button0'");
    target.button0 = (Button) view;
    view = finder.findRequiredView(source, R.id.button1, "field 'button1'");
    target.button1 = (Button) view;
    view = finder.findRequiredView(source, R.id.button2, "field 'button2'");
    target.button2 = (Button) view;
    view = finder.findRequiredView(source, R.id.button3, "field 'button3'");
    target.button3 = (Button) view;
    view = finder.findRequiredView(source, R.id.button4, "field 'button4'");
    target.button4 = (Button) view;
    view = finder.findRequiredView(source, R.id.button5, "field 'button5'");
    target.button5 = (Button) view;
    view = finder.findRequiredView(source, R.id.button6, "field 'button6'");
    target.button6 = (Button) view;
    view = finder.findRequiredView(source, R.id.button7, "field 'button7'");
    target.button7 = (Button) view;
    view = finder.findRequiredView(source, R.id.button8, "field 'button8'");
    target.button8 = (Button) view;
    view = finder.findRequiredView(source, R.id.button9, "field 'button9'");
    target.button9 = (Button) view;
    view = finder.findRequiredView(source, R.id.hoursMinutes, "field 'hoursMinutes'");
    target.hoursMinutes = (TextView) view;
    view = finder.findRequiredView(source, R.id.done, "field 'done'");
    target.done = (ImageView) view;
    // The id is backspace while the field is backSpace, and the message names the field.
    view = finder.findRequiredView(source, R.id.backspace, "field 'backSpace'");
    target.backSpace = (ImageView) view;
  }

  /**
   * Clears exactly the thirteen fields inject sets, so the dialog holds no views after this runs.
   */
  public static void reset(com.sydafen.sleepybaby.dialogs.TimeSelectionDialog target) {
    target.button0 = null;
    target.button1 = null;
    target.button2 = null;
    target.button3 = null;
    target.button4 = null;
    target.button5 = null;
    target.button6 = null;
    target.button7 = null;
    target.button8 = null;
    target.button9 = null;
    target.hoursMinutes = null;
    target.done = null;
    target.backSpace = null;
  }
}

/*
 * Copies the settings screen's widgets out of an inflated view hierarchy into the fragment's
 * fields, and clears them again. inject looks up each of the thirteen ids in source and casts the
 * view to that field's widget type. reset nulls the same thirteen fields so the fragment no longer
 * holds the views.
 */
package com.sydafen.sleepybaby.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.sydafen.sleepybabylite.R;

public class SettingsFragment$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, which fails with the quoted field name if the id is
   * missing from source, so every id must exist in the inflated layout. A view of the wrong widget
   * type fails at the cast instead.
   */
  public static void inject(Finder finder, final com.sydafen.sleepybaby.fragments.SettingsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.seekBar, "field 'seekBar'");
    target.seekBar = (SeekBar) view;
    view = finder.findRequiredView(source, R.id.seconds, "field 'seconds'");
    target.seconds = (TextView) view;
    view = finder.findRequiredView(source, R.id.color1, "field 'color1'");
    target.color1 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.color2, "field 'color2'");
    target.color2 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.color3, "field 'color3'");
    target.color3 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.color4, "field 'color4'");
    target.color4 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.color5, "field 'color5'");
    target.color5 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.twinkle, "field 'twinkle'");
    target.twinkle = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.lullaby, "field 'lullaby'");
    target.lullaby = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.mockingbird, "field 'mockingbird'");
    target.mockingbird = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.rockabye, "field 'rockabye'");
    target.rockabye = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.frerejacques, "field 'frerejacques'");
    target.frerejacques = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.littlebopeep, "field 'littlebopeep'");
    target.littlebopeep = (CheckBox) view;
  }

  /**
   * Must cover the same fields as inject. After it runs, any fragment code that touches these
   * widgets will hit null.
   */
  public static void reset(com.sydafen.sleepybaby.fragments.SettingsFragment target) {
    target.seekBar = null;
    target.seconds = null;
    target.color1 = null;
    target.color2 = null;
    target.color3 = null;
    target.color4 = null;
    target.color5 = null;
    target.twinkle = null;
    target.lullaby = null;
    target.mockingbird = null;
    target.rockabye = null;
    target.frerejacques = null;
    target.littlebopeep = null;
  }
}

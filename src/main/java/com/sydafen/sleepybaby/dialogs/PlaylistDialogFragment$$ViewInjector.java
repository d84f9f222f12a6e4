/*
 * Fills the listView and submit fields of PlaylistDialogFragment with the views that have those
 * IDs in the given source, and requires both views to exist. reset sets both fields back to null.
 */
package com.sydafen.sleepybaby.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife.Finder;

import com.sydafen.sleepybabylite.R;

public class PlaylistDialogFragment$$ViewInjector {
  public static void inject(Finder finder, final PlaylistDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) view;
    view = finder.findRequiredView(source, R.id.submit, "field 'submit'");
    target.submit = (Button) view;
  }

  public static void reset(PlaylistDialogFragment target) {
    target.listView = null;
    target.submit = null;
  }
}

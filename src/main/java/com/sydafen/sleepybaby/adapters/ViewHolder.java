/*
 * Caches a row's TextView so recycled row views skip the lookup.
 */
package com.sydafen.sleepybaby.adapters;

import android.widget.TextView;

class ViewHolder {
    TextView textView;

    final SoundSelectionAdapter adapter;

    ViewHolder(SoundSelectionAdapter adapter) {
        this.adapter = adapter;
    }
}

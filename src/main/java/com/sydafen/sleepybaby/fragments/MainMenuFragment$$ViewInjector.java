/*
 * Binds each view field of MainMenuFragment to the view found under its resource id in a source
 * object, and clears those fields again. The fragment calls inject once its layout is inflated,
 * before any code reads the fields. reset sets all twenty fields back to null, after which the
 * fragment's own null checks apply, such as isTimerLayoutVisible returning false.
 */
package com.sydafen.sleepybaby.fragments;

import butterknife.ButterKnife.Finder;

import com.sydafen.sleepybabylite.R;

/**
 * Holds only static methods. The field names, the ids and the cast types here must stay in step
 * with both the fragment's declarations and the layout.
 */
public class MainMenuFragment$$ViewInjector {
    /**
     * Each lookup goes through finder against source, which for the fragment is the inflated root
     * view, then casts the result to the field's type and assigns it. If the layout lacks any of
     * these ids, findRequiredView stops injection with an error naming that field, and fields
     * assigned before that point stay set.
     */
    public static void inject(Finder finder, final com.sydafen.sleepybaby.fragments.MainMenuFragment target, Object source) {
        target.lullabies = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.lullabies, "field 'lullabies'");
        target.whitenoise = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.whitenoise, "field 'whitenoise'");
        target.naturesounds = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.natureSounds, "field 'naturesounds'");
        target.ownmusic = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.ownMusic, "field 'ownmusic'");
        target.quickStartCard = (android.support.v7.widget.CardView) finder.findRequiredView(source, R.id.quickStartCard, "field 'quickStartCard'");
        target.facebook = (android.widget.ImageView) finder.findRequiredView(source, R.id.facebook, "field 'facebook'");
        target.adView = (com.amazon.device.ads.AdLayout) finder.findRequiredView(source, R.id.adView, "field 'adView'");
        target.timerLayout = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.timerLayout, "field 'timerLayout'");
        // There is no cast here because both toolbar background fields are declared as plain View.
        target.mainToolbarBackground = finder.findRequiredView(source, R.id.mainToolbarBackground, "field 'mainToolbarBackground'");
        target.timerToolbarBackground = finder.findRequiredView(source, R.id.timerToolbarBackground, "field 'timerToolbarBackground'");
        target.indefiniteSwitch = (android.support.v7.widget.SwitchCompat) finder.findRequiredView(source, R.id.indefiniteSwitch, "field 'indefiniteSwitch'");
        target.timerInnerLayout = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.timerInnerLayout, "field 'timerInnerLayout'");
        target.startButton = (android.support.v7.widget.CardView) finder.findRequiredView(source, R.id.startButton, "field 'startButton'");
        target.soundSelectionCard = (android.support.v7.widget.CardView) finder.findRequiredView(source, R.id.soundSelectionCard, "field 'soundSelectionCard'");
        target.soundSelectionText = (android.widget.TextView) finder.findRequiredView(source, R.id.soundSelectionText, "field 'soundSelectionText'");
        target.lullabiesImage = (android.widget.ImageView) finder.findRequiredView(source, R.id.lullabiesImage, "field 'lullabiesImage'");
        target.whitenoiseImage = (android.widget.ImageView) finder.findRequiredView(source, R.id.whitenoiseImage, "field 'whitenoiseImage'");
        target.natureSoundsImage = (android.widget.ImageView) finder.findRequiredView(source, R.id.natureSoundsImage, "field 'natureSoundsImage'");
        target.ownMusicImage = (android.widget.ImageView) finder.findRequiredView(source, R.id.ownMusicImage, "field 'ownMusicImage'");
        target.minutes = (android.widget.TextView) finder.findRequiredView(source, R.id.minutes, "field 'minutes'");
    }

    /**
     * Covers exactly the same fields as inject. Only the references are dropped: listeners that
     * the fragment attached to these views are not removed here.
     */
    public static void reset(com.sydafen.sleepybaby.fragments.MainMenuFragment target) {
        target.lullabies = null;
        target.whitenoise = null;
        target.naturesounds = null;
        target.ownmusic = null;
        target.quickStartCard = null;
        target.facebook = null;
        target.adView = null;
        target.timerLayout = null;
        target.mainToolbarBackground = null;
        target.timerToolbarBackground = null;
        target.indefiniteSwitch = null;
        target.timerInnerLayout = null;
        target.startButton = null;
        target.soundSelectionCard = null;
        target.soundSelectionText = null;
        target.lullabiesImage = null;
        target.whitenoiseImage = null;
        target.natureSoundsImage = null;
        target.ownMusicImage = null;
        target.minutes = null;
    }
}

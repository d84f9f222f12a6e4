/*
 * Drives the app's main menu: sound-category buttons, and a timer panel that opens over the menu
 * for the chosen category. A click stores the type and sub-type in the shared SleepySession,
 * recolours the toolbar and status bar, and reveals the panel from the tapped button with a
 * circular reveal or an alpha fade, depending on the platform level. The panel edits session
 * minutes, the indefinite flag and the sub-sound through dialogs whose results come back as Otto
 * events. Its visible state is saved across recreation and rebuilt from the session without
 * animation. Ads load only under the free package name and are throttled by a static timestamp.
 */
package com.sydafen.sleepybaby.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.StateListAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Outline;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.AccelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.amazon.device.ads.AdLayout;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.sydafen.sleepybaby.activities.MainActivity;
import com.sydafen.sleepybaby.dialogs.SoundSelectionDialog;
import com.sydafen.sleepybaby.dialogs.TimeSelectionDialog;
import com.sydafen.sleepybaby.events.ChangeToolbarColorEvent;
import com.sydafen.sleepybaby.events.OttoManager;
import com.sydafen.sleepybaby.events.OwnMusicPressedEvent;
import com.sydafen.sleepybaby.events.SoundSelectionChangedEvent;
import com.sydafen.sleepybaby.events.StartAnimationEvent;
import com.sydafen.sleepybaby.events.StartFacebookEvent;
import com.sydafen.sleepybaby.events.StartQuickStartEvent;
import com.sydafen.sleepybaby.events.TimeChangedEvent;
import com.sydafen.sleepybaby.services.PlayerService;
import com.sydafen.sleepybaby.utils.AlarmHelper;
import com.sydafen.sleepybaby.utils.AppConstants;
import com.sydafen.sleepybaby.utils.SPHelper;
import com.sydafen.sleepybaby.utils.SleepySession;
import com.sydafen.sleepybaby.utils.UtilityMethods;
import com.sydafen.sleepybabylite.R;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

/**
 * Serves as the click listener for every menu view and as the checked-change listener for the
 * indefinite switch, so onClick dispatches on the view id.
 */
public class MainMenuFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @InjectView(R.id.lullabies) LinearLayout lullabies;
    @InjectView(R.id.whitenoise) LinearLayout whitenoise;
    @InjectView(R.id.natureSounds) LinearLayout naturesounds;
    @InjectView(R.id.ownMusic) LinearLayout ownmusic;
    @InjectView(R.id.quickStartCard) CardView quickStartCard;
    @InjectView(R.id.facebook) ImageView facebook;
    @InjectView(R.id.adView) AdLayout adView;
    @InjectView(R.id.timerLayout) RelativeLayout timerLayout;
    @InjectView(R.id.mainToolbarBackground) View mainToolbarBackground;
    @InjectView(R.id.timerToolbarBackground) View timerToolbarBackground;
    @InjectView(R.id.indefiniteSwitch) SwitchCompat indefiniteSwitch;
    @InjectView(R.id.timerInnerLayout) RelativeLayout timerInnerLayout;
    @InjectView(R.id.startButton) CardView startButton;
    @InjectView(R.id.soundSelectionCard) CardView soundSelectionCard;
    @InjectView(R.id.soundSelectionText) TextView soundSelectionText;
    @InjectView(R.id.lullabiesImage) ImageView lullabiesImage;
    @InjectView(R.id.whitenoiseImage) ImageView whitenoiseImage;
    @InjectView(R.id.natureSoundsImage) ImageView natureSoundsImage;
    @InjectView(R.id.ownMusicImage) ImageView ownMusicImage;
    @InjectView(R.id.minutes) TextView minutes;

    /**
     * Holds the origin of the last reveal, under the keys "x" and "y", so that hideTimerView can
     * shrink the panel back to the same point. It stays null until the first reveal.
     */
    private HashMap<String, Integer> returnXY;

    private String packageName;
    /**
     * Static, so the throttle survives the fragment being recreated. The value -1 means no ad has
     * been requested yet in this process.
     */
    private static long lastAdRequested = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.main_menu_fragment, container, false);

        // Options-menu participation is required because onCreateOptionsMenu hides the settings
        // item while the timer panel shows.
        setHasOptionsMenu(true);
        // Injection must happen here, before the restore below touches timerLayout and the other
        // fields.
        ButterKnife.inject(this, view);

        // The catch covers a missing activity or action bar. In that case the menu simply keeps
        // whatever action-bar state it had.
        try {
            ((ActionBarActivity) getActivity()).getSupportActionBar().show();
            ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } catch (NullPointerException e) {
            Log.d("MainMenuFragment", "null caught setting up action bar");
        }

        // The key is written by onSaveInstanceState. True means the panel was open, so it is
        // rebuilt directly from the session rather than animated in.
        if (savedInstanceState != null && savedInstanceState.containsKey("timerShown")
                && savedInstanceState.getBoolean("timerShown"))
        {
            resetTimerViewFromSleepySession();
            // The key is removed so the same bundle cannot trigger a second restore.
            savedInstanceState.remove("timerShown");
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs every time the fragment starts, so returning to the menu cancels scheduled
        // alarms and stops PlayerService playback.
        AlarmHelper.getInstance(getActivity()).removeAlarms();
        AlarmHelper.getInstance(getActivity()).removeAlarmFromSharedPrefs();

        getActivity().stopService(new Intent(getActivity(), PlayerService.class));

        try {
            packageName = this.getActivity().getApplicationContext().getPackageName();
        } catch (NullPointerException e) {
            packageName = "com.sydafen.sleepysounds";
        }

        // Listeners are attached in onStart, after injection in onCreateView, so every start
        // rewires the current view instances.
        lullabies.setOnClickListener(this);
        whitenoise.setOnClickListener(this);
        naturesounds.setOnClickListener(this);
        ownmusic.setOnClickListener(this);
        quickStartCard.setOnClickListener(this);
        facebook.setOnClickListener(this);
        soundSelectionCard.setOnClickListener(this);
        minutes.setOnClickListener(this);
        startButton.setOnClickListener(this);
        indefiniteSwitch.setOnCheckedChangeListener(this);

        // setupAdvert must follow the packageName assignment above, because it compares against
        // that value.
        setButtonElevations();
        setupAdvert();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registration lasts from attach to detach, and only during that span do the @Subscribe
        // methods timeChanged and soundSelectionChanged receive posts.
        OttoManager.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        OttoManager.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        // adView can already be null here, because setupAdvert clears it for non-free packages.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag mirrors the panel's VISIBLE state at save time. It is read back in
        // onCreateView.
        outState.putBoolean("timerShown", isTimerLayoutVisible());
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Lullabies reset the sub-type to 0 and hide the sound-selection card, whereas white
            // noise and nature sounds show it for choosing a sub-sound.
            case R.id.lullabies:
                SleepySession.getInstance(getActivity()).setType(AppConstants.SOUND_TYPE_LULLABIES);
                SleepySession.getInstance(getActivity()).setSubType(0);
                soundSelectionCard.setVisibility(View.GONE);
                animateTimerViewIn(R.color.lullabies, v, getString(R.string.lullabies));
                break;
            case R.id.whitenoise:
                SleepySession.getInstance(getActivity()).setType(AppConstants.SOUND_TYPE_WHITE_NOISE);
                SleepySession.getInstance(getActivity()).setSubType(0);
                soundSelectionCard.setVisibility(View.VISIBLE);
                animateTimerViewIn(R.color.whiteNoise, v, getString(R.string.whitenoise));
                break;
            case R.id.natureSounds:
                SleepySession.getInstance(getActivity()).setType(AppConstants.SOUND_TYPE_NATURE_SOUNDS);
                SleepySession.getInstance(getActivity()).setSubType(0);
                soundSelectionCard.setVisibility(View.VISIBLE);
                animateTimerViewIn(R.color.natureSounds, v, getString(R.string.naturesounds));
                break;
            // Own music does not set the session type here. It only hides the card and posts an
            // event for another subscriber to handle.
            case R.id.ownMusic:
                soundSelectionCard.setVisibility(View.GONE);
                OttoManager.getInstance().post(new OwnMusicPressedEvent());
                break;
            case R.id.quickStartCard:
                OttoManager.getInstance().post(new StartQuickStartEvent());
                break;
            case R.id.facebook:
                OttoManager.getInstance().post(new StartFacebookEvent());
                break;
            case R.id.soundSelectionCard:
                SoundSelectionDialog ssd = SoundSelectionDialog.newInstance(SleepySession.getInstance(getActivity()).getType());
                ssd.show(getActivity().getSupportFragmentManager(), "dialog");
                break;
            // Start returns the toolbar and status bar to the app's blue and title, and leaves the
            // rest to subscribers of StartAnimationEvent.
            case R.id.startButton:
                OttoManager.getInstance().post(new StartAnimationEvent());
                OttoManager.getInstance().post(new ChangeToolbarColorEvent(getResources().getColor(R.color.sleepy_sounds_blue), getResources().getString(R.string.app_name)));
                setStatusBarColor(R.color.sleepy_sounds_blue);
                break;
            // The dialog opens with the session's current minutes. The chosen value comes back
            // through timeChanged.
            case R.id.minutes:
                final int mins = SleepySession.getInstance(getActivity()).getMinutes();
                final TimeSelectionDialog tsd = TimeSelectionDialog.newInstance(mins);
                tsd.show(getActivity().getSupportFragmentManager(), "dialog");
                break;
        }
    }

    /**
     * This updates both the label and the session, so the next panel opening shows the new value.
     */
    @Subscribe
    public void timeChanged(TimeChangedEvent tce) {
        minutes.setText(hoursAndMinutes(tce.minutes));
        SleepySession.getInstance(getActivity()).setMinutes(tce.minutes);
    }

    /**
     * Splits a minute count into whole hours and the remainder. For example, 135 gives hrs 2 and
     * mins 15, shown as "2h 15m", and 5 gives "0h 05m".
     */
    private String hoursAndMinutes(int minutes) {
        int hrs = minutes / 60;
        int mins = minutes - (hrs * 60);
        return String.format("%dh %02dm", hrs, mins);
    }

    /**
     * For any package other than the free one, the ad view is hidden and the field nulled, so
     * getAd and onDestroy both skip it.
     */
    protected void setupAdvert() {
        if (AppConstants.FREE_PACKAGE_NAME.equals(packageName)) {
            getAd();
        } else {
            if (adView != null) {
                adView.setVisibility(View.GONE);
                adView = null;
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        try {
            getActivity().getMenuInflater().inflate(R.menu.mainmenu, menu);

            // While the timer panel shows, settings is hidden. Each show and hide of the panel
            // calls supportInvalidateOptionsMenu so that this runs again.
            if (isTimerLayoutVisible()) {
                menu.findItem(R.id.settings).setVisible(false);
            } else {
                menu.findItem(R.id.settings).setVisible(true);
            }

        } catch (NullPointerException e) {
            Log.d("MainMenuFragment", "null caught creating menu");
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d("MainMenuFragment", "OnActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Prepares the panel's colours, text, minutes and switch from the session, then makes it
     * visible. The type must already be set in SleepySession by the caller. A null v puts the
     * reveal origin at (0, 0).
     */
    public void animateTimerViewIn(int colorId, View v, String title)
    {
        float x = 0;
        float y = 0;

        if (v != null) {
            int[] layCoords = {0, 0};
            v.getLocationInWindow(layCoords);
            // The origin is the horizontal centre of v's top edge in window coordinates. For
            // example, a view at (100, 400) with width 200 gives x = 200 and y = 400.
            x = layCoords[0] + v.getWidth() / 2;
            y = layCoords[1];
        }

        // Recorded so hideTimerView can collapse toward the same point.
        addLastCoordinates((int) x, (int) y);
        // Called before the panel becomes visible, so the menu rebuild follows whatever visibility
        // the panel has when the activity next rebuilds it.
        getActivity().supportInvalidateOptionsMenu();
        timerToolbarBackground.setBackgroundColor(getResources().getColor(colorId));
        setStatusBarColor(colorId);
        OttoManager.getInstance().post(new ChangeToolbarColorEvent(getResources().getColor(colorId), title));
        timerLayout.setBackgroundColor(getResources().getColor(colorId));

        // Setup initial sound selection text
        if (SleepySession.getInstance(getActivity()).getType() == AppConstants.SOUND_TYPE_WHITE_NOISE) {
            // Sub-type 0 was set by onClick, so the label starts at the first entry of the
            // matching array. Lullabies leave the label untouched.
            soundSelectionText.setText(AppConstants.whiteNoiseValues[0]);
        } else if (SleepySession.getInstance(getActivity()).getType() == AppConstants.SOUND_TYPE_NATURE_SOUNDS) {
            soundSelectionText.setText(AppConstants.natureSoundsValues[0]);
        }

        // When the preferences hold no session-minutes key, the session gets a default of 10
        // minutes, shown as "0h 10m".
        if (!SPHelper.getSp(getActivity()).contains(AppConstants.SP_SESSION_MINS)) {
            SleepySession.getInstance(getActivity()).setMinutes(10);
        }

        minutes.setText(hoursAndMinutes(SleepySession.getInstance(getActivity()).getMinutes()));

        // This greys the minutes label when the session is indefinite, before the replacement
        // switch below is built.
        handleIndefiniteCheck(SleepySession.getInstance(getActivity()).isIndefinite());

        // Remove the switch, create a new themed one and add it again, then invalidate the layout
        ViewGroup.LayoutParams params = indefiniteSwitch.getLayoutParams();
        // The new switch is built from a context themed with yellowSwitch, which is how it gets
        // that styling.
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.yellowSwitch);
        timerInnerLayout.removeView(indefiniteSwitch);
        // The field is reassigned, so later code and listeners refer to this new instance. The old
        // params and id are copied across so the RelativeLayout keeps positioning it the same way.
        indefiniteSwitch = new SwitchCompat(context);
        indefiniteSwitch.setLayoutParams(params);
        indefiniteSwitch.setId(R.id.indefiniteSwitch);
        timerInnerLayout.addView(indefiniteSwitch);
        timerInnerLayout.invalidate();
        // The listener is attached before setChecked, so the initial check may call
        // onCheckedChanged, which writes the same value back to the session.
        indefiniteSwitch.setOnCheckedChangeListener(this);
        indefiniteSwitch.setChecked(SleepySession.getInstance(getActivity()).isIndefinite());

        if (UtilityMethods.isLollipopOrHigher()) {
            // The larger side of the panel is used as the final radius of the reveal.
            int finalRadius = Math.max(timerLayout.getWidth(), timerLayout.getHeight());
            Animator anim = ViewAnimationUtils.createCircularReveal(timerLayout, (int) x, (int) y, 0, finalRadius);
            timerLayout.setVisibility(View.VISIBLE);
            anim.start();
        } else if (UtilityMethods.isIceCreamSandwichOrHigher()) {
            // On this path, alpha starts at 0 because an earlier hide left it at 0. Clearing the
            // listener stops hideTimerView's end handler from firing on this fade.
            ViewHelper.setAlpha(timerLayout, 0f);
            timerLayout.setVisibility(View.VISIBLE);
            ViewPropertyAnimator.animate(timerLayout).setListener(null);
            ViewPropertyAnimator.animate(timerLayout).alpha(1f)
                    .setDuration(300)
                    .setInterpolator(new AccelerateInterpolator()).start();
        } else {
            timerLayout.setVisibility(View.VISIBLE);
        }

        timerLayout.setClickable(true);
    }

    /**
     * Collapses the panel back toward its reveal origin, or fades it out before Lollipop. Hiding,
     * disabling clicks and rebuilding the menu happen only when the animation ends, so
     * isTimerLayoutVisible stays true until then.
     */
    public void hideTimerView() {

        if (UtilityMethods.isLollipopOrHigher()) {
            int finalRadius = Math.max(timerLayout.getWidth(), timerLayout.getHeight());

            // An x of 0 means no origin was recorded. This happens after a restore, which bypasses
            // animateTimerViewIn. The origin is then taken from the image of the session's current
            // type. Any other type leaves the point at (0, 0).
            if (getLastX() == 0) {
                View v = null;
                switch (SleepySession.getInstance(getActivity()).getType()) {
                    case AppConstants.SOUND_TYPE_LULLABIES:
                        v = lullabiesImage;
                        break;
                    case AppConstants.SOUND_TYPE_WHITE_NOISE:
                        v = whitenoiseImage;
                        break;
                    case AppConstants.SOUND_TYPE_NATURE_SOUNDS:
                        v = natureSoundsImage;
                        break;
                    case AppConstants.SOUND_TYPE_OWN_MUSIC:
                        v = ownMusicImage;
                        break;
                }

                if (v != null) {
                    int[] coords = {0,0};
                    v.getLocationInWindow(coords);
                    addLastCoordinates(coords[0] + (v.getWidth()/2), coords[1]);
                }
            }

            // The radii run from finalRadius to 0, the reverse of animateTimerViewIn.
            Animator anim = ViewAnimationUtils.createCircularReveal(timerLayout, getLastX(), getLastY(), finalRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    timerLayout.setVisibility(View.INVISIBLE);
                    timerLayout.setClickable(false);
                    // The activity is checked because the fragment may be detached by the time the
                    // animation ends.
                    FragmentActivity fa = getActivity();
                    if (fa != null) {
                        fa.supportInvalidateOptionsMenu();
                    }
                }
            });
            anim.start();
        } else if (UtilityMethods.isIceCreamSandwichOrHigher()) {
            // Any earlier listener is cleared before the new one is attached to the shared
            // animator for timerLayout.
            ViewPropertyAnimator.animate(timerLayout).setListener(null);
            ViewPropertyAnimator.animate(timerLayout).alpha(0f)
                    .setDuration(300)
                    .setListener(new AnimatorListener() {
                        @Override
                        public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                            timerLayout.setVisibility(View.INVISIBLE);
                            timerLayout.setClickable(false);
                            FragmentActivity fa = getActivity();
                            if (fa != null) {
                                fa.supportInvalidateOptionsMenu();
                            }
                        }

                        @Override
                        public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

                        }
                    });
        } else {
            timerLayout.setVisibility(View.INVISIBLE);
            timerLayout.setClickable(false);
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Returns false when timerLayout is null, for example after the injector's reset. This keeps
     * onSaveInstanceState and onCreateOptionsMenu working without views.
     */
    public boolean isTimerLayoutVisible() {
        if (timerLayout != null) {
            return (timerLayout.getVisibility() == View.VISIBLE);
        } else {
            return false;
        }
    }

    /**
     * Takes a colour resource id, not a colour value. The status bar gets a darkened shade of that
     * colour, and only on Lollipop or higher.
     */
    private void setStatusBarColor(int newColor) {
        if (UtilityMethods.isLollipopOrHigher()) {
            getActivity().getWindow().setStatusBarColor(MainActivity.darkenColor(getResources().getColor(newColor)));
        }
    }

    /**
     * The map is cleared and refilled so it always holds exactly the latest pair.
     */
    private void addLastCoordinates(int x, int y) {
        if (returnXY == null) {
            returnXY = new HashMap<String, Integer>();
        }

        returnXY.clear();
        returnXY.put("x", x);
        returnXY.put("y", y);
    }

    /**
     * Returns 0 when no origin was ever recorded, which hideTimerView treats as "unknown".
     */
    private int getLastX() {
        return returnXY != null ? returnXY.get("x"): 0;
    }

    private int getLastY() {
        return returnXY != null ? returnXY.get("y"): 0;
    }

    /**
     * This applies on Lollipop or higher only. The four round category images share one oval
     * outline so their shadows follow the circle.
     */
    private void setButtonElevations() {
        if (UtilityMethods.isLollipopOrHigher()) {
            ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The diameter is the intrinsic width of the own_music_complete drawable, so
                    // all four outlines share that size.
                    int diameter = getResources().getDrawable(R.drawable.own_music_complete).getIntrinsicWidth();
                    outline.setOval(0, 0, diameter, diameter);
                }
            };

            lullabiesImage.setOutlineProvider(outlineProvider);
            lullabiesImage.setElevation(3.0f);
            whitenoiseImage.setOutlineProvider(outlineProvider);
            whitenoiseImage.setElevation(3.0f);
            natureSoundsImage.setOutlineProvider(outlineProvider);
            natureSoundsImage.setElevation(3.0f);
            ownMusicImage.setOutlineProvider(outlineProvider);
            ownMusicImage.setElevation(3.0f);

            // Each view gets its own loaded StateListAnimator, because one instance cannot drive
            // several views.
            StateListAnimator lullaby_animator = AnimatorInflater.loadStateListAnimator(getActivity(), R.anim.button_elevation);
            StateListAnimator whitenoise_animator = AnimatorInflater.loadStateListAnimator(getActivity(), R.anim.button_elevation);
            StateListAnimator nature_animator = AnimatorInflater.loadStateListAnimator(getActivity(), R.anim.button_elevation);
            StateListAnimator ownmusic_animator = AnimatorInflater.loadStateListAnimator(getActivity(), R.anim.button_elevation);
            lullabiesImage.setStateListAnimator(lullaby_animator);
            whitenoiseImage.setStateListAnimator(whitenoise_animator);
            natureSoundsImage.setStateListAnimator(nature_animator);
            ownMusicImage.setStateListAnimator(ownmusic_animator);

            StateListAnimator quick_animator = AnimatorInflater.loadStateListAnimator(getActivity(), R.anim.quick_start_elevation);
            quickStartCard.setStateListAnimator(quick_animator);
        }
    }

    /**
     * Stores the selected index as the session's sub-type and shows the matching label. Any type
     * other than white noise reads from the nature-sounds array.
     */
    @Subscribe
    public void soundSelectionChanged(SoundSelectionChangedEvent ssce) {
        SleepySession.getInstance(getActivity()).setSubType(ssce.selection);

        if (SleepySession.getInstance(getActivity()).getType() == AppConstants.SOUND_TYPE_WHITE_NOISE) {
            soundSelectionText.setText(AppConstants.whiteNoiseValues[ssce.selection]);
        } else {
            soundSelectionText.setText(AppConstants.natureSoundsValues[ssce.selection]);
        }
    }

    /**
     * When the session is indefinite, the minutes label is disabled and drawn at 40% opacity, so
     * no time dialog can be opened from it.
     */
    private void handleIndefiniteCheck(boolean isIndefinite) {
        if (isIndefinite) {
            minutes.setEnabled(false);
            ViewHelper.setAlpha(minutes, 0.4f);
        } else {
            minutes.setEnabled(true);
            ViewHelper.setAlpha(minutes, 1.0f);
        }
    }

    /**
     * Persists the switch state to the session and updates the minutes label to match.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SleepySession.getInstance(getActivity()).setIndefinite(isChecked);
        handleIndefiniteCheck(isChecked);
    }

    /**
     * Rebuilds the open panel after recreation without animation. It also sets the action bar's up
     * arrow and title directly, instead of posting ChangeToolbarColorEvent as animateTimerViewIn
     * does.
     */
    private void resetTimerViewFromSleepySession() {
        String title = "";
        int color = 0;

        // Maps the session type to its colour resource and title. Own music has its own entry
        // here, unlike in onClick.
        switch (SleepySession.getInstance(getActivity()).getType()) {
            case AppConstants.SOUND_TYPE_LULLABIES:
                color = R.color.lullabies;
                title = getString(R.string.lullabies);
                break;
            case AppConstants.SOUND_TYPE_WHITE_NOISE:
                color = R.color.whiteNoise;
                title = getString(R.string.whitenoise);
                break;
            case AppConstants.SOUND_TYPE_NATURE_SOUNDS:
                color = R.color.natureSounds;
                title = getString(R.string.naturesounds);
                break;
            case AppConstants.SOUND_TYPE_OWN_MUSIC:
                color = R.color.ownMusic;
                title = getString(R.string.ownmusic);
                break;
        }

        // Set colors for toolbar and status bar (if needed)
        timerLayout.setBackgroundColor(getResources().getColor(color));
        // The colour value 0 here is a resource id for setStatusBarColor, just as in
        // animateTimerViewIn.
        timerToolbarBackground.setBackgroundColor(getResources().getColor(color));
        setStatusBarColor(color);

        // The panel's contents follow the session as onClick and animateTimerViewIn set them.
        SleepySession session = SleepySession.getInstance(getActivity());
        minutes.setText(hoursAndMinutes(session.getMinutes()));
        handleIndefiniteCheck(session.isIndefinite());
        soundSelectionCard.setVisibility(session.getType() == AppConstants.SOUND_TYPE_WHITE_NOISE || session.getType() == AppConstants.SOUND_TYPE_NATURE_SOUNDS ? View.VISIBLE : View.GONE);
        if (session.getType() == AppConstants.SOUND_TYPE_WHITE_NOISE) {
            soundSelectionText.setText(AppConstants.whiteNoiseValues[session.getSubType()]);
        } else if (session.getType() == AppConstants.SOUND_TYPE_NATURE_SOUNDS) {
            soundSelectionText.setText(AppConstants.natureSoundsValues[session.getSubType()]);
        }

        // Shown at once, with no reveal and no returnXY update. hideTimerView therefore falls back
        // to the type's image as its collapse origin.
        timerLayout.setVisibility(View.VISIBLE);
        getActivity().supportInvalidateOptionsMenu();

        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(title);
    }

    /**
     * Returns the injected view, which is null before injection and after reset.
     */
    public ImageView getOwnMusicImage() {
        return ownMusicImage;
    }

    /**
     * The first call in the process always requests an ad. Later calls request again only when
     * more than AppConstants.ONE_MINUTE milliseconds have passed since the stored time.
     */
    private void getAd() {
        // If last ad requested is not -1, check within the last minute (60000ms)
        // Otherwise, get an ad
        if (lastAdRequested == -1) {
            lastAdRequested = System.currentTimeMillis();
            if (adView != null) {
                Log.d("AmazonAd", "Requesting Advert");
                adView.loadAd();
            }
        } else {
            // For example, if AppConstants.ONE_MINUTE is 60000 and the last request was at 1000
            // ms, a call at 50000 ms is skipped and one at 62000 ms loads a new ad and stores
            // 62000.
            long timeSince = System.currentTimeMillis() - lastAdRequested;
            if (timeSince > AppConstants.ONE_MINUTE) {
                lastAdRequested = System.currentTimeMillis();
                if (adView != null) {
                    Log.d("AmazonAd", "Requesting Advert");
                    adView.loadAd();
                }
            }
        }
    }

}

/*
 * Runs the full-screen sleep screen: a background that fades through five saved colours, an
 * optional star layer, and a countdown that ends playback when it reaches zero. onStart builds the
 * gradient, ad state, colour animator and stars. onResume reads the stored alarm time into
 * secondsRemaining, saves the session as quick-start preferences and starts a once-a-second timer.
 * onPause and onStop take the timer, stars and animator down again. The countdown's end and the
 * Otto back-press handler both stop PlayerService and pop the whole back stack, while ad loading
 * goes through static fields that every instance shares.
 */
package com.sydafen.sleepybaby.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.amazon.device.ads.AdLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.sydafen.sleepybaby.animation.StarView;
import com.sydafen.sleepybaby.events.BackPressedEvent;
import com.sydafen.sleepybaby.events.OttoManager;
import com.sydafen.sleepybaby.services.PlayerService;
import com.sydafen.sleepybaby.utils.AlarmHelper;
import com.sydafen.sleepybaby.utils.Analytics;
import com.sydafen.sleepybaby.utils.AppConstants;
import com.sydafen.sleepybaby.utils.SPHelper;
import com.sydafen.sleepybaby.utils.SleepySession;
import com.sydafen.sleepybabylite.R;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class AnimationFragment extends Fragment {
    private static final String TAG = "AnimationFragment";
    @InjectView(R.id.rootLayout) RelativeLayout layout;
    @InjectView(R.id.gradientLayout) RelativeLayout gradientLayout;
    @InjectView(R.id.minutes) TextView txtMinutes;
    @InjectView(R.id.adView) AdLayout adView;
    @InjectView(R.id.starImageView) ImageView starImage;

    /**
     * Static, so the time of the last ad load survives fragment re-creation and is shared by every
     * instance; -1 means no ad has been requested yet, which makes the next tick load one at once.
     */
    static long lastAdRequest = -1;
    /**
     * Static flag that setupAdvert sets on each start; it stays true only for the free package.
     */
    static boolean adsEnabled = true;
    AudioManager audioManager;
    Timer timer;
    /**
     * Seconds left on the countdown, set by setupAlarm in onResume and decremented by the timer on
     * the UI thread.
     */
    int secondsRemaining = 0;
    /**
     * Created by startAnimation on each onStart and cancelled in onStop.
     */
    ValueAnimator colorAnim;
    /**
     * Null while stars are off, so onPause and onResume pause or resume it only when it exists.
     */
    StarView starView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.animation_fragment, container, false);
        ButterKnife.inject(this, v);
        return v;
    }
    
    @Override
    public void onStart() {
        super.onStart();

        // setupAdvert runs before the star block, so an ad view it hides is already null and is
        // not brought to the front below.
        setupGradient();
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        setupAdvert();
        startAnimation();
        // The hardware volume keys then adjust the music stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Stars count as on when the preference has never been written.
        if (SPHelper.getSp(getActivity()).getBoolean(AppConstants.SP_STARS_ENABLED, true)) {
            starImage.setImageResource(R.drawable.ic_action_star_10);
            // A start after a stop replaces the StarView that the last start added.
            layout.removeView(starView);
            starView = new StarView(getActivity());
            layout.addView(starView);
            // addView puts the new StarView on top, so the countdown text and the ad are raised
            // above it again.
            txtMinutes.bringToFront();
            if (adView != null) {
                adView.bringToFront();
            }
        } else {
            starImage.setImageResource(R.drawable.ic_action_star_0);
        }

        // Each tap flips the stored preference and adds or removes the star layer to match, so the
        // choice also holds at the next onStart.
        starImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SPHelper.getSp(getActivity()).getBoolean(AppConstants.SP_STARS_ENABLED, true)) {
                    SharedPreferences.Editor edit = SPHelper.getSp(getActivity()).edit();
                    edit.putBoolean(AppConstants.SP_STARS_ENABLED, false);
                    edit.commit();
                    starImage.setImageResource(R.drawable.ic_action_star_0);
                    layout.removeView(starView);
                    // Nulling starView stops onPause and onResume from touching a view that is no
                    // longer shown.
                    starView = null;
                } else {
                    SharedPreferences.Editor edit = SPHelper.getSp(getActivity()).edit();
                    edit.putBoolean(AppConstants.SP_STARS_ENABLED, true);
                    edit.commit();
                    starImage.setImageResource(R.drawable.ic_action_star_10);
                    starView = new StarView(getActivity());
                    layout.addView(starView);
                    txtMinutes.bringToFront();
                    if (adView != null) {
                        adView.bringToFront();
                    }
                }
            }
        });

        Analytics.sendScreen(getActivity(), Analytics.ACTIVITY_ANIMATION);
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        // Registering on attach and unregistering on detach lets backPressed receive Otto events
        // the whole time the fragment is attached, not only while it is visible.
        OttoManager.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        OttoManager.getInstance().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart builds a new colour animator, so this one ends here.
        colorAnim.cancel();
    }

    @Override
    public void onPause() {
        // Leaves immersive mode, stops the countdown so no ticks post while paused, pauses the
        // stars and drops the system-UI listener; onResume rebuilds all of these.
        disableImmersive();
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer.purge();
            // Nulling the timer lets onResume create a fresh Timer, since a cancelled one cannot
            // be scheduled again.
            timer = null;
        }
        if (starView != null) {
            starView.pause();
        }
        clearSystemUIOnChangeListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When this check passes, the session is refilled from the quick-start preferences that
        // getAndSetVariables writes, with zero or false as defaults.
        if (SleepySession.getInstance(getActivity()) == null && SPHelper.getSp(getActivity()) == null) {
            SleepySession.getInstance(getActivity()).setCurrentTrack(0);
            SleepySession.getInstance(getActivity()).setType(
                    SPHelper.getSp(getActivity()).getInt(AppConstants.SP_QUICK_START_TYPE, 0));
            SleepySession.getInstance(getActivity()).setSubType(
                    SPHelper.getSp(getActivity()).getInt(AppConstants.SP_QUICK_START_SUB_TYPE, 0));
            SleepySession.getInstance(getActivity()).setIndefinite(
                    SPHelper.getSp(getActivity()).getBoolean(AppConstants.SP_QUICK_START_INDEFINITE, false));
            SleepySession.getInstance(getActivity()).setMinutes(
                    SPHelper.getSp(getActivity()).getInt(AppConstants.SP_QUICK_START_MINUTES, 0));

            // Retrieve ArrayList<string> from String
            if (SleepySession.getInstance(getActivity()).getType() == AppConstants.SOUND_TYPE_OWN_MUSIC) {
                // Own-music tracks are stored as a JSON array of strings and parsed back into a
                // list with Gson; a missing key gives null here.
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<String>>() {
                }.getType();
                ArrayList<String> ownTracks = gson.fromJson(
                        SPHelper.getSp(getActivity()).getString(AppConstants.SP_SESSION_OWN_TRACKS, null), type);
                SleepySession.getInstance(getActivity()).setOwnTracks(ownTracks);
            }
        }

        // setupAlarm must fill secondsRemaining before startTimer, whose first tick runs
        // immediately and reads it.
        enableImmersive();
        setupAlarm();
        getAndSetVariables();
        startTimer();

        if (starView != null) {
            starView.resume();
        }

        // An indefinite session hides the countdown text; the timer still counts down from
        // AppConstants.INDEFINITE_SECONDS.
        if (SleepySession.getInstance(getActivity()).isIndefinite()) {
            txtMinutes.setVisibility(View.INVISIBLE);
        }

        setSystemUIChangeListener();
    }


    @SuppressWarnings("deprecation")
    private void setupGradient() {
        //Setup the gradient for background look
        //Get screen size
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = 0;
        // Display.getSize exists only from API 13; older releases use the deprecated getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }

        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[] {Color.parseColor("#00000000"), Color.parseColor("#000000")});
        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gd.setGradientRadius(width - 10);
        gd.setGradientCenter(0.5f, 0.5f);

        //Backwards compatability
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // setBackground exists only from API 16, so older releases use the deprecated
            // setBackgroundDrawable.
            gradientLayout.setBackgroundDrawable(gd);
        } else {
            gradientLayout.setBackground(gd);
        }
    }

    /**
     * Ads are on only when the running package name equals AppConstants.FREE_PACKAGE_NAME;
     * otherwise the ad view is hidden and nulled, which turns the later bringToFront and getAd
     * calls into no-ops.
     */
    private void setupAdvert() {
        //Enable ads only for the lite package
        String packageName = "com.sydafen.sleepybaby";
        try {
            packageName = getActivity().getApplicationContext().getPackageName();
        } catch (NullPointerException e) {
        }
        if (AppConstants.FREE_PACKAGE_NAME.equals(packageName)) {
            adsEnabled = true;
        } else {
            adsEnabled = false;
            if (adView != null) {
                adView.setVisibility(View.GONE);
                adView = null;
            }
        }
    }

    /**
     * Saves the current session as quick-start preferences, which the restore block in onResume
     * reads back, then reports the sound type and minutes to analytics; a type outside the four
     * cases sends an empty label.
     */
    public void getAndSetVariables() {
        SharedPreferences.Editor edit = SPHelper.getSp(getActivity()).edit();
        edit.putBoolean(AppConstants.SP_QUICK_START_ENABLED, true);
        edit.putInt(AppConstants.SP_QUICK_START_TYPE, SleepySession.getInstance(getActivity()).getType());
        edit.putInt(AppConstants.SP_QUICK_START_MINUTES, SleepySession.getInstance(getActivity()).getMinutes());
        edit.putBoolean(AppConstants.SP_QUICK_START_INDEFINITE, SleepySession.getInstance(getActivity()).isIndefinite());
        edit.putInt(AppConstants.SP_QUICK_START_SUB_TYPE, SleepySession.getInstance(getActivity()).getSubType());
        edit.commit();

        //Send event to analytics
        String soundType = "";
        switch (SleepySession.getInstance(getActivity()).getType()) {
            case AppConstants.SOUND_TYPE_LULLABIES:
                soundType = "Lullabies";
                break;
            case AppConstants.SOUND_TYPE_NATURE_SOUNDS:
                soundType = "Nature Sounds";
                break;
            case AppConstants.SOUND_TYPE_OWN_MUSIC:
                soundType = "Own Music";
                break;
            case AppConstants.SOUND_TYPE_WHITE_NOISE:
                soundType = "White Noise";
                break;
        }
        Analytics.sendEvent(getActivity(), Analytics.ACTIVITY_ANIMATION, soundType,
                Integer.toString(SleepySession.getInstance(getActivity()).getMinutes()));
    }

    /**
     * Sets secondsRemaining from the session, minutes times 60 (30 minutes gives 1800) or
     * INDEFINITE_SECONDS, then checks the stored alarm time in milliseconds. With no stored alarm,
     * or one already past, AlarmHelper sets a new alarm for that many seconds. A future alarm
     * instead replaces secondsRemaining with the real time left, so a resumed screen keeps
     * counting toward the same end point.
     */
    public void setupAlarm() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Check an alarm is set in the shared preferences.. if not create it with set minutes
        if (!SleepySession.getInstance(getActivity()).isIndefinite()) {
            // Not indefinite
            secondsRemaining = SleepySession.getInstance(getActivity()).getMinutes() * 60;
        } else {
            // Indefinite
            secondsRemaining = AppConstants.INDEFINITE_SECONDS;
        }

        if (sp.getLong(AppConstants.SP_ALARM, -1) == -1) {
            //No alarm set, create new alarm
            Log.d(TAG, "No Alarm, creating new");
            AlarmHelper.getInstance(getActivity()).setAlarm(secondsRemaining);

        } else if (sp.getLong(AppConstants.SP_ALARM, -1) != -1) {
            //There is an alarm set, is it before now?
            Calendar c = Calendar.getInstance();
            if (sp.getLong(AppConstants.SP_ALARM, -1) < c.getTimeInMillis()) {
                //The alarm goes off before the time now, so create a new one as this Alarm has gone.
                Log.d(TAG, "Alarm is old, creating new");
                AlarmHelper.getInstance(getActivity()).setAlarm(secondsRemaining);
            } else {
                //Normal playing music, reset seconds remaining
                secondsRemaining = (int) (sp.getLong(AppConstants.SP_ALARM, -1) - c.getTimeInMillis()) / 1000;
                Log.d(TAG, "Setting seconds remaining to " + secondsRemaining);
            }
        }
    }

    /**
     * Ticks once a second on a background Timer thread and posts each tick to the UI thread,
     * because the views may only be changed there. The first tick runs at once, so a 1800-second
     * countdown shows 00:29:59 straight away.
     */
    private void startTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // getActivity is null once the fragment is detached, and ticks arriving then are
                // dropped.
                if (activity != null) {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                secondsRemaining--;
                                Log.d("TAG", "Timer fired: Sec: " + secondsRemaining);
                                // Zero is still displayed; the tick that takes the count to -1
                                // ends the session.
                                if (secondsRemaining >= 0) {
                                    // Timer should still be running, display time counting down
                                    txtMinutes.setText(hhmmssFromSeconds(secondsRemaining));
                                    // Every displayed second also checks whether an ad may be
                                    // requested.
                                    checkAndRequestAd();
                                } else {
                                    //Timer completed
                                    //Stop the service and remove this fragment
                                    getActivity().stopService(
                                            new Intent(getActivity(), PlayerService.class));
                                    getActivity().getSupportFragmentManager()
                                            .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    // Cancelling from inside the task stops further ticks, and the
                                    // null timer makes a later onPause skip it.
                                    timer.cancel();
                                    timer.purge();
                                    timer = null;
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * Formats seconds as zero-padded hours, minutes and seconds, e.g. 3725 gives 01:02:05; hours
     * do not wrap, so 90000 gives 25:00:00.
     */
    final String hhmmssFromSeconds(final int seconds) {
        long hours = seconds / 3600;
        long remainder = seconds % 3600;
        long minutes = remainder / 60;
        long secs = remainder % 60;
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":"
                + String.format("%02d", secs);
    }

    /**
     * One pass through the five stored colours lasts the colour-change setting times 5 seconds,
     * e.g. the default 3 gives 15000 ms. INFINITE repeats in REVERSE mode play the colours back
     * and forth until onStop cancels them. ArgbEvaluator blends each colour channel separately,
     * which plain interpolation of the packed ints would not.
     */
    public void startAnimation() {
        //Setup custom animation and start background
        int delay = SPHelper.getSp(getActivity()).getInt(AppConstants.SP_COLOR_CHANGE_SECONDS, 3) * 5 * 1000;
        colorAnim = ObjectAnimator.ofInt(layout, "backgroundColor",
                SPHelper.getSp(getActivity()).getInt(AppConstants.SP_COLOR1, 0xFFFF0000),
                SPHelper.getSp(getActivity()).getInt(AppConstants.SP_COLOR2, 0xFFFFFF00),
                SPHelper.getSp(getActivity()).getInt(AppConstants.SP_COLOR3, 0xFF5CB3FF),
                SPHelper.getSp(getActivity()).getInt(AppConstants.SP_COLOR4, 0xFF00FF33),
                SPHelper.getSp(getActivity()).getInt(AppConstants.SP_COLOR5, 0xFF82618F));

        colorAnim.setDuration(delay);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.start();
    }

    @Subscribe
    public void backPressed(BackPressedEvent event) {
        Log.d(TAG, "BackPressed");
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        AlarmHelper.getInstance(getActivity()).removeAlarms();
        AlarmHelper.getInstance(getActivity()).removeAlarmFromSharedPrefs();

        Log.d(TAG, "BackPressed-Stopping Service");
        getActivity().stopService(new Intent(getActivity(), PlayerService.class));
        // Any exception from the back stack pop is logged and ignored.
        try {
            getActivity().getSupportFragmentManager()
                    .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            Log.d("BackPressed", "Catching possible backstack issue");
        }
    }

    /**
     * Hides the action bar, then on KitKat and later flips the hide-navigation, fullscreen and
     * immersive-sticky flags of the decor view. It does so only while immersive-sticky is not set,
     * so a repeated call does not toggle them back off.
     */
    private void enableImmersive() {
        Log.d("Immersive", "Enabled");
        try {
            ((ActionBarActivity) getActivity()).getSupportActionBar().hide();
        } catch (NullPointerException e) {
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            if (!((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                    == uiOptions)) {
                Log.i(TAG, "Turning immersive mode mode on. ");
                int newUiOptions = uiOptions;
                newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
                newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                getActivity().getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
            }
        }
    }

    /**
     * Mirror of enableImmersive: it flips the same three flags only while immersive-sticky is set,
     * so it undoes an earlier enable.
     */
    private void disableImmersive() {
        Log.d("Immersive", "Enabled");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            if ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                    == uiOptions) {
                Log.i(TAG, "Turning immersive mode mode off. ");
                int newUiOptions = uiOptions;
                newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
                newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                getActivity().getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setSystemUIChangeListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                                // Means we are visible
                                Log.d("SystemUI", "Visible");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            int newUiOptions =
                                                    getActivity().getWindow().getDecorView()
                                                            .getSystemUiVisibility();
                                            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                                            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
                                            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                                            getActivity().getWindow().getDecorView()
                                                    .setSystemUiVisibility(newUiOptions);
                                        } catch (Exception e) {
                                        }
                                    }
                                }, 5000);
                            } else {
                                Log.d("SystemUI", "Invisible");
                            }
                        }
                    });
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void clearSystemUIOnChangeListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }
    }

    /**
     * Called on every tick; it loads an ad at once on the first call, then at most one per
     * AppConstants.ONE_MINUTE milliseconds, measured from the static lastAdRequest.
     */
    final void checkAndRequestAd() {
        //60 second delay on ad checks
        if (adsEnabled) {
            if (lastAdRequest == -1) {
                lastAdRequest = System.currentTimeMillis();
                getAd();
            } else if ((System.currentTimeMillis() - lastAdRequest) > AppConstants.ONE_MINUTE) {
                lastAdRequest = System.currentTimeMillis();
                getAd();
            }
        }
    }

    private void getAd() {
        // adView is null when setupAdvert turned ads off or the layout had no ad view, and nothing
        // is loaded then.
        if (adView != null) {
            Log.d("AmazonAd", "Requesting Advert");
            adView.loadAd();
        }
    }

}

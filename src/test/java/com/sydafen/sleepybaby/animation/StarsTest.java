/*
 * Each test launches the app, opens the lullaby panel and presses Start, so it begins on the sleep
 * screen with a star layer in rootLayout; teardown closes the activity. The tests cover the star
 * toggle, StarView's frame timing and pausing, and that coming back to the screen leaves one star
 * layer.
 */
package com.sydafen.sleepybaby.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydafen.sleepybaby.TestApp;
import com.sydafen.sleepybaby.utils.AppConstants;
import com.sydafen.sleepybaby.utils.SPHelper;
import com.sydafen.sleepybabylite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The falling stars of the sleep screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StarsTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestApp.launch();
        TestApp.click(R.id.lullabies);
        TestApp.click(R.id.startButton);
    }

    @After
    public void tearDown() {
        TestApp.finish();
    }

    @Test
    public void starIconTogglesTheStars() {
        ImageView icon = (ImageView) activity.findViewById(R.id.starImageView);
        assertNotNull(starView());
        assertEquals(R.drawable.ic_action_star_10, shadowOf(icon.getDrawable()).getCreatedFromResId());

        icon.performClick();
        // Each preference read passes the opposite default, so a missing key fails the check
        // instead of passing it.
        assertFalse(SPHelper.getSp(activity).getBoolean(AppConstants.SP_STARS_ENABLED, true));
        assertEquals(R.drawable.ic_action_star_0, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // With the stars off, rootLayout holds no StarView, so the lookup returns null.
        assertNull(starView());

        icon.performClick();
        assertTrue(SPHelper.getSp(activity).getBoolean(AppConstants.SP_STARS_ENABLED, false));
        assertEquals(R.drawable.ic_action_star_10, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertNotNull(starView());
    }

    @Test
    public void starsFallFromFrameToFrameUntilPaused() {
        StarView stars = starView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(stars.getWidth(), stars.getHeight(), Bitmap.Config.ARGB_8888));
        // The first draw after launch or pause moves nothing: it only records the frame's uptime.
        stars.draw(canvas);
        Star flake = stars.flakes.get(0);
        float y = flake.y;
        // Idling the looper advances SystemClock.uptimeMillis by 500 ms, so the next draw moves
        // the flake by its speed times 0.5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        stars.draw(canvas);
        assertTrue(flake.y > y);

        // pause sets lastFrame to -1, so the draw after it counts 0 seconds and the flake stays
        // exactly where it was, hence a delta of 0.
        stars.pause();
        y = flake.y;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        stars.draw(canvas);
        assertEquals(y, flake.y, 0f);
    }

    @Test
    public void returningToTheSleepScreenKeepsOneLayerOfStars() {
        // Pausing, stopping, restarting and resuming the activity mimics leaving the app and
        // coming back; rootLayout must then still hold just one StarView.
        TestApp.controller().pause().stop().restart().resume();
        TestApp.idle();
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.rootLayout);
        int layers = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof StarView) {
                layers++;
            }
        }
        assertEquals(1, layers);
    }

    /**
     * Returns the first StarView child of rootLayout, or null while the stars are off.
     */
    private StarView starView() {
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.rootLayout);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof StarView) {
                return (StarView) root.getChildAt(i);
            }
        }
        return null;
    }
}

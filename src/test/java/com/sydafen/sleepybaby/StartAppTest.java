/*
 * Launches the app through TestApp, gathers the texts of the shown TextViews in the window, prints
 * them and writes a PNG of the window, then checks the menu's labels, the Facebook button, a
 * single ad request and the first analytics screen hit. The screenshot is written before any
 * assertion, so it exists even when one fails.
 */
package com.sydafen.sleepybaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.sydafen.sleepybaby.utils.Analytics;
import com.sydafen.sleepybabylite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a phone does, from the package's launch intent: prints the main screen's
 * visible texts and saves a screenshot of the window as target/main-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherOpensMainMenu() throws Exception {
        Activity activity = TestApp.launch();
        Context context = activity.getApplicationContext();

        View window = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectVisibleTexts(window, texts);
        System.out.println("Main screen texts: " + texts);
        saveScreenshot(window, new File("target/main-menu.png"));

        assertTrue(texts.contains(context.getString(R.string.app_name)));
        assertTrue(texts.contains(context.getString(R.string.lullabies)));
        assertTrue(texts.contains(context.getString(R.string.whitenoise)));
        assertTrue(texts.contains(context.getString(R.string.naturesounds)));
        assertTrue(texts.contains(context.getString(R.string.ownmusic)));
        assertTrue(texts.contains(context.getString(R.string.quickstart)));
        assertTrue(activity.findViewById(R.id.facebook).isShown());
        // Exactly one ad is asked for when the main screen first shows.
        assertEquals(1, ((AdLayout) activity.findViewById(R.id.adView)).getAdRequests());
        // MainActivity.onCreate sends the main-menu screen, so it is the tracker's first hit.
        assertEquals(Analytics.ACTIVITY_MAIN_MENU, GoogleAnalytics.getInstance(context)
                .newTracker(context.getString(R.string.analytics_id)).getHits().get(0).get("screenName"));
    }

    private static void collectVisibleTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so returning here skips a
        // hidden subtree as a whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out; the list keeps the depth-first order of the view tree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectVisibleTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void saveScreenshot(View window, File file) throws Exception {
        // The bitmap takes the laid-out decor view's size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(bitmap));
        // Creates the target directory when it is missing.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closing in finally releases the file even when compressing throws.
            out.close();
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}

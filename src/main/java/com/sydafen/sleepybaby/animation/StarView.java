package com.sydafen.sleepybaby.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.View;

import com.sydafen.sleepybabylite.R;

import java.util.ArrayList;

/**
 * Falling stars over the sleep screen. Each flake moves down by its speed and turns by its
 * rotationSpeed per second of real time, and is replaced by a new flake once it has left the
 * bottom.
 */
public class StarView extends View {

    private static final int FLAKE_COUNT = 12;

    final ArrayList<Star> flakes = new ArrayList<Star>();
    private final Bitmap flakeBase;
    private final Matrix matrix = new Matrix();
    /**
     * Uptime of the last frame; -1 while paused and after it, so that no frame then moves the
     * flakes.
     */
    private long lastFrame = -1;
    private boolean paused;

    public StarView(Context context) {
        super(context);
        flakeBase = BitmapFactory.decodeResource(getResources(), R.drawable.star);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        flakes.clear();
        for (int i = 0; i < FLAKE_COUNT; i++) {
            flakes.add(Star.createFlake(w, flakeBase));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        float seconds = lastFrame < 0 ? 0 : (now - lastFrame) / 1000f;
        lastFrame = paused ? -1 : now;

        for (int i = 0; i < flakes.size(); i++) {
            Star flake = flakes.get(i);
            flake.y += flake.speed * seconds;
            flake.rotation += flake.rotationSpeed * seconds;
            if (flake.y > getHeight()) {
                flake = Star.createFlake(getWidth(), flakeBase);
                flakes.set(i, flake);
            }
            matrix.setRotate(flake.rotation, flake.width / 2f, flake.height / 2f);
            matrix.postTranslate(flake.x, flake.y);
            canvas.drawBitmap(flake.bitmap, matrix, null);
        }

        if (!paused) {
            postInvalidateOnAnimation();
        }
    }

    public void pause() {
        paused = true;
        lastFrame = -1;
    }

    public void resume() {
        paused = false;
        invalidate();
    }
}

/*
 * Builds a falling, spinning sprite with random size, start position, fall speed and spin. A
 * static cache shares each scaled bitmap among sprites of the same width. The starting y is above
 * the top edge, so each sprite enters from out of view.
 */
package com.sydafen.sleepybaby.animation;

import android.graphics.Bitmap;

import java.util.HashMap;

public class Star {

    float x, y;
    int width, height;
    float speed;
    float rotation, rotationSpeed;

    Bitmap bitmap;
    static HashMap<Integer, Bitmap> bitmapMap = new HashMap<Integer, Bitmap>();

    static Star createFlake(float widthLimit, Bitmap flakeBase) {
        Star flake = new Star();
        // Width falls between 30 and 79, because the random value is below 1 before the cast
        // truncates.
        flake.width = (int) (30 + (Math.random() * 50));
        // Height keeps the base bitmap's aspect ratio: a 100x50 base at width 40 gives height 20.
        flake.height = (int) ((float) flakeBase.getHeight() / flakeBase.getWidth() * flake.width);
        flake.x = (float) (Math.random() * (widthLimit - flake.width));
        flake.y = 0 - (flake.height + (float) (Math.random() * flake.height));
        flake.speed = 50 + (float) (Math.random() * 150);
        flake.rotation = (float) (Math.random() * 180 - 90);
        flake.rotationSpeed = (float) (Math.random() * 90 - 45);

        // Scaled bitmaps are cached per width
        flake.bitmap = bitmapMap.get(flake.width);
        if (flake.bitmap == null) {
            flake.bitmap = Bitmap.createScaledBitmap(flakeBase, flake.width, flake.height, true);
            bitmapMap.put(flake.width, flake.bitmap);
        }

        return flake;
    }
}

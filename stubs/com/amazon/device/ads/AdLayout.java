package com.amazon.device.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner view, which is not served here (an ad service is not rebuilt):
 * a plain View that the layouts place. It shows no ad; it counts the ads it is asked for.
 */
public class AdLayout extends View {

    private int adRequests;

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean loadAd() {
        adRequests++;
        return true;
    }

    public int getAdRequests() {
        return adRequests;
    }

    public void destroy() {
    }
}

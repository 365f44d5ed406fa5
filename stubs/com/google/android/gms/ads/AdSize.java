package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's banner sizes: a banner's height, in dp, that spans the screen's
 * width.
 */
public class AdSize {
    /**
     * Fixed at 50 dp, where the real smart banner is 32, 50 or 90 dp depending on screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}

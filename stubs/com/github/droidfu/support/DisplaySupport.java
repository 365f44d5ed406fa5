package com.github.droidfu.support;

import android.content.Context;

/**
 * Stand-in for droid-fu's DisplaySupport: converts dip to pixels by the display's density.
 */
public class DisplaySupport {
    public static int dipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

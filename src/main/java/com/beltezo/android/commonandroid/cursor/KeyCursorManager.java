package com.beltezo.android.commonandroid.cursor;

import android.content.Context;

/**
 * Kept by a screen for the context it was made with.
 */
public class KeyCursorManager {
    /**
     * Subclasses read this context; it is null only if null was passed in.
     */
    protected Context ctx = null;

    public KeyCursorManager(Context ctx) {
        this.ctx = ctx;
    }
}

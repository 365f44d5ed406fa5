/*
 * Keeps the Context passed at construction for subclasses to use.
 */
package com.beltezo.android.commonandroid.file;

import android.content.Context;

public class BaseSupport {

    protected Context ctx = null;

    public BaseSupport(Context ctx) {
        this.ctx = ctx;
    }
}

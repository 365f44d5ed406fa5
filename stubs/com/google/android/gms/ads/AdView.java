package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad service's banner view: a plain, empty view that keeps what it is given,
 * measures as its banner size and loads nothing over the network.
 */
public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = adSize == null ? 0 : adSize.getHeightInPixels(getContext());
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}

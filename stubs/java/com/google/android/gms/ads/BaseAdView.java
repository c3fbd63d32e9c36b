// Stand-in for the Google Mobile Ads SDK (not served here); it serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner's base view: it stays empty, since no ad is served. */
public class BaseAdView extends FrameLayout {
    public BaseAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Loads an ad: none is served. */
    public void loadAd(AdRequest request) {
    }
}

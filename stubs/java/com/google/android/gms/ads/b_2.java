// Stand-in for the Google Mobile Ads SDK (not served here), under its shrunk name; it serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner's base view: it stays empty, since no ad is served. */
public class b_2 extends FrameLayout {
    public b_2(Context context) {
        super(context);
    }

    public void setAdSize(n2.f_2 size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Loads an ad: none is served. */
    public void b(n2.e_2 request) {
    }
}

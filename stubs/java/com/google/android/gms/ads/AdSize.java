// Stand-in for the Google Mobile Ads SDK (not served here); it serves no ad.
package com.google.android.gms.ads;

/** Banner sizes. */
public class AdSize {
    public static final AdSize BANNER = new AdSize();
}

// Stand-in for the Google Mobile Ads SDK (not served here); it serves no ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.function.Consumer;

/** The ads SDK's entry point. */
public class MobileAds {
    public static void initialize(Context context) {
    }

    /** Initializes the SDK and reports its status to the listener. */
    public static void initialize(Context context, Consumer<InitializationStatus> listener) {
        listener.accept(new InitializationStatus());
    }
}

// Stand-in for a class of the Flurry analytics SDK (not served here), under its shrunk name; only the members called.
package com.flurry.sdk;

import analytics.payload.PreviousCurrentPair;

/** Publishes the app's moves between background and foreground. */
public class f2_2 extends d2_2<PreviousCurrentPair> {
    public f2_2(j_2 deviceInfo) {
        super("AppStateChangeProvider");
    }
}

// Stand-in for a class of the Flurry analytics SDK (not served here), under its shrunk name; only the members called.
package com.flurry.sdk;

import analytics.payload.SessionData;

/** Publishes instant-app session data. */
public class h_2 extends d2_2<SessionData> {
    public h_2(j_2 deviceInfo) {
        super("InstantAppProvider");
    }
}

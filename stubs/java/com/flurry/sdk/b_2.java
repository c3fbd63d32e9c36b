// Stand-in for a class of the Flurry analytics SDK (not served here), under its shrunk name; only the members called.
package com.flurry.sdk;

public class b_2 {
    public b_2(h_2 sessionCache, f2_2 appState) {
    }

    public void u() {
    }
}

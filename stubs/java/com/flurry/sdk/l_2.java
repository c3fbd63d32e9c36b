// Stand-in for a class of the Flurry analytics SDK (not served here), under its shrunk name; only the members called.
package com.flurry.sdk;

/** Holds whether reports are sent. */
public class l_2 {
    public l_2(f2_2 appState) {
    }

    public void u() {
    }

    public boolean isEnabled() {
        return true;
    }
}

// Stand-in for a class of the Flurry analytics SDK (not served here), under its shrunk name; only the members called.
package com.flurry.sdk;

/** The app's state. */
public enum e2_2 {
    BACKGROUND, FOREGROUND
}

// Stand-in for a class of the Flurry analytics SDK (not served here), under its shrunk name; only the members called.
package com.flurry.sdk;

/** Whether the SDK has been initialized; nothing here initializes it. */
public class a_2 {
    public static boolean I() {
        return false;
    }
}

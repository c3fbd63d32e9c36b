// Stand-in for a class of the Flurry analytics SDK (not served here), under its shrunk name; only the members called.
package com.flurry.sdk;

/** Notes that a launch referrer arrived. */
public class o_2 {
    public static void f() {
    }
}

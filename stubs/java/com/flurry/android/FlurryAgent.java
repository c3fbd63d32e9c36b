// Stand-in for the Flurry analytics SDK's entry point (not served here); no event is sent anywhere.
package com.flurry.android;

public class FlurryAgent {
    public static void logEvent(String event) {
    }
}

// Stand-in for the Google Mobile Ads SDK (not served here); it serves no ad.
package com.google.android.gms.ads.initialization;

/** The SDK's initialization status. */
public class InitializationStatus {
}

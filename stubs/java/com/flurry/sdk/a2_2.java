// Stand-in for a class of the Flurry analytics SDK (not served here), under its shrunk name; only the members called.
package com.flurry.sdk;

/** Kinds of report data. */
public enum a2_2 {
    GENDER, LOCALE, LOCATION, USER_ID, DEVICE_PROPERTIES, CONSENT, BIRTHDATE, CCPA_DELETION, TIMEZONE, REFERRER
}

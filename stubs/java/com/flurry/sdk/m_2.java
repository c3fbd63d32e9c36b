// Stand-in for a class of the Flurry analytics SDK (not served here), under its shrunk name; only the members called.
package com.flurry.sdk;

/** Kinds of session event. */
public enum m_2 {
    SESSION_START, SESSION_END
}

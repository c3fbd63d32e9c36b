// Stand-in for a class of the Flurry analytics SDK (not served here), under its shrunk name; only the members called.
package com.flurry.sdk;

/** What an executor does with a task it refuses. */
public class r1_2 {
}

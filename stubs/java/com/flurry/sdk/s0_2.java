// Stand-in for a class of the Flurry analytics SDK (not served here), under its shrunk name; only the members called.
package com.flurry.sdk;

import analytics.payload.DataProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The queue of report data waiting to be sent; there is no report server here. */
public class s0_2 {
    private static final s0_2 instance = new s0_2();
    public final List<DataProvider> queue = new CopyOnWriteArrayList<>();

    public static s0_2 a() {
        return instance;
    }

    public void b(DataProvider data) {
        queue.add(data);
    }
}

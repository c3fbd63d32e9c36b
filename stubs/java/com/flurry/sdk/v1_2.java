// Stand-in for a class of the Flurry analytics SDK (not served here), under its shrunk name; only the members called.
package com.flurry.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A named executor; a serial one runs its tasks one at a time in the order given.
 */
public class v1_2 {
    private final ExecutorService executor;

    public v1_2(String name, r1_2 rejected, boolean serial) {
        executor = Executors.newFixedThreadPool(serial ? 1 : 4, r -> {
            Thread thread = new Thread(r, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    public Future<Void> m(Runnable task) {
        return executor.submit(task, null);
    }

    public void n(Runnable task) {
        executor.execute(task);
    }
}

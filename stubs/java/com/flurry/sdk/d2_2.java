// Stand-in for a class of the Flurry analytics SDK (not served here), under its shrunk name; only the members called.
package com.flurry.sdk;

import analytics.payload.Listener;
import analytics.payload.SerialTaskExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

/**
 * A value source: keeps its listeners, hands each published value to all of them, and runs its
 * tasks one at a time in order.
 */
public class d2_2<T> {
    private final List<Listener<T>> listeners = new CopyOnWriteArrayList<>();
    private final SerialTaskExecutor executor;

    public d2_2(String name) {
        executor = new SerialTaskExecutor(name, new r1_2());
    }

    public void v(Listener<T> listener) {
        listeners.add(listener);
    }

    public void t(T value) {
        for (Listener<T> listener : listeners) {
            listener.onChanged(value);
        }
    }

    public Future<Void> m(Runnable task) {
        return executor.m(task);
    }

    public void u() {
    }
}

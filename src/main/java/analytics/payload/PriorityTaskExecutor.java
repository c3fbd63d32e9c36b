package analytics.payload;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on one thread, taking the queued ones in the order of the queue.
 */
public class PriorityTaskExecutor<T> extends ThreadPoolExecutor {
    public PriorityTaskExecutor(String name, TimeUnit unit, BlockingQueue<Runnable> queue) {
        super(1, 1, 0, unit, queue, r -> {
            Thread thread = new Thread(r, name);
            thread.setDaemon(true);
            return thread;
        });
    }
}

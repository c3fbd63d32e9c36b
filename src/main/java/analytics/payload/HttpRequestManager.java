/*
 * Single shared executor for d0_2 tasks. Pending tasks leave the queue in the order set by
 * RequestPriorityComparator, not in the order they arrived.
 */
package analytics.payload;

import com.flurry.sdk.d0_2;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class HttpRequestManager extends PriorityTaskExecutor<d0_2> {
    public static HttpRequestManager instance;

    public HttpRequestManager() {
        // 11 is only the initial capacity; PriorityBlockingQueue grows without bound, so this
        // number does not limit pending requests.
        super("HttpRequestManager", TimeUnit.MILLISECONDS, new PriorityBlockingQueue<>(11, new RequestPriorityComparator()));
    }

    public static synchronized HttpRequestManager getInstance() {
        if (instance == null) {
            instance = new HttpRequestManager();
        }
        return instance;
    }
}

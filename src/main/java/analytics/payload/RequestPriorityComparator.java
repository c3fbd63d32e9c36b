package analytics.payload;

import java.util.Comparator;

/**
 * Puts tasks of higher priority first; a task without a priority counts as 0.
 */
public final class RequestPriorityComparator implements Comparator<Runnable> {
    @Override
    public final int compare(Runnable a, Runnable b) {
        return Integer.compare(priority(b), priority(a));
    }

    private static int priority(Runnable task) {
        return task instanceof SessionTaskWithPriority ? ((SessionTaskWithPriority) task).priority : 0;
    }
}

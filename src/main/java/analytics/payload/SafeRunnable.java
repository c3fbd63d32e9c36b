package analytics.payload;

/**
 * A task whose errors are logged instead of ending the thread that runs it.
 */
public abstract class SafeRunnable implements Runnable {
    public abstract void safeRun() throws Exception;

    @Override
    public final void run() {
        try {
            safeRun();
        } catch (Throwable t) {
            Log.warn("SafeRunnable", "Task failed: " + t);
        }
    }
}

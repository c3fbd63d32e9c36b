package analytics.payload;

/**
 * A session task run on a provider's task queue.
 */
public abstract class SessionTask extends SafeRunnable {
    public abstract void execute() throws Exception;

    @Override
    public final void safeRun() throws Exception {
        execute();
    }
}

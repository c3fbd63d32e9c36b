/*
 * Receives SessionData and stores it in the provider's currentState by queuing a task with the
 * same submission call that SessionStartHandler uses, instead of writing the field on the caller's
 * thread.
 */
package analytics.payload;

public final class InstantAppListener implements Listener<SessionData> {
    public final SessionPropertyProvider provider;

    public InstantAppListener(SessionPropertyProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onChanged(final SessionData data) {
        SessionPropertyProvider.submitInstantAppTask(this.provider, new SessionTask() {
            @Override
            public final void execute() {
                Log.c(3, "SessionPropertyProvider", "Receive instant app data");
                // Session-start tasks that run after this one copy the stored value into each
                // SessionState they publish.
                provider.currentState = data;
            }
        });
    }
}

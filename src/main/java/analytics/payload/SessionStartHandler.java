/*
 * Turns each session event into a queued task that builds a SessionState, flagged true only for
 * SESSION_START, and publishes it through the provider.
 */
package analytics.payload;

import com.flurry.sdk.m_2;

public final class SessionStartHandler implements Listener<SessionEvent> {
    public final SessionPropertyProvider provider;

    public SessionStartHandler(SessionPropertyProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onChanged(final SessionEvent event) {
        SessionPropertyProvider.submitSessionTask(this.provider, new SessionTask() {
            @Override
            public final void execute() {
                // Check if it's starting from a new session
                SessionState state;
                // Every event type other than SESSION_START, whatever it is, yields a state
                // flagged false.
                if (event.type.equals(m_2.SESSION_START)) {
                    // currentState is read inside the task, so the state carries the value present
                    // when the task runs, not when the event arrived.
                    state = new SessionState(true, provider.currentState);
                } else {
                    state = new SessionState(false, provider.currentState);

                }
                SessionPropertyProvider.publishState(provider, state);
            }
        });
    }
}

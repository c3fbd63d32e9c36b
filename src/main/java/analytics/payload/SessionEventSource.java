package analytics.payload;

import com.flurry.sdk.d2_2;
import com.flurry.sdk.f2_2;

/**
 * Publishes the session events to its listeners.
 */
public final class SessionEventSource extends d2_2<SessionEvent> {
    public SessionEventSource(f2_2 appState) {
        super("SessionEventSource");
    }
}

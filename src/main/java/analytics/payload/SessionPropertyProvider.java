/*
 * Merges two inputs into published SessionState values. The constructor registers a
 * SessionStartHandler with the session event source and an InstantAppListener with the session
 * cache, both through v(). Instant app data is stored in currentState by a queued task. Each
 * session event queues a task that wraps the current value of currentState in a SessionState and
 * publishes it through t(). The static helpers give those listener classes access to m(), t() and
 * currentState.
 */
package analytics.payload;

import com.flurry.sdk.d2_2;
import com.flurry.sdk.h_2;

import java.util.concurrent.Future;

public final class SessionPropertyProvider extends d2_2<SessionState> {
    public SessionEventSource sessionSource;
    public h_2 referrerSource;
    public Listener<SessionEvent> sessionStartListener = new SessionStartHandler(this);
    public Listener<SessionData> instantAppListener = new InstantAppListener(this);
    /**
     * Null until the first instant app data is stored; a SessionState built before then carries
     * null data.
     */
    public SessionData currentState;

    public SessionPropertyProvider(SessionEventSource source, h_2 sessionCache) {
        super("SessionPropertyProvider");
        this.sessionSource = source;
        // Both listener fields are set by their initializers before the constructor body runs, so
        // they are non-null when registered here.
        this.sessionSource.v(this.sessionStartListener);
        this.referrerSource = sessionCache;
        this.referrerSource.v(this.instantAppListener);

    }

    public static void publishState(SessionPropertyProvider provider, SessionState state) {
        provider.t(state);
    }

    /**
     * Delegates to m() exactly like submitSessionTask; the two differ only in name.
     */
    public static Future submitInstantAppTask(SessionPropertyProvider provider, Runnable runnable) {
        return provider.m(runnable);
    }

    public static Future submitSessionTask(SessionPropertyProvider provider, Runnable runnable) {
        return provider.m(runnable);
    }

    public static SessionData getCurrentState(SessionPropertyProvider provider) {
        return provider.currentState;
    }

    /**
     * Returns the value it stored so callers can use the assignment as an expression.
     */
    public static SessionData setCurrentState(SessionPropertyProvider provider, SessionData state) {
        provider.currentState = state;
        return state;
    }
}

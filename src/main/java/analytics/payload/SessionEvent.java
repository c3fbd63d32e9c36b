package analytics.payload;

import com.flurry.sdk.m_2;

/**
 * A change in the session, such as its start.
 */
public final class SessionEvent {
    public final m_2 type;

    public SessionEvent(m_2 type) {
        this.type = type;
    }
}

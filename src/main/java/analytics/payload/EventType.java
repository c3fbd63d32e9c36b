package analytics.payload;

import com.flurry.sdk.f2_2;

/**
 * Keeps the event types seen while the app runs. A component of AnalyticsCore, started once by u().
 */
public final class EventType {
    public EventType(f2_2 appState) {
    }

    public void u() {
    }
}

package analytics.payload;

/**
 * Counts sessions. A component of AnalyticsCore, started once by u().
 */
public final class SessionCounter {
    public void u() {
    }
}

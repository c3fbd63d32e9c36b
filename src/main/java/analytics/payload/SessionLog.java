package analytics.payload;

/**
 * Logs session changes. A component of AnalyticsCore, started once by u().
 */
public final class SessionLog {
    public void u() {
    }
}

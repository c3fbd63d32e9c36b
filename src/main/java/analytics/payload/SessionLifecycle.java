package analytics.payload;

/**
 * Follows the session lifecycle. A component of AnalyticsCore, started once by u().
 */
public final class SessionLifecycle {
    public void u() {
    }
}

package analytics.payload;

/**
 * Tracks sessions. Built once by AnalyticsRegistry.
 */
public final class SessionManager {
}

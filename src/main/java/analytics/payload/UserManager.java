package analytics.payload;

/**
 * Holds user data. Built once by AnalyticsRegistry.
 */
public final class UserManager {
}

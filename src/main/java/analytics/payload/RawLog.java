package analytics.payload;

/**
 * Keeps raw log lines. Built once by AnalyticsRegistry.
 */
public final class RawLog {
}

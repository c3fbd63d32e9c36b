package analytics.payload;

/**
 * Collects crash reports. Built once by AnalyticsRegistry.
 */
public final class CrashManager {
}

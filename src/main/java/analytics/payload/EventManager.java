package analytics.payload;

/**
 * Collects logged events. Built once by AnalyticsRegistry.
 */
public final class EventManager {
}

package analytics.payload;

/**
 * Holds the location reporting state. Built once by AnalyticsRegistry.
 */
public final class LocationManager {
}

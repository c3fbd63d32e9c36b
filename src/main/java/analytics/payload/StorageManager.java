package analytics.payload;

/**
 * Keeps the SDK's stored reports. Built once by AnalyticsRegistry.
 */
public final class StorageManager {
}

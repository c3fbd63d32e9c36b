package analytics.payload;

/**
 * Holds device data. Built once by AnalyticsRegistry.
 */
public final class DeviceManager {
}

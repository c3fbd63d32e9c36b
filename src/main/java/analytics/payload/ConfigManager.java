package analytics.payload;

/**
 * Holds the SDK configuration. Built once by AnalyticsRegistry.
 */
public final class ConfigManager {
}

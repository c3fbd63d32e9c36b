package analytics.payload;

/**
 * Holds report metadata. Built once by AnalyticsRegistry.
 */
public final class MetadataManager {
}

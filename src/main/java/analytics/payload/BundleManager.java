package analytics.payload;

/**
 * Groups frames into report bundles. Built once by AnalyticsRegistry.
 */
public final class BundleManager {
}

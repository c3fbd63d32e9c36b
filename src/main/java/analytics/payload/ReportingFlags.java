/*
 * Tells whether the launch event on the AnalyticsCore instance is enabled.
 */
package analytics.payload;

public final class ReportingFlags {
    public static boolean isReportingEnabled() {
        return AnalyticsCore.getInstance().launchEvent.isEnabled();
    }
}

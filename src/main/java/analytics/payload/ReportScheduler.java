package analytics.payload;

/**
 * Schedules report uploads. A component of AnalyticsCore, started once by u().
 */
public final class ReportScheduler {
    public void u() {
    }
}

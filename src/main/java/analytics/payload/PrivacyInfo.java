package analytics.payload;

/**
 * Holds the privacy settings. A component of AnalyticsCore, started once by u().
 */
public final class PrivacyInfo {
    public void u() {
    }
}

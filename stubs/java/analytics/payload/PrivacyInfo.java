// Stand-in for the Flurry analytics SDK's privacy settings, which lies outside analytics.payload
// (not served here); AnalyticsCore builds one and calls u() once. It does nothing here.
package analytics.payload;

public final class PrivacyInfo {
    public void u() {
    }
}

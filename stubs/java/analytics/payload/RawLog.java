// Stand-in for the Flurry analytics SDK's raw log, which lies outside analytics.payload (not served
// here); AnalyticsRegistry builds one. It does nothing here.
package analytics.payload;

public final class RawLog {
}

// Stand-in for the Flurry analytics SDK's instant-app session data, which lies outside
// analytics.payload (not served here); the session cache publishes it to InstantAppListener. It
// does nothing here.
package analytics.payload;

public final class SessionData {
}

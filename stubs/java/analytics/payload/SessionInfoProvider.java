// Stand-in for the Flurry analytics SDK's session information, which lies outside analytics.payload
// (not served here); AnalyticsCore builds one and calls u() once. It does nothing here.
package analytics.payload;

import com.flurry.sdk.f2_2;

public final class SessionInfoProvider {
    public SessionInfoProvider(f2_2 appState) {
    }

    public void u() {
    }
}

package analytics.payload;

import com.flurry.sdk.f2_2;

/**
 * Provides session information from the app state. A component of AnalyticsCore, started once by u().
 */
public final class SessionInfoProvider {
    public SessionInfoProvider(f2_2 appState) {
    }

    public void u() {
    }
}

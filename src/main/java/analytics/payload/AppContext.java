package analytics.payload;

import android.content.Context;

/**
 * The application context the SDK works in; the host sets it before the SDK runs.
 */
public final class AppContext {
    public static Context context;

    public static Context getContext() {
        return context;
    }
}

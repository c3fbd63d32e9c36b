/*
 * Lazily created singleton that forwards fetches, loaded checks and value lookups for a
 * ConfigDocument to the t_2 obtained from t_2.t() when the instance is built.
 */
package analytics.payload;

import android.os.Handler;

import com.flurry.android.FlurryConfigListener;
import com.flurry.sdk.a_2;
import com.flurry.sdk.t_2;

import java.util.Map;

public final class RemoteConfig {
    public static RemoteConfig instance;
    public t_2 configManager = t_2.t();

    /**
     * Synchronized, so concurrent first calls build only one instance.
     */
    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            // If a_2.I() is false, this throws and stores nothing, so a later call can try again.
            if (!a_2.I()) {
                throw new IllegalStateException("Flurry SDK must be initialized before starting config");
            }
            instance = new RemoteConfig();
        }
        return instance;
    }

    public final void fetchConfig(FlurryConfigListener listener, ConfigDocument doc, Handler listenerHandler) {
        configManager.w(listener, doc, listenerHandler);
    }

    public final boolean isLoaded(ConfigDocument doc) {
        return configManager.z(doc);
    }

    public final Map<String, String> getValues(ConfigDocument doc) {
        return configManager.D().f(doc);
    }
}

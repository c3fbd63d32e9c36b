// Stand-in for a class of the Flurry analytics SDK (not served here), under its shrunk name; only the members called.
package com.flurry.sdk;

import analytics.payload.ConfigDocument;
import android.os.Handler;

import com.flurry.android.FlurryConfigListener;

import java.util.Collections;
import java.util.Map;

/** The remote config manager; there is no config server here, so no document ever loads. */
public class t_2 {
    private static final t_2 instance = new t_2();

    public static t_2 t() {
        return instance;
    }

    public void w(FlurryConfigListener listener, ConfigDocument doc, Handler handler) {
    }

    public boolean z(ConfigDocument doc) {
        return false;
    }

    public t_2 D() {
        return this;
    }

    public Map<String, String> f(ConfigDocument doc) {
        return Collections.emptyMap();
    }
}

// Stand-in for a class of the Flurry analytics SDK (not served here), under its shrunk name; only the members called.
package com.flurry.sdk;

import org.json.JSONObject;

/** One item of a config variant. */
public class s_2 {
    public final JSONObject json;

    public s_2(JSONObject json) {
        this.json = json;
    }
}

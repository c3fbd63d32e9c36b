/*
 * Holds one config variant: a fixed document, mutable id, version and source JSON, and a map of
 * items by name that getItem reads and toString lists by key.
 */
package analytics.payload;

import com.flurry.sdk.s_2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One config variant: its id, version, source json and items by name.
 */
public final class Variant {
    public final ConfigDocument document;
    public int id;
    public int version;
    public JSONObject json;
    public final Map<String, s_2> items = new HashMap<>();

    public Variant(ConfigDocument document) {
        this.document = document;
    }

    /**
     * Null when no item has that name.
     */
    public final s_2 getItem(String key) {
        return items.get(key);
    }

    @Override
    public final String toString() {
        return "id: " + id + ", version: " + version + ", document: " + document + ", items: " + items.keySet();
    }
}

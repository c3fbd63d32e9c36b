package analytics.payload;

import com.flurry.sdk.s_2;

/**
 * Holds the current config variant.
 */
public final class VariantHolder {
    /**
     * The variant containing all the configuration data.
     */
    public Variant variant;

    public VariantHolder() {
        new VariantApi();
    }

    /**
     * Returns the config item stored under the given key, or null if there is none.
     */
    public final s_2 getVariantConfig(String controlKey) {
        // A null key, or no variant set yet, gives null without calling getItem.
        if (controlKey != null && variant != null) {
            return variant.getItem(controlKey);
        } else {
            return null;
        }
    }

    @Override
    public final String toString() {
        return "Variant: {" + variant + "}";
    }
}

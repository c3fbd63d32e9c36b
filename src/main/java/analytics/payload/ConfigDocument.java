package analytics.payload;

/**
 * The config document a variant belongs to.
 */
public enum ConfigDocument {
    DEFAULT;

    /**
     * An unknown name gives DEFAULT.
     */
    public static ConfigDocument fromString(String name) {
        for (ConfigDocument doc : values()) {
            if (doc.name().equals(name)) {
                return doc;
            }
        }
        return DEFAULT;
    }
}

package analytics.payload;

import com.flurry.sdk.a2_2;

/**
 * A provider for the consent frame.
 */
public final class ConsentProvider extends BaseProvider {
    /**
     * Sets a2_2.CONSENT as its type; everything else comes from BaseProvider.
     */
    public ConsentProvider(JsonFrame frame) {
        super(frame);
    }

    @Override
    public final a2_2 getType() {
        return a2_2.CONSENT;
    }
}

package analytics.payload;

import com.flurry.sdk.a2_2;

/**
 * A provider for the birthdate frame.
 */
public final class BirthdateProvider extends BaseProvider {

    /**
     * Sets a2_2.BIRTHDATE as its type; everything else comes from BaseProvider.
     */
    public BirthdateProvider(JsonFrame frame) {
        super(frame);
    }

    @Override
    public final a2_2 getType() {
        return a2_2.BIRTHDATE;
    }
}

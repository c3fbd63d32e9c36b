/*
 * Provider that accepts only a TimezoneFrame and reports the TIMEZONE type of a2_2.
 */
package analytics.payload;

import com.flurry.sdk.a2_2;

/**
 * A timezone provider.
 */
public final class TimezoneProvider extends BaseProvider {

    public TimezoneProvider(TimezoneFrame frame) {
        super(frame);
    }

    @Override
    public final a2_2 getType() {
        return a2_2.TIMEZONE;
    }

}

/*
 * Wraps a ReferrerEvent as a provider whose frame is that event and whose type is a2_2.REFERRER.
 */
package analytics.payload;

import com.flurry.sdk.a2_2;

/**
 * Provider that reports the a2_2.REFERRER frame.
 */
public final class ReferrerEventWrapper extends BaseProvider {
    public ReferrerEventWrapper(ReferrerEvent event) {
        super(event);
    }

    @Override
    public final a2_2 getType() {
        return a2_2.REFERRER;
    }
}

/*
 * Provider that wraps a frame and reports the CCPA_DELETION type of a2_2.
 */
package analytics.payload;

import com.flurry.sdk.a2_2;

/**
 * A CCPA user deletion provider.
 */
public final class CcpaDeletionProvider extends BaseProvider {

    public CcpaDeletionProvider(JsonFrame frame) {
        super(frame);
    }

    @Override
    public final a2_2 getType() {
        return a2_2.CCPA_DELETION;
    }
}

/*
 * Provider that wraps a frame and reports the USER_ID type of a2_2.
 */
package analytics.payload;

import com.flurry.sdk.a2_2;

public final class UserIdProvider extends BaseProvider {
    public UserIdProvider(JsonFrame frame) {
        super(frame);
    }

    @Override
    public final a2_2 getType() {
        return a2_2.USER_ID;
    }
}

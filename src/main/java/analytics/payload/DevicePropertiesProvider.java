/*
 * Provider that wraps a frame and reports the DEVICE_PROPERTIES type of a2_2.
 */
package analytics.payload;

import com.flurry.sdk.a2_2;

public final class DevicePropertiesProvider extends BaseProvider {

    public DevicePropertiesProvider(JsonFrame frame) {
        super(frame);
    }

    @Override
    public final a2_2 getType() {
        return a2_2.DEVICE_PROPERTIES;
    }
}

/*
 * Wraps a JsonFrame and records when the provider was built, as wall-clock milliseconds and as
 * elapsed realtime since boot. Subclasses only supply getType; the JSON text, status byte and
 * enabled flag all come from the frame and fields kept here.
 */
package analytics.payload;

import android.os.SystemClock;

import org.json.JSONException;

/**
 * A base implementation for a data provider that wraps a json frame.
 */
public abstract class BaseProvider implements DataProvider {
    public JsonFrame frame;
    public long startTimestamp = System.currentTimeMillis();
    public long startElapsed = SystemClock.elapsedRealtime();
    public boolean enabled;

    public BaseProvider(JsonFrame f) {
        frame = f;
        enabled = true;
    }

    @Override
    public final String toJsonString() {
        try {
            return frame.toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // A frame that cannot be converted yields an empty string instead of an exception.
            return "";
        }
    }

    @Override
    public final long getStartTimestamp() {
        return startTimestamp;
    }

    @Override
    public final byte getStatusByte() {
        byte status = 0;
        if (!enabled) {
            status = 1;
        }
        // The high bit is always set and bit 0 only when disabled, so enabled gives 0x80 and
        // disabled 0x81.
        return (byte) (status | 0x80);
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final JsonFrame getFrame() {
        return frame;
    }

    @Override
    public final long getStartElapsed() {
        return startElapsed;
    }

}

package analytics.payload;

import com.flurry.sdk.a2_2;

/**
 * A source of one kind of report data, held as a json frame.
 */
public interface DataProvider {
    String toJsonString();

    long getStartTimestamp();

    byte getStatusByte();

    boolean isEnabled();

    JsonFrame getFrame();

    long getStartElapsed();

    a2_2 getType();
}

package analytics.payload;

import com.flurry.sdk.a2_2;

/**
 * Wraps a JsonFrame in a BaseProvider whose getType always returns a2_2.LOCATION.
 */
public final class LocationProperty extends BaseProvider {
  public LocationProperty(JsonFrame frames) {
    super(frames);
  }

  @Override
  public final a2_2 getType() {
    return a2_2.LOCATION;
  }
}

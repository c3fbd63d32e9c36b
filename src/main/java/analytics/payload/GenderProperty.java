/*
 * Wraps a JsonFrame in a BaseProvider whose getType always returns a2_2.GENDER.
 */
package analytics.payload;

import com.flurry.sdk.a2_2;

public final class GenderProperty extends BaseProvider {
  public GenderProperty(JsonFrame frames) {
    super(frames);
  }

  @Override
  public final a2_2 getType() {
    return a2_2.GENDER;
  }
}

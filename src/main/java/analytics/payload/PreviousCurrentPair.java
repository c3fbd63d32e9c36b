/*
 * Immutable pair of a previous and a current e2_2. toString joins both between labels with no
 * separators and throws NullPointerException if either one is null.
 */
package analytics.payload;

import com.flurry.sdk.e2_2;

public final class PreviousCurrentPair {
  public final e2_2 previous;
  public final e2_2 current;

  public PreviousCurrentPair(e2_2 previous, e2_2 current) {
    this.previous = previous;
    this.current = current;
  }

  @Override
  public final String toString() {
    return "Previous" + previous.toString() + "Current" + current.toString();
  }
}

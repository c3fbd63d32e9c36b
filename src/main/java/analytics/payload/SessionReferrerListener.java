/*
 * Forwards each new, valid launch referrer as a ReferrerEventWrapper to s0_2.a().b(), skipping
 * repeats of the last forwarded referrer.
 */
package analytics.payload;

import com.flurry.sdk.o_2;
import com.flurry.sdk.s0_2;

public final class SessionReferrerListener implements Listener<LaunchEvent> {
  public String lastReferrer;

  @Override
  public final void onChanged(LaunchEvent event) {
    String referrer = event.referrer;     //get the referrer
    boolean isValid = event.isValid;
    // Drops the event if the referrer is null, equals lastReferrer, or the event is invalid.
    // Example: valid "x" is forwarded, a second valid "x" is dropped, and an invalid "y" is
    // dropped without changing lastReferrer.
    if (!(referrer == null || referrer.equals(lastReferrer) || !isValid)) {
      o_2.f();
      // Updated only when an event is forwarded, so dropped events never reset the duplicate
      // check; isValid is always true at this point.
      lastReferrer = referrer;
      ReferrerEvent referrerEvent = new ReferrerEvent(referrer, isValid);
      ReferrerEventWrapper toSend = new ReferrerEventWrapper(referrerEvent);
      s0_2.a().b(toSend);
    }
  }
}

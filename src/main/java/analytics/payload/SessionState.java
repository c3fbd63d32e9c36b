/*
 * Immutable snapshot of whether a session just started, plus the SessionData current at that time,
 * which may be null.
 */
package analytics.payload;

public final class SessionState {
  public final boolean isSessionStart;
  public final SessionData data;

  public SessionState(boolean isSessionStart, SessionData previous) {
    this.isSessionStart = isSessionStart;
    this.data = previous;
  }
}

package analytics.payload;

/**
 * Instant-app data of a session, published by the session cache.
 */
public final class SessionData {
}

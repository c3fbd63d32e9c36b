package analytics.payload;

/**
 * How the app was launched: the install referrer and whether it is valid.
 */
public final class LaunchEvent {
    public final String referrer;
    public final boolean isValid;

    public LaunchEvent(String referrer, boolean isValid) {
        this.referrer = referrer;
        this.isValid = isValid;
    }
}

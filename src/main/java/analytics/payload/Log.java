package analytics.payload;

/**
 * The SDK's log, written to the Android log.
 */
public final class Log {
    public static void c(int level, String tag, String msg) {
        android.util.Log.println(level, tag, msg);
    }

    public static void warn(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }
}

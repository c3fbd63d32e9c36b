// Plain stand-in for a support-library hook the main screen calls on resume; it does nothing here.
package android.support.v4;

public class Activity {
    public static void onCreate(android.app.Activity activity) {
    }
}

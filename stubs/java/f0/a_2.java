// Stand-in for androidx.core's ActivityCompat (not served here), under its shrunk name.
package f0;

import android.app.Activity;

public class a_2 {
    /** requestPermissions(Activity, String[], int). */
    public static void o(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

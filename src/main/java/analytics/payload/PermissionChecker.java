/*
 * True when this app or the calling process holds the permission; AppContext must be set first.
 */
package analytics.payload;

import android.content.pm.PackageManager;

public final class PermissionChecker {
    public static boolean hasPermission(String permission) {
        return AppContext.getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}

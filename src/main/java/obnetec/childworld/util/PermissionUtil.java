package obnetec.childworld.util;

import android.content.pm.PackageManager;

/**
 * Permission result helpers.
 */
public class PermissionUtil {

    /**
     * True when at least one result came back and every one of them is granted.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

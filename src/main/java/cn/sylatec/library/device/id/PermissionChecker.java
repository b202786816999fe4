/*
 * Reports whether the app currently holds a given runtime permission, using the support library's
 * ContextCompat check.
 */
package cn.sylatec.library.device.id;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {

    public static boolean hasPermission(Context context, String permission) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

}

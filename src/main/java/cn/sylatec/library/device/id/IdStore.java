/*
 * Maps the id caches onto FileStorage: one internal file, and two external folders chosen by a
 * flag. Flag 0 is a fixed subfolder named after the package, and flag 1 is the external storage
 * root. External reads and writes happen only when the app holds the external write permission;
 * otherwise reads return null and writes do nothing.
 */
package cn.sylatec.library.device.id;

import android.content.Context;
import android.os.Environment;

public class IdStore {

    protected static void writeInternal(Context context, String uuid) {
        FileStorage.writeInternalFile(context, uuid);
    }

    protected static String readInternal(Context context) {
        return FileStorage.readInternalFile(context);
    }

    protected static void writeExternal(Context context, String uuid, int flag) {
        if (PermissionChecker.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // Flags other than 0 and 1 are ignored, and readExternal returns null for them.
            if (flag == 0) {
                FileStorage.writeExternalFile(uuid, Environment
                        .getExternalStorageDirectory().getPath()
                        + "/dxy/"
                        + context.getPackageName());
            } else if (flag == 1) {
                FileStorage.writeExternalFile(uuid, Environment
                        .getExternalStorageDirectory().getPath());
            }
        }
    }

    protected static String readExternal(Context context, int flag) {
        String uuid = null;
        if (PermissionChecker.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (flag == 0) {
                uuid = FileStorage.readExternalFile(context, Environment
                        .getExternalStorageDirectory().getPath()
                        + "/dxy/"
                        + context.getPackageName());
            } else if (flag == 1) {
                uuid = FileStorage.readExternalFile(context, Environment
                        .getExternalStorageDirectory().getPath());
            }
        }
        return uuid;
    }

}

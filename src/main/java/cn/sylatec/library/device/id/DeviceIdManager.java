/*
 * Entry points for getting a device id. getDeviceId delegates to the settings-backed id in
 * IdGenerator. resolveDeviceId tries three file caches in order, back-fills any earlier cache that
 * missed, and otherwise creates an id and writes it to all three. persistIdAsync writes a given id
 * to the same three places on a new thread.
 */
package cn.sylatec.library.device.id;

import android.content.Context;
import android.text.TextUtils;

public class DeviceIdManager {

    private DeviceIdManager() {
    }

    /**
     * 获取设备标识：优先读取系统设置中缓存的ID，没有时根据设备信息生成并写入系统设置。
     *
     * @return a device id
     */
    public static String getDeviceId(Context context) {
        return IdGenerator.loadOrCreateId(context);
    }

    /**
     * 优先获取文件缓存，依次从/data分区私有目录、SD卡软件私有目录、SD卡根目录读取，
     * 都读不到时再生成新的ID并缓存。
     *
     * @return device id
     */
    public static String resolveDeviceId(Context context) {
        String uuid;
        // 从/data分区私有目录获取
        uuid = IdStore.readInternal(context);
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        // 从SD卡的软件私有目录获取
        uuid = IdStore.readExternal(context, 0);
        if (!TextUtils.isEmpty(uuid)) {
            // 同步缓存
            IdStore.writeInternal(context, uuid);
            return uuid;
        }

        // 从SD卡根目录获取
        uuid = IdStore.readExternal(context, 1);
        if (!TextUtils.isEmpty(uuid)) {
            // 同步缓存
            IdStore.writeInternal(context, uuid);
            IdStore.writeExternal(context, uuid, 0);
            return uuid;
        }

        // 新生成ID，取设备相关属性
        uuid = readTelephonyId(context);
        // Only an id of 32 hex digits is accepted and cached here; otherwise the random fallback
        // below is tried.
        if (!TextUtils.isEmpty(uuid) && IdGenerator.isHex32(uuid)) {
            // 缓存
            IdStore.writeInternal(context, uuid);
            IdStore.writeExternal(context, uuid, 0);
            IdStore.writeExternal(context, uuid, 1);
            return uuid;
        }

        // 最后，上面都读不到设备标识时，随机生成ID
        uuid = IdGenerator.generateRandomUuid();
        if (TextUtils.isEmpty(uuid) || !IdGenerator.isHex32(uuid)) {
            // An id that fails the check is returned without being cached.
            return uuid;
        }
        // 缓存
        IdStore.writeInternal(context, uuid);
        IdStore.writeExternal(context, uuid, 0);
        IdStore.writeExternal(context, uuid, 1);
        return uuid;
    }

    private static String readTelephonyId(Context context) {
        String uuid = null;
        try {
            // buildUuidFromDevice catches its own failures and returns null, which the caller's
            // emptiness check then rejects.
            uuid = IdGenerator.buildUuidFromDevice(context);
        } catch (SecurityException e) {
            uuid = IdGenerator.generateUuid();
        }

        return uuid;
    }

    public static void persistIdAsync(final Context context, final String id) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The calling thread does not wait for these writes.
                IdStore.writeInternal(context, id);
                IdStore.writeExternal(context, id, 0);
                IdStore.writeExternal(context, id, 1);
            }
        }
        ).start();
    }

}

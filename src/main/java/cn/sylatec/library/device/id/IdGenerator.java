/*
 * Builds and validates device ids of 32 hex digits. loadOrCreateId keeps one in system settings
 * under the manifest app code. It rebuilds the id from a 64-bit seed (Wi-Fi MAC, IMEI, Android ID
 * or a random value, in that order) plus the app code's hash. The other builders give
 * DeviceIdManager a UUID from telephony and Android ID values, or from random values. Each
 * UUID-based builder strips the dashes from the UUID string, which leaves exactly 32 hex digits.
 */
package cn.sylatec.library.device.id;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import cn.sylatec.library.device.AppInfo;

import java.io.DataInputStream;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

public class IdGenerator {

    /**
     * 从系统设置读取以 AppCode 为键缓存的设备ID；不存在或不是32位16进制时，
     * 根据 WIFI地址、设备IMEI、android ID 或随机值重新生成并写回系统设置
     */
    static String loadOrCreateId(Context context) {
        String deviceID = null;
        String appCode = AppInfo.getMetaDataAppCode(context);
        // readCache
        deviceID = readSystemSetting(context, appCode);
        // generate device id
        if (TextUtils.isEmpty(deviceID) || !isHex32(deviceID)) {
            // Reached when the cached value is missing or is not 32 hex digits; the rebuilt id
            // then overwrites the setting.
            long random = computeSeed(context, appCode);
            // The high half is the seed. The low half is the app code's int hash widened to long,
            // so a negative hash fills the top 32 bits of that half with ones; for example, hash
            // -1 gives ffffffffffffffff.
            UUID deviceUuid = new UUID(random,
                    appCode.replace("-", "").hashCode());
            deviceID = deviceUuid.toString().replace("-", "");
            // writeCache
            saveSystemSetting(context, appCode, deviceID);
        }

        return deviceID;
    }

    // 计算 UUID 的高位：指定 AppCode 优先用 WIFI MAC，其次 IMEI / android_id，最后随机值
    private static long computeSeed(Context context, String appCode) {
        long seed = 0;
        // The MAC is tried only for the one app code equal to this literal; any other code starts
        // from the IMEI.
        if (!TextUtils.isEmpty(appCode) && appCode.equals("YOUR_APP_CODE")) {
            String wifiMac = readWifiMac(context);
            if (!TextUtils.isEmpty(wifiMac)) {
                try {
                    String macAddr = wifiMac.replace(":", "");
                    // mac address is hex in 6*2 length
                    if (isHex12(macAddr)) {
                        // Twelve hex digits are 48 bits, so the value always fits in a long; for
                        // example, a1b2c3d4e5f6 becomes 0xa1b2c3d4e5f6.
                        seed = Long.parseLong(macAddr, 16);
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        if (seed == 0) {
            // IMEI 为空或含有连续的0时改用 android_id
            try {
                String imei = readImei(context);
                // readAndroidId can return null, and calling hashCode on it then throws. The catch
                // below leaves the seed at 0 for the random fallback.
                if (imei == null || imei.contains("00000")) {
                    seed = readAndroidId(context).hashCode();
                } else {
                    seed = imei.hashCode();
                }
            } catch (Exception e) {
            }
        }
        if (seed == 0) {
            // Reached when every source failed or its hash happened to be 0.
            seed = generateRandomId().hashCode();
        }
        return seed;
    }

    /**
     * 读取WIFI MAC地址
     */
    private static String readWifiMac(Context context) {
        String aMac = null;
        try {
            StringBuilder wifiMacAddress = new StringBuilder();
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo aWifiInfo = wifi == null ? null : wifi.getConnectionInfo();
            // Without connection info, the address is read from the wlan0 sysfs file through a
            // shell command instead.
            if (aWifiInfo != null) {
                wifiMacAddress.append(aWifiInfo.getMacAddress());
            } else {
                try {
                    Process process = Runtime.getRuntime().exec(
                            "cat /sys/class/net/wlan0/address");
                    DataInputStream in = new DataInputStream(
                            process.getInputStream());
                    String line = null;
                    while ((line = in.readLine()) != null) {
                        wifiMacAddress.append(line);
                    }
                    process.waitFor();
                } catch (Exception e) {
                }
            }
            // A null from getMacAddress is appended as the text "null". That survives this check
            // but then fails isHex12 in computeSeed. The zeros are looked for without the colons,
            // so the placeholder 02:00:00:00:00:00 of newer systems is refused too.
            aMac = !wifiMacAddress.toString().replace(":", "").contains("000") ? wifiMacAddress
                    .toString() : null;
        } catch (Exception ex) {
        }
        return aMac;

    }

    /**
     * 获取IMEI号
     */
    private static String readImei(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        // Without the phone-state permission this throws SecurityException, which computeSeed
        // catches.
        String aId = tm.getDeviceId();
        return aId;
    }

    /**
     * 读取 android_id
     */
    private static String readAndroidId(Context context) {
        String aId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return aId;
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) (context
                .getSystemService(Context.TELEPHONY_SERVICE));
    }

    /**
     * 判断是否是12位16进制
     */
    private static boolean isHex12(String string) {
        // Pattern.matches needs the whole string to match, so exactly twelve hex digits pass and a
        // colon-separated MAC fails.
        return Pattern.matches("[a-f0-9A-F]{12}", string);
    }

    /**
     * 判断是否是32位16进制格式
     */
    protected static boolean isHex32(String string) {
        return Pattern.matches("[a-f0-9A-F]{32}", string);
    }

    /**
     * 生成随机id
     */
    private static String generateRandomId() {
        // Packs the current second, the low 32 bits of nanoTime and two random ints into 16 bytes.
        int x = (int) (System.currentTimeMillis() / 1000);
        int y = (int) System.nanoTime();
        int z = new Random().nextInt();
        int w = new Random().nextInt();
        byte[] xx = intToBytes(x);
        byte[] yy = intToBytes(y);
        byte[] zz = intToBytes(z);
        byte[] ww = intToBytes(w);
        byte[] r = new byte[16];
        System.arraycopy(xx, 0, r, 0, 4);
        System.arraycopy(yy, 0, r, 4, 4);
        System.arraycopy(zz, 0, r, 8, 4);
        System.arraycopy(ww, 0, r, 12, 4);
        // 16 bytes encode to 24 Base64 characters; callers use only the string's hash.
        String aId = Base64.encodeToString(r, Base64.NO_WRAP);
        return aId;
    }

    /**
     * Int 转成byte数组
     *
     * @param n 任意整形
     * @return 4个字节的byte数组
     */
    private static byte[] intToBytes(int n) {
        byte[] b = new byte[4];
        // Writes n big-endian, with the lowest byte last. The remainder of a negative n is
        // negative, but the cast keeps its low 8 bits, and >>= is an arithmetic shift. For
        // example, 0x01020304 gives {1, 2, 3, 4}.
        b[3] = (byte) (n % 256);
        n >>= 8;
        b[2] = (byte) (n % 256);
        n >>= 8;
        b[1] = (byte) (n % 256);
        n >>= 8;
        b[0] = (byte) (n % 256);
        return b;
    }

    private static void saveSystemSetting(Context context, String id, String value) {
        // The setting is written only when WRITE_SETTINGS is granted and the value is not null.
        // Otherwise the id is returned but not kept, and the next call rebuilds it.
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_SETTINGS)
                == PackageManager.PERMISSION_GRANTED && value != null) {
            Settings.System.putString(context.getContentResolver(), id, value);
        }
    }

    /**
     * 从系统设置读取指定键的值
     */
    private static String readSystemSetting(Context context, String id) {
        // Returns null when no setting has this key.
        return Settings.System.getString(context.getContentResolver(), id);
    }

    /**
     * device id
     * read from local device
     *
     * @return String
     */
    protected static String buildUuidFromDevice(Context context) {
        String aId = null;
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Concatenating with "" turns a null value into the text "null", so hashCode is never
            // called on null.
            final String tmDevice = "" + tm.getDeviceId();
            final String tmSerial = "" + tm.getSimSerialNumber();
            final String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            // The low half combines two int hashes: the device hash is shifted into the top 32
            // bits, and the serial hash is masked with 0xffffffffL so that its sign extension does
            // not overwrite them.
            UUID deviceUuid = new UUID((androidId.hashCode()), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
            aId = deviceUuid.toString().replace("-", "");
        } catch (Exception e) {
        }

        return aId;
    }

    protected static String generateUuid() {
        String pseudoId = generateRandomId();
        // Both halves are int hashes widened to long, so each half carries at most 32 bits of
        // variation.
        UUID aDeviceUuid = new UUID(pseudoId.hashCode(), UUID.randomUUID().hashCode());
        return aDeviceUuid.toString().replace("-", "");
    }

    protected static String generateRandomUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

}

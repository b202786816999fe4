/*
 * On an emulated device whose Wi-Fi reports the fixed MAC, checks that DeviceIdManager returns a
 * different id after the value in system settings under the app code's key is replaced.
 */
package cn.sylatec.library.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import cn.sylatec.library.device.id.DeviceIdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    @Test
    public void devicesReportingThePlaceholderMacGetIdsOfTheirOwn() {
        Context context = RuntimeEnvironment.getApplication();
        // newer systems give every app this MAC instead of the device's
        assertEquals("02:00:00:00:00:00", ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo().getMacAddress());
        String first = DeviceIdManager.getDeviceId(context);
        // another device: no id in its settings yet
        Settings.System.putString(context.getContentResolver(), AppInfo.getMetaDataAppCode(context), "");
        // The reported MAC does not change between the two calls, so a different id shows that the
        // id is not derived from the MAC alone.
        assertNotEquals(first, DeviceIdManager.getDeviceId(context));
    }
}

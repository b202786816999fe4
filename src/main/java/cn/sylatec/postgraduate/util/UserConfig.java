package cn.sylatec.postgraduate.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's settings and activation state.
 */
public class UserConfig {

    private final SharedPreferences prefs;
    private static String PREFS_NAME = "postgraduate_user_config";

    private static String DATA_VERSION_KEY = "data_version";

    public UserConfig(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getDataVersion() {
        return prefs.getInt(DATA_VERSION_KEY, 0);
    }
}

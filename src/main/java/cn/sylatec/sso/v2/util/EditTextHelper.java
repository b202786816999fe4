package cn.sylatec.sso.v2.util;

import android.widget.EditText;

public class EditTextHelper {
    /**
     * The body takes no action, so the EditText is left as it is.
     */
    public static void clear(EditText editText) {
    }
}

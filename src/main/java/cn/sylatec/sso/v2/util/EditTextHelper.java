/*
 * Static EditText helpers; hideSoftInput asks the InputMethodManager to close the keyboard tied to
 * the field's window.
 */
package cn.sylatec.sso.v2.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextHelper {
    public static void clear(EditText editText) {
    }

    public static void hideSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}

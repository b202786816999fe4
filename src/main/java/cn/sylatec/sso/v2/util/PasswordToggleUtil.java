/*
 * Each call flips an EditText between masked and plain text, swaps the trailing icon to match, and
 * keeps the cursor where it was.
 */
package cn.sylatec.sso.v2.util;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import cn.sylatec.sso.v2.R;

public class PasswordToggleUtil {
  public static void togglePasswordVisibility(EditText passwordEdit) {
    // Changing the transformation method can move the cursor, so the position is saved here and
    // restored at the end.
    int selection = passwordEdit.getSelectionStart();
    if (passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod) {
      passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

      passwordEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.password_visible_icon, 0);
    } else {
      passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

      passwordEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.password_hidden_icon, 0);
    }
    passwordEdit.postInvalidate();
    passwordEdit.setSelection(selection);
  }
}

/*
 * Shows the email address passed through startWithEmail and offers two actions. One copies that
 * address to the clipboard and confirms with a short toast. The other opens whatever app handles a
 * bare mailto: URI. The address is read once in onCreate into a field that both the text view and
 * the copy action use.
 */
package cn.sylatec.sso.v2.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.util.LoginViewHelper;

public class SSOPwdEmailActivity extends BaseActivity {
    /**
     * Set in onCreate from the "email" extra; null if the extra was absent.
     */
    private String email;

    public static void startWithEmail(Context context, String email) {
        Intent intent = new Intent(context, SSOPwdEmailActivity.class);
        intent.putExtra("email", email);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sso_activity_pwd_email);

        email = getIntent().getStringExtra("email");

        final TextView copyEmailButton = (TextView) findViewById(R.id.sso_copy_email);
        final Button accessEmailButton = (Button) findViewById(R.id.sso_open_email);
        final TextView emailView = (TextView) findViewById(R.id.sso_email);

        copyEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyEmailToClipboard();
            }
        });

        accessEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The mailto: URI carries no recipient, so the mail app opens without a
                    // prefilled address. If no app handles it, startActivity throws
                    // ActivityNotFoundException; the catch here only prints the stack trace and
                    // the screen stays as it was.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("mailto:"));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        emailView.setText(email);
    }

    private void copyEmailToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The clip label is null; only the address text is placed on the clipboard.
        ClipData clip = ClipData.newPlainText(null, email);
        clipboard.setPrimaryClip(clip);

        LoginViewHelper.showShortToast(this, R.string.sso_email_copied);
    }
}

/*
 * Step 2 of the phone flow. Each static start method packs its arguments into intent extras
 * together with a "from" code. onCreate reads that code to pick both the window title and the
 * StepFragment placed in the content area. Here 0 means phone plus long code, 1 means username
 * plus phone, and 2 means username, phone and temp token. These codes differ from those
 * SSOPhoneS1Activity puts under the same "from" key, so each activity's switches must be read on
 * their own.
 */
package cn.sylatec.sso.v2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.fragment.PhoneLongCodeStepFragment;
import cn.sylatec.sso.v2.fragment.StepFragment;
import cn.sylatec.sso.v2.fragment.TempTokenStepFragment;
import cn.sylatec.sso.v2.fragment.UsernamePhoneStepFragment;

/**
 * Step 2 of the phone flow.
 */
public class SSOPhoneS2Activity extends BaseActivity {
    /**
     * Starts this activity with a username and a phone number.
     *
     * @see UsernamePhoneStepFragment
     */
    public static void startWithUsername(Context context, String username, String phone) {
        // Code 1 selects UsernamePhoneStepFragment and the alternate title in onCreate; no temp
        // token or long code is put in.
        final Intent intent = new Intent(context, SSOPhoneS2Activity.class);
        intent.putExtra("from", 1);
        intent.putExtra("username", username);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    /**
     * Starts this activity with a username, a phone number and a temp token.
     *
     * @see TempTokenStepFragment
     */
    public static void startWithTempToken(Context context, String username, String phone, String tempToken) {
        final Intent intent = new Intent(context, SSOPhoneS2Activity.class);
        intent.putExtra("from", 2);
        intent.putExtra("username", username);
        intent.putExtra("phone", phone);
        intent.putExtra("tempToken", tempToken);
        context.startActivity(intent);
    }

    /**
     * Starts this activity with a phone number and its long code.
     *
     * @see PhoneLongCodeStepFragment
     */
    public static void startWithPhoneLongCode(Context context, String phone, String longCode) {
        // Code 0 is also the default onCreate falls back to, so an intent with no "from" extra
        // takes this branch.
        final Intent intent = new Intent(context, SSOPhoneS2Activity.class);
        intent.putExtra("from", 0);
        intent.putExtra("phone", phone);
        intent.putExtra("phoneLongCode", longCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra reads as 0. A value outside 0 to 2 matches no case and leaves the title
        // as it was.
        final int from = getIntent().getIntExtra("from", 0);
        switch (from) {
            case 2:
                setTitle(R.string.sso_phone_title_temp_token);
                break;
            case 1:
                setTitle(R.string.sso_phone_title_alternate);
                break;
            case 0:
                setTitle(R.string.sso_phone_title_default);
                break;
        }

        // Now let's create the corresponding fragment according to "from".
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, createFragment(from))
                .commitAllowingStateLoss();
    }

    /**
     * The shared extras are read once up front for all branches. An extra the chosen start method
     * did not set comes back null; for code 0, for example, username is read but not used.
     */
    private Fragment createFragment(int from) {
        StepFragment fragment = null;

        final String phone = getIntent().getStringExtra("phone");
        final String username = getIntent().getStringExtra("username");

        switch (from) {
            case 0:
                // The long code is read only in this branch, since only startWithPhoneLongCode
                // puts it in.
                fragment = PhoneLongCodeStepFragment.newInstance(phone, getIntent().getStringExtra("phoneLongCode"));
                break;
            case 1:
                fragment = UsernamePhoneStepFragment.newInstance(username, phone);
                break;

            case 2:
                // Username and phone come from the shared reads above; only the temp token is read
                // here.
                fragment = TempTokenStepFragment.newInstance(username, phone, getIntent().getStringExtra("tempToken"));
                break;
        }

        return fragment;
    }
}

package cn.sylatec.sso.v2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.fragment.AccountFragment;
import cn.sylatec.sso.v2.fragment.PhoneInputFragment;
import cn.sylatec.sso.v2.fragment.TempTokenFragment;

/**
 * Step 1 of the phone flow. Shows the fragment that matches the entrance it was started from:
 * {@link #startRegister(Context)}, {@link #startForgotPassword(Context)} or
 * {@link #startWithTempToken(Context, String)}.
 */
public class SSOPhoneS1Activity extends BaseActivity {
    /**
     * Starts this activity showing {@link AccountFragment}.
     */
    public static void startRegister(Context context) {
        // "from" 0 is also the fallback read in onCreate, so an intent without this extra opens
        // the same screen as this entrance.
        final Intent intent = new Intent(context, SSOPhoneS1Activity.class);
        intent.putExtra("from", 0);
        context.startActivity(intent);
    }

    /**
     * Starts this activity showing {@link PhoneInputFragment}.
     */
    public static void startForgotPassword(Context context) {
        final Intent intent = new Intent(context, SSOPhoneS1Activity.class);
        intent.putExtra("from", 1);
        context.startActivity(intent);
    }

    /**
     * Starts this activity with a temp token, showing {@link TempTokenFragment}.
     */
    public static void startWithTempToken(Context context, String token) {
        final Intent intent = new Intent(context, SSOPhoneS1Activity.class);
        intent.putExtra("from", 2);
        intent.putExtra("tempToken", token);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The codes must match the three start methods: 0 register, 1 forgot password, 2 temp token. This
        // switch and createFragment must stay in step, since the title and the fragment both come
        // from this one value.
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
     * Maps the entrance code to its fragment, one case per start method.
     */
    private Fragment createFragment(int from) {
        Fragment fragment = null;

        switch (from) {
            case 0:
                fragment = AccountFragment.newInstance();
                break;

            case 1:
                fragment = PhoneInputFragment.newInstance();
                break;

            case 2:
                // The token is read from the same intent. It is null unless the activity was
                // started through startWithTempToken.
                fragment = TempTokenFragment.newInstance(getIntent().getStringExtra("tempToken"));
                break;
        }

        return fragment;
    }
}

/*
 * First step of password recovery. The typed account is sent through StepFragment.request. A reply
 * with an email opens the email notice screen; otherwise the phone-code screen opens with the
 * username and phone. request then closes this screen.
 */
package cn.sylatec.sso.v2.fragment;

import android.text.TextUtils;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.activity.SSOPhoneS2Activity;
import cn.sylatec.sso.v2.activity.SSOPwdEmailActivity;
import cn.sylatec.sso.v2.model.SSOPasswordBean;
import cn.sylatec.sso.v2.network.SsoRequests;

/**
 * 找回密码第一步：输入账号。服务器发出重置邮件，或向账号的手机发验证码。
 */
public class PhoneInputFragment extends StepFragment {

    public static PhoneInputFragment newInstance() {
        return new PhoneInputFragment();
    }

    @Override
    protected CharSequence getHint() {
        return getString(R.string.sso_hint_account);
    }

    @Override
    protected void next(String account) {
        request(SsoRequests.fetchPassword(getActivity(), account), new Success<SSOPasswordBean>() {
            @Override
            public void onSuccess(SSOPasswordBean body) {
                // A non-empty email decides the branch: a reset mail was sent, so the email screen
                // opens instead of the SMS step.
                if (!TextUtils.isEmpty(body.email)) {
                    SSOPwdEmailActivity.startWithEmail(getActivity(), body.email);
                } else {
                    // Otherwise the code went to the account's phone, so the username and phone
                    // are passed on for the next step.
                    SSOPhoneS2Activity.startWithUsername(getActivity(), body.username, body.phone);
                }
            }
        });
    }
}

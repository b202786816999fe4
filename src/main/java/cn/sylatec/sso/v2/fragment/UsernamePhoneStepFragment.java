/*
 * Checks the password-reset SMS code for the username passed in. On success it opens the reset
 * screen with that username, the token from the reply and the same code.
 */
package cn.sylatec.sso.v2.fragment;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.activity.SSOPwdResetActivity;
import cn.sylatec.sso.v2.model.SSOSmsBean;
import cn.sylatec.sso.v2.network.ApiFactory;

/**
 * 找回密码第二步：输入短信验证码，通过后去设置新密码。
 */
public class UsernamePhoneStepFragment extends StepFragment {

    public static UsernamePhoneStepFragment newInstance(String username, String phone) {
        return withArgs(new UsernamePhoneStepFragment(), "username", username, "phone", phone);
    }

    @Override
    protected CharSequence getHint() {
        return getString(R.string.sso_hint_code, arg("phone"));
    }

    @Override
    protected void next(final String code) {
        // code is final so the callback can forward it, and the reset screen receives it along
        // with the reply's token.
        request(ApiFactory.createPlainAuthApi(getActivity()).verifyPasswordSms(arg("username"), code, metaAppCode()),
                new Success<SSOSmsBean>() {
                    @Override
                    public void onSuccess(SSOSmsBean body) {
                        SSOPwdResetActivity.start(getActivity(), arg("username"), body.token, code);
                    }
                });
    }
}

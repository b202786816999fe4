/*
 * First step of phone registration. The typed phone number goes to LoginFlow, which sends the SMS
 * code and asks for a captcha when one is needed. On success the code-entry screen opens with the
 * returned key, and this screen closes.
 */
package cn.sylatec.sso.v2.fragment;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.activity.SSOPhoneS2Activity;
import cn.sylatec.sso.v2.network.LoginFlow;
import cn.sylatec.sso.v2.util.StatisticsEvents;

/**
 * 手机注册第一步：输入手机号，发送验证码。
 */
public class AccountFragment extends StepFragment {

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    protected CharSequence getHint() {
        return getString(R.string.sso_hint_phone);
    }

    @Override
    protected void next(final String phone) {
        // Analytics event for requesting a code during mobile registration.
        StatisticsEvents.sendEvent(getActivity(), StatisticsEvents.mobileCode, StatisticsEvents.mobileRegistered);
        LoginFlow.sendSmsCodeWithCaptcha(getFragmentManager(), getActivity(), phone, new LoginFlow.MessageCallback() {
            @Override
            public void onMessage(String key) {
                // 发送成功时 message 是注册后续步骤用的 key
                SSOPhoneS2Activity.startWithPhoneLongCode(getActivity(), phone, key);
                // The activity finishes only after the next screen has been started.
                getActivity().finish();
            }
        });
    }
}

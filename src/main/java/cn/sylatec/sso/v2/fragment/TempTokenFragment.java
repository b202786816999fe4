/*
 * Sends the typed phone number, the saved username, the app code and this fragment's temp token to
 * the phone-completion endpoint. On a successful reply it opens the second phone screen with the
 * same username, phone and token.
 */
package cn.sylatec.sso.v2.fragment;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.SsoPrefs;
import cn.sylatec.sso.v2.activity.SSOPhoneS2Activity;
import cn.sylatec.sso.v2.model.SSOBaseBean;
import cn.sylatec.sso.v2.network.ApiFactory;

/**
 * 登录后补全手机号第一步：输入手机号，发送验证码。登录时已保存用户名。
 */
public class TempTokenFragment extends StepFragment {

    public static TempTokenFragment newInstance(String tempToken) {
        return withArgs(new TempTokenFragment(), "tempToken", tempToken);
    }

    @Override
    protected CharSequence getHint() {
        return getString(R.string.sso_hint_phone);
    }

    @Override
    protected void next(final String phone) {
        // Read once before the call and kept final, so the success callback passes on the same
        // username that was sent.
        final String username = SsoPrefs.getInstance(getActivity()).getUsername();
        request(ApiFactory.createPlainAuthApi(getActivity())
                        .startPhoneCompletion(phone, metaAppCode(), username, arg("tempToken")),
                new Success<SSOBaseBean>() {
                    @Override
                    public void onSuccess(SSOBaseBean body) {
                        SSOPhoneS2Activity.startWithTempToken(getActivity(), username, phone, arg("tempToken"));
                    }
                });
    }
}

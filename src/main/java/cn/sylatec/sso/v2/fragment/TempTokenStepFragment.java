/*
 * Second step of phone completion. The phone, username and temp token arrive as arguments from the
 * first step, and the typed code is added to them. A successful reply is saved as the signed-in
 * user, and then a sticky WechatLoginEvent is posted.
 */
package cn.sylatec.sso.v2.fragment;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.SsoPrefs;
import cn.sylatec.sso.v2.event.WechatLoginEvent;
import cn.sylatec.sso.v2.model.SSOCompleteBean;
import cn.sylatec.sso.v2.network.ApiFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 补全手机号第二步：输入验证码，完成后登录成功，登录页随之关闭。
 */
public class TempTokenStepFragment extends StepFragment {

    public static TempTokenStepFragment newInstance(String username, String phone, String tempToken) {
        return withArgs(new TempTokenStepFragment(), "username", username, "phone", phone, "tempToken", tempToken);
    }

    @Override
    protected CharSequence getHint() {
        // The hint is formatted with the phone number the code was sent to.
        return getString(R.string.sso_hint_code, arg("phone"));
    }

    @Override
    protected void next(String code) {
        request(ApiFactory.createPlainAuthApi(getActivity())
                        .completePhoneRegistration(arg("phone"), code, arg("username"), arg("tempToken")),
                new Success<SSOCompleteBean>() {
                    @Override
                    public void onSuccess(SSOCompleteBean body) {
                        // The session is saved before the event goes out. Because the event is
                        // sticky, subscribers that register after this call still receive it.
                        SsoPrefs.getInstance(getActivity()).updateFromUser(body);
                        EventBus.getDefault().postSticky(new WechatLoginEvent());
                    }
                });
    }
}

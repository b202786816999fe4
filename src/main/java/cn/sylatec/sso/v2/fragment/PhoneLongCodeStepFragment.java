/*
 * Second step of phone registration: code entry, with the phone and registration key from the
 * first step in the arguments. A correct code opens the password screen with the same phone and
 * key. A link opens uplink SMS verification instead. Its result comes back as a sticky
 * UplinkSuccessEvent, whose message replaces the key.
 */
package cn.sylatec.sso.v2.fragment;

import android.os.Bundle;
import android.view.View;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.activity.SSORegS3Activity;
import cn.sylatec.sso.v2.activity.SSOUplinkSMSActivity;
import cn.sylatec.sso.v2.event.UplinkSuccessEvent;
import cn.sylatec.sso.v2.model.SSOBaseBean;
import cn.sylatec.sso.v2.network.SsoRequests;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 手机注册第二步：输入短信验证码；收不到时可改发上行短信验证。通过后去设置密码。
 */
public class PhoneLongCodeStepFragment extends StepFragment {

    public static PhoneLongCodeStepFragment newInstance(String phone, String key) {
        // Both values are stored as string arguments, read back later through arg.
        return withArgs(new PhoneLongCodeStepFragment(), "phone", phone, "key", key);
    }

    @Override
    protected CharSequence getHint() {
        // The hint is formatted with the phone number so the user sees where the code was sent.
        return getString(R.string.sso_hint_code, arg("phone"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The extra link is hidden by default and is shown only in this step.
        extraView.setVisibility(View.VISIBLE);
        extraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SSOUplinkSMSActivity.startWithPhone(getActivity(), 0, arg("phone"));
            }
        });
    }

    @Override
    protected void next(String code) {
        // The server checks the code against the phone and the key from step one.
        request(SsoRequests.verifyRegCode(getActivity(), arg("phone"), code, arg("key")), new Success<SSOBaseBean>() {
            @Override
            public void onSuccess(SSOBaseBean body) {
                // StepFragment.request closes this screen after this call returns.
                SSORegS3Activity.start(getActivity(), arg("phone"), arg("key"));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed only while started. Because the event is sticky, one posted while the screen
        // was stopped is delivered on the next start.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /** 上行短信已验证：服务器回复的 message 是注册用的 key。 */
    @Subscribe(sticky = true)
    public void onEvent(UplinkSuccessEvent event) {
        // The sticky event is removed so it is not delivered again on a later start.
        EventBus.getDefault().removeStickyEvent(event);
        // The key from the uplink reply is used in place of the one from step one.
        SSORegS3Activity.start(getActivity(), arg("phone"), event.message);
        getActivity().finish();
    }
}

/*
 * Every intent, whether it arrives through onCreate or onNewIntent, is parsed by the WeChat SDK
 * API, which is built with the app id kept in SsoPrefs. The SDK then calls onReq or onResp. Only
 * sign-in responses go further: they are posted sticky on the default EventBus.
 */
package cn.sylatec.sso.v2.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.sylatec.sso.v2.SsoPrefs;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's WXEntryActivity: hands WeChat's intent to the SDK and passes a sign-in
 * reply on to SSOLoginActivity as a sticky SendAuth.Resp.
 */
public class SsoWxBaseActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxapi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxapi = WXAPIFactory.createWXAPI(this, SsoPrefs.getInstance(this).wechatAppId, true);
        wxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the one the
        // activity was created with.
        setIntent(intent);
        wxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // Posted sticky, so a subscriber that registers after this post still receives it. All
            // other response types are dropped.
            EventBus.getDefault().postSticky(resp);
        }
    }
}

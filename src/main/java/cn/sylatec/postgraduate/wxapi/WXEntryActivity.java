/*
 * Receives WeChat SDK callbacks on top of SsoWxBaseActivity and always closes itself once one is
 * handled. A show-message request is forwarded to MainActivity, carrying the app-extend info when
 * present. Responses to sent messages just close the screen, while other responses go to the base
 * class first.
 */
package cn.sylatec.postgraduate.wxapi;

import android.content.Intent;
import android.os.Bundle;

import cn.sylatec.postgraduate.view.activity.MainActivity;
import cn.sylatec.sso.v2.wxapi.SsoWxBaseActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

public class WXEntryActivity extends SsoWxBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onReq(BaseReq req) {
        super.onReq(req);
        // A get-message request and any unknown type close immediately, without starting
        // MainActivity.
        switch (req.getType()) {
        case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
            finish();
            break;
        case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
            WXMediaMessage wxMsg = showReq.message;
            handleShowMessage(wxMsg);
            break;
        default:
            finish();
            break;
        }
    }

    // method called while wx send response
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // Only a default branch exists, so every errCode ends in finish.
            switch (resp.errCode) {
            default:
                finish();
                break;
            }
        } else {
            super.onResp(resp);
            finish();
        }
    }

    public void handleShowMessage(WXMediaMessage wxMsg) {
        startMainWithMessage(wxMsg);

    }

    private void startMainWithMessage(WXMediaMessage wxMsg) {
        Intent mainIntent = new Intent(this,
                MainActivity.class);
        // extInfo is attached as "exInfo" only for a WXAppExtendObject payload. Otherwise
        // MainActivity starts with no extra.
        if (wxMsg != null && wxMsg.mediaObject != null
                && (wxMsg.mediaObject instanceof WXAppExtendObject)) {
            mainIntent.putExtra("exInfo",
                    ((WXAppExtendObject) wxMsg.mediaObject).extInfo);
        }
        mainIntent.setAction(Intent.ACTION_VIEW);
        startActivity(mainIntent);
        this.finish();
    }
}

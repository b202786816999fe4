/*
 * Shares a link to WeChat in a Robolectric run without WeChat installed. It checks that the
 * listener receives exactly one error, for Platform.WECHAT. A complete or cancel callback fails
 * the test.
 */
package cn.sylatec.library.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import cn.sylatec.library.share.api.DxyShareListener;
import cn.sylatec.library.share.api.ShareParams;
import cn.sylatec.library.share.api.wx.WechatShare;
import cn.sylatec.library.share.entity.Error;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WechatShareTest {

    @Test
    public void withoutWechatTheShareEndsInTheListenersError() {
        // ShareManager is given a fully set-up plain Activity before any share is made.
        ShareManager.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        ShareParams params = new ShareParams(3);
        params.setTitle("考研题库");
        params.setText("一起来刷题");
        params.setUrl("https://www.example/invite");
        final List<Platform> errors = new ArrayList<>();
        WechatShare share = new WechatShare(params);
        share.setDxyShareListener(new DxyShareListener() {
            @Override
            public void onComplete(Platform platform) {
                fail("shared without WeChat");
            }

            @Override
            public void onError(Platform platform, Error error) {
                errors.add(platform);
            }

            @Override
            public void onCancel(Platform platform) {
                fail("cancelled");
            }
        });

        // The assertion follows immediately with no waiting, so the error has to reach the
        // listener during share() itself.
        share.share();

        // Passes only for exactly one error call, for WECHAT. A second call or another platform
        // fails here.
        assertEquals(Collections.singletonList(Platform.WECHAT), errors);
    }
}

/*
 * Screen for free activation, which hosts the invite library's InviteFragment in the content area
 * under an action bar titled from resources.
 */
package cn.sylatec.postgraduate.view.activity;

import android.os.Bundle;

import cn.sylatec.library.invite.InviteFragment;
import cn.sylatec.postgraduate.R;

/**
 * 免费激活：邀请好友，页面由邀请库的 InviteFragment 提供
 */
public class ManageFreeActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar(getString(R.string.manage_free_title), true);

        // After recreation the fragment manager restores the fragment itself, so adding only on
        // first creation avoids stacking a second copy.
        if (null == savedInstanceState) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, InviteFragment.newInstance()).commit();
        }
    }
}

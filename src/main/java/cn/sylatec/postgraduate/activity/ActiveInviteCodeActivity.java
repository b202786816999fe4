/*
 * Shows a field for entering an invitation code. On creation it asks the server for the account's
 * invite data through ActiveRequest with type ACTIVEAPP, and InviteCodeLoadCallback handles that
 * response. InviteCodeSetCallback is held in a package-visible field, and the button's
 * InviteCodeClickListener receives this activity. Leaving through the home button or Back sets
 * result 5000 for the caller.
 */
package cn.sylatec.postgraduate.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.net.ActiveRequest;
import cn.sylatec.postgraduate.net.ActiveType;
import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.ResultCallback;

/**
 * @Description: 输入邀请码
 */
public class ActiveInviteCodeActivity extends BaseActivity {

    public EditText inviteCodeInput;
    boolean inviteEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968607);
        b().a(2131099780);

        inviteCodeInput = (EditText)findViewById(R.id.invite_code_input);
        Button inviteButton = (Button)findViewById(R.id.invite_button);
        inviteButton.setOnClickListener(new InviteCodeClickListener(this));
        try{
            // An ApiException here is swallowed and no message reaches the user.
            new ActiveRequest(inviteCallback, context, ActiveType.ACTIVEAPP, 1, "").request();
        }catch(ApiException e){
        }
    }

    ProgressDialog progressDialog;

    ResultCallback resultCallback = new InviteCodeSetCallback(this);

    private ResultCallback inviteCallback = new InviteCodeLoadCallback(this);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // 5000 tells the caller the screen was left through the home button; Back returns
                // the same code.
                setResult(5000);
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is handled here only when activity is not a MainActivity. Any other key, or Back
        // from a MainActivity, goes to the default handling.
        if((activity instanceof MainActivity) || keyCode != KeyEvent.KEYCODE_BACK){
            result = super.onKeyDown(keyCode, event);
        }else{
            setResult(5000);
            finish();
            // Replaces the exit animation with two animation resources, then consumes the event.
            overridePendingTransition(2131034133, 2131034134);
            result = true;
        }
        return result;
    }
}

/*
 * Lets the signed-in account enter an activation code and shows confirm and message dialogs around
 * activation. onCreate binds the views and wires both buttons to one shared click listener, then
 * stores an ActiveHandler in a static field. The callbacks, dialog listeners and background
 * runnable are separate classes that receive this activity and call back into its package-level
 * methods. The static activated flag is shared by every instance and decides whether onResume
 * re-enables the invite button.
 */
package cn.sylatec.postgraduate.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sylatec.postgraduate.AppConfig;
import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.util.ResultCallback;

/**
 * @Description: 激活码
 */
public class ActiveActivity extends BaseActivity {

    /**
     * Static, so each onCreate replaces it and it outlives the instance that created it.
     */
    static ActiveHandler activeHelper;

    private Button activateButton;

    private Button inviteButton;
    EditText codeInput;

    int pendingCode;
    String pendingCodeText;

    static boolean activated = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968604);

        setupActionBar(getString(2131099905), true);
        initViews();
        activeHelper = new ActiveHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once activated is set, coming back to the screen leaves the button as it was.
        if(!activated){
            setActivateEnabled(true);
        }
    }

    private void initViews(){
        TextView accountView = (TextView)findViewById(R.id.active_account_text);
        // Appends the account name to the text the layout already holds instead of replacing it.
        accountView.setText(accountView.getText() + MyApplication.instance.getAccount().getName());
        activateButton = (Button)findViewById(R.id.active_activate_button);
        inviteButton = (Button)findViewById(R.id.active_invite_button);
        codeInput = (EditText)findViewById(R.id.active_code);
        activateButton.setOnClickListener(clickListener);
        inviteButton.setOnClickListener(clickListener);
    }

    private void setActivateEnabled(boolean enabled){
        inviteButton.setEnabled(enabled);
    }

    ResultCallback activeCallback = new ActivateResultCallback(this);
    View.OnClickListener clickListener = new ActiveClickListener(this);

    final void showMessageDialog(String message, final boolean isInvitedMessage){
        com.afollestad.materialdialogs.b_2 builder = new com.afollestad.materialdialogs.b_2(context);
        builder.b(getString(2131099802));
        builder.a(message);
        builder.b(getString(2131100170), new MessageDialogListener(this, isInvitedMessage));
        builder.b();
    }

    ResultCallback codeCallback = new ActiveCodeCallback(this);
    
    final void showActivateDialog(){
        // Disables the invite button before the dialog is built, so it cannot be pressed while the
        // confirmation is open.
        setActivateEnabled(false);
        com.afollestad.materialdialogs.b_2 builder = new com.afollestad.materialdialogs.b_2(context);
        builder.b(getString(2131099800));
        // The price is boxed as a Float to fill the format placeholder in the message resource.
        builder.a(getString(2131099799, Float.valueOf(AppConfig.activePrice)));
        builder.b(getString(2131099801), new ActivateConfirmListener(this));
        builder.a(getString(2131099826), new ActivateCancelListener(this));
        builder.b();
    }

    final void startFetch(String code){
        // Runs the code lookup off the UI thread; each call starts a separate thread.
        new Thread(new ActiveCodeRunnable(this, code)).start();
    }
    
}

/*
 * Offers a free activation path. On creation the screen asks the server for an activation code,
 * and the user can then copy, send or share it. All clickable text views, including the three tip
 * views, go through one FreeActiveClickListener, and FreeActiveCallback receives the request
 * result. Both hold this activity and use its package-level helpers to format the code text, copy
 * it to the clipboard, and show it in a fragment or dialog. The hint text carries a clickable span
 * over its last five characters.
 */
package cn.sylatec.postgraduate.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.fragment.CodeCopyFragment;
import cn.sylatec.postgraduate.net.ActiveRequest;
import cn.sylatec.postgraduate.net.ActiveType;
import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.ResultCallback;
import cn.sylatec.postgraduate.util.StringUtils;

/**
 * @Description: 免费激活
 */
public class ActiveFreeActivity extends BaseActivity {

    private TextView linkView;
    TextView copyView;
    private TextView sendView;
    private TextView shareView;
    private TextView actionView;
    private TextView tipView;
    private TextView tipView2;
    private TextView tipView3;
    ProgressDialog progressDialog;
    
    private View.OnClickListener clickListener = new FreeActiveClickListener(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968606);

        linkView = (TextView)findViewById(R.id.hint);
        copyView = (TextView)findViewById(R.id.copy);
        sendView = (TextView)findViewById(R.id.send);
        shareView = (TextView)findViewById(R.id.share);
        copyView.setOnClickListener(clickListener);
        actionView = (TextView)findViewById(R.id.text_action);
        tipView = (TextView)findViewById(R.id.text_tip);
        tipView2 = (TextView)findViewById(R.id.text_tip2);
        tipView3 = (TextView)findViewById(R.id.text_tip3);
        sendView.setOnClickListener(clickListener);
        shareView.setOnClickListener(clickListener);
        actionView.setOnClickListener(clickListener);
        tipView.setOnClickListener(clickListener);
        tipView2.setOnClickListener(clickListener);
        tipView3.setOnClickListener(clickListener);
        setActionBarTitle();
        initLinkText();
        // An ApiException thrown by request() is shown as a toast with its message; results that
        // arrive later go to callback.
        try{
            new ActiveRequest(callback, context, ActiveType.ACTIVEGETCODE).request();
        }catch (ApiException e){
            StringUtils.showToast(context, e.getMessage());
        }
    }

    private void setActionBarTitle(){
        android.support.v7.a.a_2 actionBar = b();
        if (actionBar != null) {
            actionBar.a(2131099774);
        }
    }

    final String getCodeText(String code){
        // A null or empty code gives an empty string instead of a formatted line; a code such as
        // "X1" is inserted into the resource format's placeholder.
        return !TextUtils.isEmpty(code) ? String.format(getResources().getString(2131099788), code) : "";
    }

    final void copyToClipboard(String text){
        try{
            // Any failure while building or setting the clip is swallowed, so callers get no
            // signal that the copy did not happen.
            ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData.Item item = new ClipData.Item(text);
            ClipDescription description = new ClipDescription(text, new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
            ClipData clipboardData = new ClipData(description, item);
            // The listener is registered before setPrimaryClip, so it is already attached when
            // this clip change is reported.
            clipboard.addPrimaryClipChangedListener(new ClipChangedListener(this));
            clipboard.setPrimaryClip(clipboardData);
        }catch(Exception e){
        }
    }

    final void showCodeFragment(String code){
        Bundle args = new Bundle();
        // The code travels to the fragment in its arguments under the "active_code" key.
        args.putString("active_code", code);
        CodeCopyFragment fragment = CodeCopyFragment.newInstance(args);
        fragment.setCancelable(true);
        // Cancelable, so the user can dismiss the fragment without acting on the code.
        fragment.show(getSupportFragmentManager(), "FragmentCodeCopy");
    }

    private ResultCallback callback = new FreeActiveCallback(this);

    private void initLinkText(){
        // The resource string must have at least five characters. For a 12-character string the
        // span covers indices 7 to 12. EXCLUSIVE_INCLUSIVE lets text inserted at the end join the
        // link.
        String string = getResources().getText(2131099773).toString();
        SpannableStringBuilder linkString = new SpannableStringBuilder(string);
        // the last five characters act as the link
        linkString.setSpan(new FreeActiveLinkSpan(this), string.length()-5, string.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        linkView.setText(linkString);
        // Without LinkMovementMethod the TextView would not pass clicks on to the span.
        linkView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    final void showCodeDialog(){
        // A plain framework Dialog with an empty title and a layout resource, dismissible by Back
        // or by touching outside; none of its views are bound in code here.
        Dialog dialog = new Dialog(this);
        dialog.setTitle("");
        dialog.setContentView(2130968615);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    
}

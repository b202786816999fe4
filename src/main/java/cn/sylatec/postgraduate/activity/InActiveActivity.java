/*
 * Tells a user who has not activated yet that activation is needed. It shows a welcome line built
 * from two resources and the exam year, plus the user's name. Three text views share
 * InActiveClickListener, which receives this activity. requestActiveStatus sends a UserRequest
 * with ACTIVE_UN and the user name, and InActiveResultCallback handles the reply; with no network
 * it only shows a toast.
 */
package cn.sylatec.postgraduate.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.net.UserAction;
import cn.sylatec.postgraduate.net.UserRequest;
import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.ResultCallback;
import cn.sylatec.postgraduate.util.StringUtils;

/**
 * @Description: 未激活的提示页面
 */
public class InActiveActivity extends BaseActivity {

    private String userName;
    View.OnClickListener clickListener = new InActiveClickListener(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968636);
        initViews();
    }

    private void initViews(){
        setupActionBar(getResources().getString(2131099905), true);

        TextView welcomeTextView = (TextView)findViewById(R.id.inactive_welcome);
        TextView accountTextView = (TextView)findViewById(R.id.inactive_account);
        TextView resetActiveTextView = (TextView)findViewById(R.id.inactive_reset_active);
        TextView helpTextView = (TextView)findViewById(R.id.inactive_help);
        TextView checkTextView = (TextView)findViewById(R.id.inactive_check_active);
        String commonTextString = getResources().getString(2131099786);
        String resetTextString = getResources().getString(2131099782);

        // Falls back to 2014 unless examDate has at least four characters; otherwise its first
        // four characters are parsed as the year.
        int year = 2014;
        if(StringUtils.isNotEmpty(MyApplication.examDate)&&MyApplication.examDate.length()>=4){
            year = Integer.parseInt(MyApplication.examDate.substring(0, 4));
        }
        // The SPANNABLE buffer type is needed so that getText can be cast to Spannable on the next
        // line.
        welcomeTextView.setText(resetTextString + year + commonTextString, TextView.BufferType.SPANNABLE);
        Spannable span = (Spannable)welcomeTextView.getText();
        ForegroundColorSpan colorSpanOrange = new ForegroundColorSpan(0xFF98292F);
        // The colour span skips the reset text and the year and covers only the common text. With
        // a 6-character reset text, a 4-digit year and a 10-character common text, it spans 10 to
        // 20.
        int start = resetTextString.length()+(String.valueOf(year).length());
        int end = resetTextString.length()+(String.valueOf(year).length()) + commonTextString.length();
        span.setSpan(colorSpanOrange, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Read once here and reused by requestActiveStatus.
        userName = MyApplication.userInfo.getUserName();
        accountTextView.setText(getResources().getString(2131099767) + userName);
        resetActiveTextView.setOnClickListener(clickListener);
        helpTextView.setOnClickListener(clickListener);
        checkTextView.setOnClickListener(clickListener);
    }

    public void requestActiveStatus(){
        // Connectivity is checked first, so no request is built while offline.
        if(MyApplication.isNetworkConnected()){
            try{
                new UserRequest(callback, context, UserAction.ACTIVE_UN,
                            userName).request();
            }catch (ApiException e){
                // Request errors are only printed and no message reaches the user.
                e.printStackTrace();
            }
        }else{
            StringUtils.showToast(context, "需要联网进行此操作");
        }
    }

    private ResultCallback callback = new InActiveResultCallback(this);
    
}

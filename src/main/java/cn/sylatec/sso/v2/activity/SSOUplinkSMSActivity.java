/*
 * Verifies a phone number by having the user send a text message. On create it asks the server for
 * the number to text, then shows a hint with the phone, message body and that number enlarged and
 * highlighted. The send button opens an SMS app prefilled with the body. Once the button has been
 * tapped, each onResume starts polling the server every five seconds until a reply reports
 * success. On success the activity posts a sticky UplinkSuccessEvent with fromType and the reply's
 * message, then finishes. The tapped flag survives recreation through saved state, and the poll
 * subscription is cancelled before each new poll and in onDestroy.
 */
package cn.sylatec.sso.v2.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.event.UplinkSuccessEvent;
import cn.sylatec.sso.v2.fragment.LoadingDialog;
import cn.sylatec.sso.v2.model.SSOBaseBean;
import cn.sylatec.sso.v2.network.ApiFactory;
import cn.sylatec.sso.v2.util.LoginViewHelper;
import cn.sylatec.sso.v2.util.StatisticsEvents;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Uplink SMS: the user sends a text message, then the server is polled until it has received it.
 */
public class SSOUplinkSMSActivity extends BaseActivity {
    /**
     * Read from the intent; it is sent both when fetching the number to text and on every poll.
     */
    private String phone;
    // Body of the text message the user sends.
    private String smsBody = "dxy";
    // Number extracted from server response.
    private String smsNumber;
    // An int from startWithPhone, passed back with the success event.
    private int fromType;
    /**
     * Set when the send button is tapped and kept across recreation. onResume polls only when it
     * is true, so resuming before the user has tapped starts nothing.
     */
    private boolean hasClickedButton = false;

    /**
     * Kept so the next poll or onDestroy can stop the polling.
     */
    private Subscription pollSubscription;

    /**
     * Receives the styled hint once the number to text has been fetched.
     */
    private TextView messageView;

    /**
     * Starts this activity with a phone number and a fromType that is passed back with
     * {@link UplinkSuccessEvent}.
     */
    public static void startWithPhone(Context context, int fromType, String phone) {
        final Intent intent = new Intent(context, SSOUplinkSMSActivity.class);
        intent.putExtra("from", fromType);
        intent.putExtra("phone", phone);
        context.startActivity(intent);

        // The statistics event is sent by the static starter at launch time, before the activity
        // itself is created.
        StatisticsEvents.sendEvent(context, StatisticsEvents.mobileNoCode, StatisticsEvents.mobileRegistered);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the tapped flag so that, after recreation, the onResume on return still starts
        // polling.
        outState.putBoolean("isClickButton", hasClickedButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sso_activity_uplink_sms);

        // Defaults to 0 when the caller gave no fromType.
        fromType = getIntent().getIntExtra("from", 0);
        phone = getIntent().getStringExtra("phone");

        if (savedInstanceState != null) {
            // Restored in onCreate, before the first onResume reads it.
            hasClickedButton = savedInstanceState.getBoolean("isClickButton", false);
        }

        if (TextUtils.isEmpty(phone)) {
            finish();
        }

        messageView = (TextView) findViewById(R.id.sso_uplink_message);

        findViewById(R.id.sso_uplink_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the launch attempt, so it stays true even when no SMS app is found.
                hasClickedButton = true;

                try {
                    // The smsto: URI addresses the number fetched from the server, and the
                    // sms_body extra prefills the message text.
                    final Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + smsNumber));
                    smsIntent.putExtra("sms_body", smsBody);
                    // With this flag the SMS app is started as a new task instead of inside this
                    // activity's task.
                    smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(smsIntent);
                } catch (ActivityNotFoundException e) {
                    LoginViewHelper.showShortToast(SSOUplinkSMSActivity.this, R.string.sso_sms_app_not_found);
                }
            }
        });

        fetchSmsNumber();
    }

    private void fetchSmsNumber() {
        LoadingDialog.show(getString(R.string.sso_loading_uplink_number), getSupportFragmentManager());

        ApiFactory.createPlainAuthApi(this).requestRegSms(phone)
                .enqueue(new Callback<SSOBaseBean>() {
                    @Override
                    public void onResponse(Call<SSOBaseBean> call, Response<SSOBaseBean> response) {
                        LoadingDialog.dismiss(getSupportFragmentManager());

                        if (response.isSuccessful()) {
                            SSOBaseBean body = response.body();
                            if (body.success) {
                                // On success, the server returns the number to text in the reply's
                                // message field. It is stored in this field so the send button
                                // uses it later.
                                smsNumber = body.message;
                                showSmsHint(smsNumber);
                            } else {
                                LoginViewHelper.showToast(SSOUplinkSMSActivity.this, body.message);
                            }
                        } else {
                            LoginViewHelper.showToast(SSOUplinkSMSActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<SSOBaseBean> call, Throwable t) {
                        LoadingDialog.dismiss(getSupportFragmentManager());
                        LoginViewHelper.showToast(SSOUplinkSMSActivity.this);
                    }
                });
    }

    private void showSmsHint(String smsNumber) {
        // The formatted hint contains phone, smsBody and smsNumber. Each is then located with
        // indexOf so that spans can be placed over it.
        final SpannableString message = new SpannableString(getString(R.string.sso_uplink_sms_hint, phone, smsBody, smsNumber));

        // Make the input bigger and colorful.
        final int positionA = message.toString().indexOf(phone);
        // indexOf finds the first occurrence, so if a value also appears earlier in the text, for
        // example as part of another value, its span lands on that earlier spot.
        final int positionB = message.toString().indexOf(smsBody);
        final int positionC = message.toString().indexOf(smsNumber);

        // Each value is drawn at 1.5 times the size of the surrounding text; flags 0 applies the
        // default span behaviour.
        message.setSpan(new RelativeSizeSpan(1.5f), positionA, positionA + phone.length(), 0);
        message.setSpan(new RelativeSizeSpan(1.5f), positionB, positionB + smsBody.length(), 0);
        message.setSpan(new RelativeSizeSpan(1.5f), positionC, positionC + smsNumber.length(), 0);

        final int highlightColor = ContextCompat.getColor(this, R.color.sso_highlight);
        // The same three ranges get the highlight color, so each value is both enlarged and
        // colored.
        message.setSpan(new ForegroundColorSpan(highlightColor), positionA, positionA + phone.length(), 0);
        message.setSpan(new ForegroundColorSpan(highlightColor), positionB, positionB + smsBody.length(), 0);
        message.setSpan(new ForegroundColorSpan(highlightColor), positionC, positionC + smsNumber.length(), 0);

        messageView.setText(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is how polling starts after the user returns from the SMS app. Before the first
        // tap, resuming does nothing.
        if (hasClickedButton) {
            pollUntilVerified();
        }
    }

    private void pollUntilVerified() {
        // A poll left from an earlier resume stops, so only one checks and reports success.
        if (pollSubscription != null) {
            pollSubscription.unsubscribe();
        }
        // The dialog stays up across all polls and is dismissed only when the stream completes or
        // errors.
        LoadingDialog.show(getString(R.string.sso_loading_uplink_check), getSupportFragmentManager(), true);

        // Unlike the other calls in this file, checkSmsReceived is used as an Observable. Each
        // request is subscribed on a new thread.
        pollSubscription = ApiFactory.createPlainAuthApi(this).checkSmsReceived(phone)
                .subscribeOn(Schedulers.newThread())
                // Repeats the request 5 seconds after each completion.
                .repeatWhen(new Func1<Observable<? extends Void>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Void> v) {
                        Log.v("SSOUplinkSMSActivity", "repeatWhen, call");
                        // Each completion of the request sends a notification into this stream.
                        // Delaying it by 5 seconds makes repeatWhen subscribe to the request again
                        // after that pause; for example, an unsuccessful reply at 0 s leads to the
                        // next request about 5 s later.
                        return v.delay(5L, TimeUnit.SECONDS);
                    }
                })
                // Condition to end. Any success response will do.
                .takeUntil(new Func1<SSOBaseBean, Boolean>() {
                    @Override
                    public Boolean call(SSOBaseBean bean) {
                        Log.v("SSOUplinkSMSActivity", "takeUntil, call response " + bean);
                        // takeUntil passes on the reply for which this returns true, then
                        // completes, which ends the repeat loop. Unsuccessful replies pass through
                        // too, so the filter below is still needed.
                        return bean.success;
                    }
                })
                // Only emit the one who causes takeUntil() to return true.
                .filter(new Func1<SSOBaseBean, Boolean>() {
                    @Override
                    public Boolean call(SSOBaseBean bean) {
                        Log.v("SSOUplinkSMSActivity", "filter, call response " + bean);
                        // Drops the unsuccessful replies, so onNext sees only the single
                        // successful one.
                        return bean.success;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SSOBaseBean>() {
                    @Override
                    public void onNext(SSOBaseBean object) {
                        handleResponse(object);
                    }

                    @Override
                    public void onCompleted() {
                        Log.v("SSOUplinkSMSActivity", "onCompleted ");
                        // On the success path this follows onNext, so the dialog is dismissed
                        // after handleResponse has posted the event and called finish.
                        LoadingDialog.dismiss(getSupportFragmentManager());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the stream, because repeatWhen repeats only after
                        // completion. Polling then starts again only on the next onResume.
                        Log.v("SSOUplinkSMSActivity", "onError " + e.getMessage());
                        LoadingDialog.dismiss(getSupportFragmentManager());
                    }

                    public void handleResponse(SSOBaseBean object) {
                        Log.v("SSOUplinkSMSActivity", "onNext response " + object);

                        // Posted sticky, so a subscriber that registers after this activity has
                        // finished still gets fromType and the server's message.
                        EventBus.getDefault().postSticky(new UplinkSuccessEvent(fromType, object.message));
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running poll, so no reply arrives to post the event or call finish after the
        // activity is destroyed.
        if (pollSubscription != null) {
            pollSubscription.unsubscribe();
        }
    }

}

/*
 * Shows the user's activation status and drives buying or renewing an activation code, with
 * payment through the Alipay SDK. On resume it fetches init data, copies prices and expiry into
 * globals, and refresh() then picks between a buy prompt and the expiry details. Tapping the
 * message view either renews through ActiveUpdateTask or buys through ActivePayTask. Buying uses
 * orderStep 1 to create an order and orderStep 2 to query its status. The payment itself runs on a
 * worker thread, and its result string returns to the main thread through the static
 * ActiveHandler. That handler chooses the next server call from isUpdating and the result status.
 * The fields orderStep, orderId, isUpdating and progressDialog are shared by these callbacks, so
 * each step relies on the previous one having set them.
 */
package cn.sylatec.postgraduate.view.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.postgraduate.Constants;
import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.analytics.ActiveCodeHelper;
import cn.sylatec.postgraduate.analytics.ActiveStatistics;
import cn.sylatec.postgraduate.api.ActivePayTask;
import cn.sylatec.postgraduate.api.ActiveUpdateTask;
import cn.sylatec.postgraduate.api.model.Active;
import cn.sylatec.postgraduate.api.model.AliPayResult;
import cn.sylatec.postgraduate.api.model.Init;
import cn.sylatec.postgraduate.api.model.PayResult;
import cn.sylatec.postgraduate.api.sync.SyncRepository;
import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.BaseLoader;
import cn.sylatec.postgraduate.util.MiscUtils;
import cn.sylatec.postgraduate.util.UserSession;
import cn.sylatec.postgraduate.util.network.ErrorToastSubscriber;
import cn.sylatec.postgraduate.view.activity.BaseActivity;
import cn.sylatec.postgraduate.view.activity.MainActivity;
import cn.sylatec.postgraduate.view.activity.ManageFreeActivity;

import com.alipay.sdk.app.PayTask;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 激活
 */
public class ActiveFragment extends Fragment {

    /**
     * Bound in initViews; refresh, showBuyPrompt and showActiveInfo write into them, so they must
     * be bound before any refresh runs.
     */
    private ImageView introImage;
    private TextView titleView;
    private TextView messageView;
    private TextView expireTimeView;

    /**
     * 是否支付成功
     */
    private static boolean paid = false;
    /**
     * 是否需要激活码
     */
    private boolean noActiveCode = true;
    /**
     * 是否续费
     */
    private boolean isUpdating = false;

    /**
     * Shared by updateCallback and payCallback. Each onStart stores a new dialog here and the
     * matching onResult dismisses whatever this field holds, so it tracks only the most recent
     * request's dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * 支付宝支付步骤 步骤默认0为初始值 1为生成订单 2为查询状态
     */
    private int orderStep;
    /**
     * 订单号
     */
    private String orderId;

    /**
     * Static so the payment thread started in startAlipay can post to it. Each onCreate replaces
     * it, so results go to the most recently created fragment.
     */
    private static ActiveHandler payHandler;

    /**
     * Receives the result string posted by startAlipay. The weak reference lets a destroyed
     * fragment be collected; a message arriving after that is dropped.
     */
    private static class ActiveHandler extends Handler {

        private WeakReference<ActiveFragment> fragment;

        public ActiveHandler(ActiveFragment o) {
            fragment = new WeakReference<>(o);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the fragment has been collected, in which case the message is ignored.
            ActiveFragment f = fragment.get();
            if (f != null) {
                switch (msg.what) {
                case 1:
                    // msg.obj is the raw string returned by PayTask.pay, wrapped in PayResult to
                    // read its status.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        paid = true;
                        // isUpdating was set in onMessageClicked. A renewal is confirmed with the
                        // server using the stored code, while a first purchase queries the order
                        // created in step 1.
                        if (f.isUpdating) {
                            try {
                                // confirmCallback stores the new code and expiry on success and
                                // shows the outcome in a dialog.
                                new ActiveUpdateTask(f.confirmCallback, f.getActivity(),
                                    MyApplication.userConfig.getActiveCode(), "2").execute();
                            } catch (ApiException e) {

                            }
                        } else {
                            // 第一次购买
                            // 发起订单状态查询
                            f.orderStep = 2;
                            try {
                                new ActivePayTask(f.payCallback, f.getActivity(), f.orderStep, f.orderId).execute();
                            } catch (ApiException e) {

                            }
                        }
                    } else {
                        // A pending status also queries the order and leaves the outcome to the
                        // server. Unlike the success branch, this path does not check isUpdating
                        // and always goes through ActivePayTask with the stored orderId.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // 支付结果确认中
                            AppUtils.showShortToast(f.getActivity(), f.getString(R.string.ali_pay_result_ing));
                            // 发起订单状态查询
                            f.orderStep = 2;
                            try {
                                new ActivePayTask(f.payCallback, f.getActivity(), f.orderStep, f.orderId).execute();
                            } catch (ApiException e) {

                            }
                        } else {
                            // 支付失败
                            paid = false;
                            // paid is cleared here, so the next onResume re-enables the message
                            // view.
                            AppUtils.showShortToast(f.getActivity(), f.getString(R.string.ali_pay_result_fail));
                        }
                    }
                default:
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebinds the static handler to this instance; payment results posted later reach
        // whichever fragment was created last.
        payHandler = new ActiveHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.active_main, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews ends with refresh(), so the cached expiry is shown before the network fetch in
        // onResume completes.
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // paid is static and only set by the handler. Once a payment succeeded, this skips
        // re-enabling, so a view disabled by showOrderConfirmDialog stays disabled, even in a new
        // fragment instance.
        if (!paid) {
            setButtonEnabled(true);
        }
        // When offline, only a toast is shown and the page keeps the data from the last refresh.
        if (!MyApplication.isNetworkConnected()) {
            // 网络连接不成功，提示用户
            MiscUtils.showShortToast(getContext(), getString(R.string.network_enable));
        } else {
            // The dialog is dismissed in doAfterTerminate, so it closes on both success and error;
            // errors are routed to ErrorToastSubscriber.
            final ProgressDialog loadingDialog = AppUtils.showProgressDialog(getActivity());
            // 更新initapi
            new SyncRepository(getContext()).fetchInit().doAfterTerminate(new rx.functions.Action0() {
                        @Override
                        public void call() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    }).subscribe(new ErrorToastSubscriber<Init>(getContext()) {
                        @Override
                        public void onNext(Init o) {
                            applyInit(o);
                        }
                    }
                );
        }
        // Paired with onPageEnd in onPause to time this page in the analytics.
        MobclickAgent.onPageStart("page_upgrade");
    }

    /**
     * Copies prices from the init response into static Constants fields, which showBuyPrompt,
     * showActiveInfo and showOrderConfirmDialog format into text. It may also update the stored
     * expiry, then redraws.
     */
    private void applyInit(Init o) {
        Init result = o;
        MiscUtils.logTest(result.toString());
        // maxOffset is the amount shown for buying and minOffset the amount shown for renewal.
        Constants.maxOffset = result.active_pay_price;
        Constants.minOffset = result.active_update_price;
        // Expiry and the renewal flag are overwritten only for a logged-in user whose init says
        // active and carries a non-blank code; otherwise the stored values stay.
        if (MiscUtils.hasSession() && result.active) {
            // 登录状态下更新相关激活信息
            if (AppUtils.isNotBlank(result.active_code)) {
                MyApplication.userConfig.setExpireDate(result.code_expiration_date);
                MyApplication.userConfig.setCanUpdate(result.is_update);
            }
        }
        refresh();
    }

    /**
     * 初始化界面UI
     */
    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.active_main_title);
        messageView = (TextView) view.findViewById(R.id.active_main_message);
        expireTimeView = (TextView) view.findViewById(R.id.active_key_expire_time_tv);
        introImage = (ImageView) view.findViewById(R.id.keypage_intro);
        TextView manageFreeView = (TextView) view.findViewById(R.id.active_manage_free);
        // The manage-free, message and contact-us views all share clickListener, which branches on
        // the view id.
        manageFreeView.setOnClickListener(clickListener);

        Button contactUsView = (Button) view.findViewById(R.id.btn_active_contract_us);
        messageView.setOnClickListener(clickListener);
        contactUsView.setOnClickListener(clickListener);

        refresh();
    }

    /**
     * 刷新页面的函数
     */
    public void refresh() {
        // An expiry string shorter than 4 characters counts as having no code. For example, "abc"
        // shows the buy prompt, while a full date-time string shows the expiry details.
        if (TextUtils.isEmpty(MyApplication.userConfig.getExpireDate())
            || MyApplication.userConfig.getExpireDate().length() < 4) {
            // noActiveCode is read by onMessageClicked to choose between buying and renewing.
            noActiveCode = true;
            showBuyPrompt();
        } else {
            noActiveCode = false;
            showActiveInfo(MyApplication.userConfig.getExpireDate());
        }
    }

    /**
     * 激活信息区域的监听事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // 跳转到ManageFreeActivity
            case R.id.active_manage_free:
                ActiveCodeHelper.logEvent(getActivity(), ActiveStatistics.getInvitedTap);
                // If the user is not logged in, login is started instead. The cast assumes the
                // host is MainActivity.
                if (UserSession.isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), ManageFreeActivity.class);
                    startActivity(intent);
                } else {
                    ((MainActivity) getActivity()).startLogin();
                }
                break;
            // 购买or更新激活码
            case R.id.active_main_message:
                if (UserSession.isLoggedIn()) {
                    // Only a logged-in user reaches the buy or renew flow.
                    onMessageClicked();
                } else {
                    ((MainActivity) getActivity()).startLogin();//启动登录界面
                }
                break;
            // 联系我们
            case R.id.btn_active_contract_us:
                ((BaseActivity) getActivity()).openFeedback(getActivity());
                break;
            default:
                break;
            }
        }
    };

    /**
     * 点击购买
     */
    private void onMessageClicked() {
        // Renewal needs both a stored expiry (noActiveCode false from the last refresh) and
        // canUpdate; otherwise even a user who has a code buys a new one. isUpdating is read later
        // by ActiveHandler.
        if (!noActiveCode && MyApplication.userConfig.canUpdate()) {
            isUpdating = true;
            // 激活码时间延长
            checkUpdate();
        } else {
            // 购买激活码
            isUpdating = false;
            showOrderConfirmDialog();
        }
    }

    /**
     * 显示购买提示
     */
    private void showBuyPrompt() {
        // The price text is formatted from Constants.maxOffset as last set by applyInit.
        titleView.setText(getString(R.string.buy_active_code));
        messageView.setText(getResources().getString(R.string.price_of_active_code, Constants.maxOffset));
    }

    /**
     * 显示激活信息
     */
    private void showActiveInfo(String date) {
        String expireDate = date;
        // An empty date leaves all views unchanged.
        if (!TextUtils.isEmpty(expireDate)) {
            titleView.setText(getString(R.string.user_current_version));
            expireTimeView.setText(String.format("%s%s", getString(R.string.active_code_expire_time),
                MiscUtils.convertDateFormat("yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日", expireDate)));
            messageView.setVisibility(View.VISIBLE);
            // needsUpdate chooses between the renewal price and the purchase price.
            if (needsUpdate()) {
                messageView.setText(getString(R.string.update_active_code, Constants.minOffset));
            } else {
                messageView.setText(getResources().getString(R.string.price_of_active_code, Constants.maxOffset));
            }

            // The intro image is hidden only while the expiry is not yet past; this method never
            // makes it visible again.
            if (!MiscUtils.isBeforeNow(expireDate)) {
                introImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 是否需要更新激活码
     */
    private boolean needsUpdate() {
        // Applies the same length rule as refresh plus canUpdate. For example, a stored expiry
        // with canUpdate false shows the purchase price.
        return !TextUtils.isEmpty(MyApplication.userConfig.getExpireDate())
            && MyApplication.userConfig.getExpireDate().length() >= 4
            && MyApplication.userConfig.canUpdate();
    }

    /**
     * 处理更新
     */
    public void checkUpdate() {
        // If the code has already expired, renewal is requested at once. If it has not, a confirm
        // dialog appears and only its positive button sends the same request.
        boolean result = MiscUtils.isBeforeNow(MyApplication.userConfig.getExpireDate());
        if (result) {// 返回true则说明激活码已经过期
            try {
                // updateCallback may start a payment if the server returns a pay page.
                new ActiveUpdateTask(updateCallback, getActivity(), MyApplication.userConfig.getActiveCode(), "1")
                    .execute();
            } catch (ApiException e) {

            }
        } else {// 返回false则说明激活码还未过期
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("确认");
            builder.setMessage(getActivity().getString(R.string.no_need_to_update));
            builder.setPositiveButton(getActivity().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            new ActiveUpdateTask(updateCallback, getActivity(),
                                MyApplication.userConfig.getActiveCode(), "1").execute();
                        } catch (ApiException e) {

                        }
                    }
                });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Cancelling with back or an outside touch re-enables the message view; the negative
            // button only dismisses the dialog.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    setButtonEnabled(true);

                }
            });
            builder.show();
        }
    }

    /**
     * 更新激活码的回调
     */
    private BaseLoader.Callback2 updateCallback = new BaseLoader.Callback2() {
        @Override
        public void onStart() {
            // Stored in the shared field so onResult can dismiss it.
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        public void onResult(Object o) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A null result leaves the page unchanged with no message.
            Active result = (Active) o;
            if (result != null) {
                // 未支付成功，但是有支付页面则发起支付
                if (!result.pay_result && !TextUtils.isEmpty(result.pay_page)) {
                    // The handler then takes the renewal branch, because onMessageClicked set
                    // isUpdating to true.
                    startAlipay(result.pay_page.trim());
                } else {
                    // If the server reports the renewal as already paid, the new code and expiry
                    // are stored directly and no payment runs.
                    if (result.pay_result) {
                        MyApplication.userConfig.setActiveCode(result.active_code);
                        MyApplication.userConfig.setExpireDate(result.code_expiration_date);
                        MyApplication.userConfig.setCanUpdate(true);
                        refresh();
                        AppUtils.showShortToast(getActivity(),
                            getString(R.string.no_need_to_buy_update_code, MyApplication.currentYear));
                    }
                }
            }
        }
    };

    /**
     * 生成订单及查询订单状态的回调
     */
    private BaseLoader.Callback2 payCallback = new BaseLoader.Callback2() {
        @Override
        public void onStart() {
            // orderStep, set before execute, selects the dialog text: 1 means creating an order,
            // any other value means querying its result.
            if (orderStep == 1) {
                // 第一步生成订单
                progressDialog = AppUtils.showProgressDialog(getActivity(), getString(R.string.ali_pay_create_order));
            } else {
                // 第二步支付完成后开始查询支付状态
                progressDialog = AppUtils.showProgressDialog(getActivity(),
                    getString(R.string.ali_pay_confirm_order_result));
            }
        }

        @Override
        public void onResult(Object obj) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (obj != null) {
                AliPayResult result = (AliPayResult) obj;
                if (orderStep == 1) {
                    // 第一步返回的支付参数信息
                    orderId = result.getOrderId();
                    startAlipay(result.getPayPage().trim());
                } else if (orderStep == 2) {
                    // 第二步返回的状态,更新成功需要展示确认的结果的对话框
                    if (result.isPayResult()) {
                        MyApplication.userConfig.setActiveCode(result.getActiveCode());
                        MyApplication.userConfig.setExpireDate(result.getExpireDate());
                        MyApplication.userConfig.setCanUpdate(true);
                        // 更新支付状态:已经成功
                        refresh();
                        // refresh runs again when the user confirms this dialog, because isSuccess
                        // is true.
                        showResultDialog(getString(R.string.ali_pay_result_success), true);
                    } else {
                        showResultDialog(getString(R.string.ali_pay_result_fail), false);
                    }
                }
            } else {
                // A null response is shown as a payment failure.
                showResultDialog(getString(R.string.ali_pay_result_fail), false);
            }
        }
    };

    /**
     * Used by ActiveHandler after a successful renewal payment. It shows no progress dialog, and a
     * null result shows nothing.
     */
    private BaseLoader.Callback2 confirmCallback = new BaseLoader.Callback2() {
        @Override
        public void onStart() {

        }

        @Override
        public void onResult(Object o) {
            Active result = (Active) o;
            if (result != null) {
                if (result.pay_result) {
                    // 续费成功
                    MyApplication.userConfig.setExpireDate(result.code_expiration_date);
                    MyApplication.userConfig.setActiveCode(result.active_code);
                    MyApplication.userConfig.setCanUpdate(true);
                    // 更新页面
                    refresh();
                    showResultDialog(getString(R.string.update_active_code_success), true);
                } else {
                    // Failure also passes true, so confirming the dialog refreshes the page in
                    // both outcomes.
                    showResultDialog(getString(R.string.update_active_code_fail), true);
                }
            }
        }
    };

    /**
     * 生成订单
     */
    private void showOrderConfirmDialog() {
        // Disables the message view so repeated taps cannot open more dialogs. It is re-enabled by
        // the negative button, or by onResume while paid is false.
        setButtonEnabled(false);
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity());
        builder.title(getString(R.string.ali_pay_order_confirm));
        // The amount shown is Constants.maxOffset, the same value as in the buy prompt.
        builder.content(getString(R.string.ali_pay_money_confirm_msg, Constants.maxOffset));
        builder.positiveText(R.string.ali_pay_place_order).onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                // 第一步，生成订单
                orderStep = 1;
                // 参数分别是type(1为生成订单，2为查询订单)和订单号
                try {
                    // orderStep was set to 1 just above so that payCallback shows the create-order
                    // text and reads orderId and the pay page from the response. No order id
                    // exists yet at this step.
                    new ActivePayTask(payCallback, getActivity(), 1, "").execute();
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.negativeText(R.string.cancel).onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                // Cancelling the order restores the message view.
                setButtonEnabled(true);
            }
        });
        builder.show();
    }

    /**
     * 支付完成后显示对话框 isSuccess是否更新支付成功
     */
    private void showResultDialog(String msg, final boolean isSuccess) {
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity());
        builder.title(getString(R.string.ali_pay_result));
        builder.content(msg);
        builder.positiveText(R.string.yes).onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                dialog.dismiss();

                // Only success results refresh on confirm, so the page redraws from the stored
                // expiry.
                if (isSuccess) {
                    refresh();
                }
            }
        });
        builder.show();
    }

    /**
     * 调取支付宝支付,发起支付请求
     */
    private void startAlipay(final String url) {
        // PayTask.pay blocks until the payment UI finishes, so it runs on a new thread. Its result
        // goes back as message what=1 for ActiveHandler on the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                String result = alipay.pay(url, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // Sent through the static handler, so it reaches the most recently created
                // fragment.
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Only the message view is toggled, because it is the buy or renew trigger.
     */
    private void setButtonEnabled(boolean enable) {
        messageView.setEnabled(enable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page timing started in onResume.
        MobclickAgent.onPageEnd("page_upgrade");
    }
}

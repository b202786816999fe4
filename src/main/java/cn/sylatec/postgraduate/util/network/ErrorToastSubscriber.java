/*
 * Subscribes to an Rx stream only to report failures: onError shows the Throwable's message as a
 * short toast, while onNext and onCompleted do nothing with values or completion.
 */
package cn.sylatec.postgraduate.util.network;

import android.content.Context;

import cn.sylatec.postgraduate.util.MiscUtils;

import rx.Subscriber;

/**
 * 出错时以Toast提示错误信息
 */
public class ErrorToastSubscriber<T> extends Subscriber<T> {

    private Context context;

    public ErrorToastSubscriber(Context context) {
        this.context = context;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        MiscUtils.showShortToast(context, e.getMessage());
    }

    @Override
    public void onNext(T t) {
    }
}

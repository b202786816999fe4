/*
 * Base for presenters that hold their FragmentActivity. release unsubscribes any held RxJava
 * subscriptions and drops the activity reference, so activity must not be used after release.
 */
package cn.sylatec.postgraduate.presenter;

import android.support.v4.app.FragmentActivity;

import rx.subscriptions.CompositeSubscription;

public abstract class BasePresenter {

  protected FragmentActivity activity;
  private CompositeSubscription subscription;

  public BasePresenter(FragmentActivity activity) {
    this.activity = activity;
  }

  public void refresh() {

  }

  public void release() {
    if (subscription != null) {
      subscription.unsubscribe();
    }
    activity = null;
  }
}

/*
 * Base for background tasks that report to a Callback2. onStart runs before the work begins, and
 * onResult receives the result once the work is done.
 */
package cn.sylatec.postgraduate.util;

import android.content.Context;
import android.os.AsyncTask;

import cn.sylatec.postgraduate.api.model.ErrorType;

public abstract class BaseAsyncTask<Params, Progress, Result> extends
    AsyncTask<Params, Progress, Result> {

  static public interface Callback2 {
    public void onStart();

    public void onResult(Object result);
  }

  protected Callback2 callback;
  protected Context context;
  protected ErrorType error;

  protected BaseAsyncTask(Callback2 callback, Context context) {
    this.callback = callback;
    this.context = context;
  }

  @Override
  protected void onPreExecute() {
    if (callback != null) {
      callback.onStart();
    }
  }

  @Override
  protected Result doInBackground(Params... params) {
    return null;
  }

  /**
   * Subclasses may set error during the background work. Its message is toasted first, and the
   * callback still receives the result, so onResult runs whether or not an error occurred.
   */
  @Override
  protected void onPostExecute(Result result) {
    if (error != null) {
      AppUtils.showShortToast(context, error.getErrorBody());
    }

    if (callback != null) {
      callback.onResult(result);
    }
  }
}

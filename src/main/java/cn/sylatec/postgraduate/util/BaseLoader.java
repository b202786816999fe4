/*
 * Synchronous counterpart of the async task base. execute calls the callback's onStart and then
 * requestData on the calling thread. Subclasses override requestData to fetch through the
 * ApiService taken at construction.
 */
package cn.sylatec.postgraduate.util;

import android.content.Context;

import cn.sylatec.postgraduate.api.ApiClient;
import cn.sylatec.postgraduate.api.ApiService;

abstract public class BaseLoader {
  static public interface Callback2 {
    public void onStart();
    public void onResult(Object result);
  }
  protected Callback2 callback;
  protected Context context;
  protected ApiService apiService;
  protected BaseLoader(Callback2 callback, Context context) {
    this.callback = callback;
    this.context = context;
    apiService = ApiClient.getService();
  }
  /**
   * Does not check callback, so a null callback makes execute throw before any request starts.
   */
  protected void notifyStart() {
    callback.onStart();
  }
  protected void requestData() throws ApiException {

  }
  public void execute() throws ApiException {
    notifyStart();
    requestData();
  }
}

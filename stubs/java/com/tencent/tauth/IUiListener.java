// Stand-in for the QQ open SDK's IUiListener (the QQ SDK is not served by Maven Central).
package com.tencent.tauth;

/**
 * QQ's listener passes arguments and also has onCancel.
 */
public interface IUiListener {

    void onComplete();

    void onError(String message);
}

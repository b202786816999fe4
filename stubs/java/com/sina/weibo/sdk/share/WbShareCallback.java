// Stand-in for the Weibo SDK's WbShareCallback (the Weibo SDK is not served by Maven Central).
package com.sina.weibo.sdk.share;

/**
 * The SDK's callback also has onWbShareCancel.
 */
public interface WbShareCallback {

    void onWbShareSuccess();

    void onWbShareFail();
}

/*
 * SDKEntry.pay reports here. Server refusals always arrive as onPayFailed with msg "-1".
 */
package com.dornebex.sdk.callback;

public interface PayCallback {
    void onPaySuccess(int code, String msg);

    /** msg "-1": the payment failed, "-2": the user cancelled it. */
    void onPayFailed(int code, String msg);

    void onPayError(String msg);
}

/*
 * initSdk outcome: success on code 0, failed on other codes, error when there is no answer.
 */
package com.dornebex.sdk.callback;

public interface InitCallback {
    void onInitSuccess(int code, String msg);

    void onInitFailed(int code, String msg);

    void onInitError(String msg);
}

/*
 * Called once the server accepts the bind, after the dialog has closed.
 */
package com.dornebex.bindPhone;

public interface BindPhoneCallback {
    void onSuccess();
}

/*
 * logOut calls onLogoutSuccess after clearing the uid. SDKEntry never calls onLogoutFailed.
 */
package com.dornebex.sdk.callback;

public interface LogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed();
}

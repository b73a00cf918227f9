/*
 * Immutable uid and token handed to onLoginSuccess. SDKEntry.login fills both from the server's
 * data, using "" for a missing key.
 */
package com.dornebex.login;

public class LoginResult {
    private final String uid;
    private final String token;

    public LoginResult(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}

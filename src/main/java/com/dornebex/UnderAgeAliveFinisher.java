/*
 * Sends one background POST to user_health/finish_alive with the package code and uid. The answer
 * is only logged, and a failed request is dropped.
 */
package com.dornebex;

import android.app.Activity;

import com.dornebex.util.RequestHelper;
import com.dornebex.util.ResponseCallback;
import com.dornebex.util.SDKSettings;

import java.util.HashMap;

/**
 * Tells the server that a user's play session has ended, because the limit dialog is up.
 */
public class UnderAgeAliveFinisher {
    /**
     * The activity is not used. The request runs on RequestHelper's own thread, so this returns at
     * once.
     */
    public void finishUnderAgeAlive(Activity activity, String uid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("package_code", SDKSettings.package_code);
        params.put("uid", uid);
        RequestHelper.doPostAsync(2, "user_health/finish_alive", params, ResponseCallback.log("finish alive"));
    }
}

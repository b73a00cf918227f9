package com.dornebex;

import android.app.Activity;
import android.util.Log;

import com.dornebex.util.RequestHelper;
import com.dornebex.util.ResponseCallback;
import com.dornebex.util.SDKSettings;

import java.util.HashMap;

/**
 * Tells the server that a user's play session has ended, because the limit dialog is up.
 */
public class UnderAgeAliveFinisher {
    public void finishUnderAgeAlive(Activity activity, String uid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("package_code", SDKSettings.package_code);
        params.put("uid", uid);
        RequestHelper.doPostAsync(2, "user_health/finish_alive", params, new ResponseCallback(activity, "finish alive") {
            @Override
            public void onSuccess(int code, String result) {
                Log.i("SHLog", "finish alive code=" + code + " " + result);
            }

            @Override
            public void onError(int code, String message) {
                Log.i("SHLog", "finish alive error " + message);
            }
        });
    }
}

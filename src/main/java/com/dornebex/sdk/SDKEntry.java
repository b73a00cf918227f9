/*
 * Public facade the game calls. Every server call starts from params(), adds its own fields, and
 * posts through RequestHelper with a 5-second timeout. The answer comes back on the main thread
 * and is mapped to the game's callback by code: 0 means success. Login stores the uid in
 * SDKSettings, and every later request reads it from there. logOut clears it. A limited login ends
 * in UnderAgeController and gives the game no login callback.
 */
package com.dornebex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;

import com.dornebex.LoginLimitCallback;
import com.dornebex.UnderAgeController;
import com.dornebex.bean.AdTypeInfo;
import com.dornebex.bean.GameRoleBean;
import com.dornebex.bean.PayInfo;
import com.dornebex.login.LoginResult;
import com.dornebex.sdk.callback.ExitCallback;
import com.dornebex.sdk.callback.InitCallback;
import com.dornebex.sdk.callback.LoginCallback;
import com.dornebex.sdk.callback.LogoutCallback;
import com.dornebex.sdk.callback.PayCallback;
import com.dornebex.util.RequestHelper;
import com.dornebex.util.ResponseCallback;
import com.dornebex.util.SDKSettings;
import com.videoadvertise.AdVideoCallback;
import com.videoadvertise.VideoAdvertise;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The SDK's entry: init, sign-in (followed by the under-age check), logout, pay, role and event
 * reports, ads, the exit dialog and the shop, all through the SDK server (SDKSettings.serverUrl).
 */
public class SDKEntry {
    /**
     * Lazily created single instance holding the logout listener.
     */
    private static SDKEntry instance;
    private LogoutCallback logoutCallback;

    public static synchronized SDKEntry getSdkInstance() {
        if (instance == null) {
            instance = new SDKEntry();
        }
        return instance;
    }

    /**
     * Read at call time, so uid is "" before login. Each call gets a fresh map that callers add
     * to.
     */
    private static HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("package_code", SDKSettings.package_code);
        params.put("channel_code", SDKSettings.channelId);
        params.put("uid", SDKSettings.uid);
        return params;
    }

    /**
     * @param debug logs every SDK request and its answer
     */
    public void initSdk(Activity activity, final InitCallback callback, boolean debug) {
        // Static, so it affects every request sent afterwards, not only init.
        RequestHelper.debug = debug;
        HashMap<String, String> params = params();
        params.put("sdk_ver", SDKSettings.SDK_VERSION);
        RequestHelper.doPostAsync(5, "sdk/init", params, new ResponseCallback(activity, "init") {
            @Override
            public void onSuccess(int code, String result) {
                // result is the data JSON, or msg when the answer has none.
                if (code == 0) {
                    callback.onInitSuccess(code, result);
                } else {
                    callback.onInitFailed(code, result);
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.onInitError(message);
            }
        });
    }

    /**
     * Signs in on the server, then runs the under-age check; only a user who may play reaches
     * onLoginSuccess, a limited one gets the limit dialog.
     */
    public void login(final Activity activity, final LoginCallback callback) {
        HashMap<String, String> params = params();
        // The device field is the Secure ANDROID_ID.
        params.put("device", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        RequestHelper.doPostAsync(5, "user/login", params, new ResponseCallback(activity, "login") {
            @Override
            public void onSuccess(int code, String result) {
                // Non-zero code goes to onLoginFailed with the server's text.
                if (code != 0) {
                    callback.onLoginFailed(code, result);
                    return;
                }
                JSONObject data;
                try {
                    // A code-0 answer without a data object yields msg text here, which fails to
                    // parse and ends in onLoginError.
                    data = new JSONObject(result);
                } catch (Exception e) {
                    callback.onLoginError(e.toString());
                    return;
                }
                // optString gives "" for missing keys, so a reply without uid still proceeds with
                // "".
                final String uid = data.optString("uid");
                final String token = data.optString("token");
                // Set before the under-age check, so requests from the limit and certification
                // flow already carry this uid.
                SDKSettings.uid = uid;
                UnderAgeController.getInstance(activity).requestShowUnderAgeView(uid, data.optString("bind_key"), data.optString("bind_secret"), new LoginLimitCallback() {
                    @Override
                    public void isLoginLimit(boolean limit) {
                        // A limited user gets no LoginCallback call at all.
                        if (!limit) {
                            callback.onLoginSuccess(0, new LoginResult(uid, token));
                        }
                    }
                }, true);
            }

            @Override
            public void onError(int code, String message) {
                callback.onLoginError(message);
            }
        });
    }

    /**
     * activity is unused. One listener is kept, and a new one replaces the old.
     */
    public void setSDKLogoutListener(Activity activity, LogoutCallback callback) {
        logoutCallback = callback;
    }

    /**
     * Local only: no request is sent. onLogoutFailed is never called from here.
     */
    public void logOut() {
        SDKSettings.uid = "";
        if (logoutCallback != null) {
            logoutCallback.onLogoutSuccess();
        }
    }

    /** The server's billing answers code 0 when the order is paid. */
    public void pay(PayInfo info, final PayCallback callback, Activity activity) {
        HashMap<String, String> params = params();
        // Order fields are merged after the common ones, so an order's uid overrides
        // SDKSettings.uid.
        params.putAll(info.toParams());
        RequestHelper.doPostAsync(5, "pay/order", params, new ResponseCallback(activity, "pay") {
            @Override
            public void onSuccess(int code, String result) {
                if (code == 0) {
                    callback.onPaySuccess(code, result);
                } else {
                    // The server's text is dropped, and the game always sees "-1", the failed
                    // case.
                    callback.onPayFailed(code, "-1");
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.onPayError(message);
            }
        });
    }

    /**
     * Fire-and-forget. The answer is only logged and failures are silent.
     */
    public void uploadUserInfo(Activity activity, GameRoleBean bean) {
        HashMap<String, String> params = params();
        params.putAll(bean.toParams());
        RequestHelper.doPostAsync(5, "role/report", params, ResponseCallback.log("role report"));
    }

    public void logAction(Activity activity, String event, JSONObject data) {
        HashMap<String, String> params = params();
        params.put("event", event);
        // data must not be null. It is sent as its JSON text in one form field.
        params.put("data", data.toString());
        RequestHelper.doPostAsync(5, "event/log", params, ResponseCallback.log("event"));
    }

    public void playAd(Activity activity, AdTypeInfo info, AdVideoCallback callback) {
        // getVideo is null if setVideo was never called.
        VideoAdvertise.play(activity, info.getVideo(), callback);
    }

    /**
     * Confirming calls onExit(true). Cancelling just closes the dialog, so onExit never gets
     * false.
     */
    public void exitGame(Activity activity, final ExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗?")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExit(true);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Opens the SDK's shop page for the role. */
    public void openShop(Activity activity, GameRoleBean bean) {
        // serverUrl ends with a slash, so this yields ".../shop?uid=...". Each value is
        // Uri.encode'd, for example uid "a b" becomes "a%20b".
        String url = SDKSettings.serverUrl + "shop?uid=" + Uri.encode(SDKSettings.uid) + "&role_id=" + Uri.encode(bean.getRoleid()) + "&server_id=" + Uri.encode(bean.getServer_id());
        // startActivity throws ActivityNotFoundException when no app can view the URL.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // The activity's lifecycle: none of the SDK's parts needs these events.
    public void sdkOnCreate(Activity activity) {
    }

    public void sdkOnStart(Activity activity) {
    }

    public void sdkOnStop(Activity activity) {
    }

    public void sdkOnPause(Activity activity) {
    }

    public void sdkOnResume(Activity activity) {
    }

    public void sdkOnRestart(Activity activity) {
    }

    public void sdkOnDestroy(Activity activity) {
    }

    public void sdkOnNewIntent(Activity activity, Intent intent) {
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}

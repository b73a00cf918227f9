/*
 * Two-step phone binding. Both buttons post the same form through request: the phone, the code,
 * the user and the bind key and secret. "Get code" only shows a sent notice on success. "Bind"
 * closes the dialog and calls the callback on success. Every server refusal or network failure is
 * written into tip, and the dialog stays open.
 */
package com.dornebex.bindPhone;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.util.RequestHelper;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.ResponseCallback;

import java.util.HashMap;

/**
 * Binds a phone to the user: the server texts a code to the phone and checks it together with
 * the user's bind key and secret. Shows itself; only a successful bind closes it.
 */
public class BindPhoneDialog extends Dialog {
    private final Activity activity;
    /**
     * Read on every click, so the values sent are whatever is typed at that moment.
     */
    private final EditText phone;
    private final EditText code;
    private final TextView tip;

    /**
     * The constructor ends by showing the dialog, so creating it is enough.
     */
    public BindPhoneDialog(final Activity activity, final BindPhoneCallback callback, final String bindKey, final String bindSecret, final String userId) {
        super(activity);
        this.activity = activity;
        // The back key and outside taps don't close it, and there is no close button. Only a
        // successful bind does.
        setCancelable(false);
        setContentView(ResourceUtil.getLayoutId(activity, "shsdk_bind_phone"));
        phone = findViewById(ResourceUtil.getId(activity, "shsdk_phone"));
        code = findViewById(ResourceUtil.getId(activity, "shsdk_code"));
        tip = findViewById(ResourceUtil.getId(activity, "shsdk_tip"));
        findViewById(ResourceUtil.getId(activity, "shsdk_get_code")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form sent also includes the code field, empty at this point.
                request("user/send_code", userId, bindKey, bindSecret, new Runnable() {
                    @Override
                    public void run() {
                        tip.setText(ResourceUtil.getStringId(activity, "shsdk_code_sent"));
                    }
                });
            }
        });
        findViewById(ResourceUtil.getId(activity, "shsdk_bind")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request("user/bind_phone", userId, bindKey, bindSecret, new Runnable() {
                    @Override
                    public void run() {
                        // Dismiss first, so the callback sees the dialog already gone.
                        dismiss();
                        callback.onSuccess();
                    }
                });
            }
        });
        show();
    }

    /** Sends the form to path; a success runs onSuccess, anything else is shown in the tip. */
    private void request(String path, String userId, String bindKey, String bindSecret, final Runnable onSuccess) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", userId);
        params.put("bind_key", bindKey);
        params.put("bind_secret", bindSecret);
        params.put("phone", phone.getText().toString().trim());
        params.put("code", code.getText().toString().trim());
        RequestHelper.doPostAsync(5, path, params, new ResponseCallback(activity, path) {
            @Override
            public void onSuccess(int code, String result) {
                if (code == 0) {
                    onSuccess.run();
                } else {
                    // result is the answer's msg, or its data object as JSON text when the answer
                    // carries data.
                    tip.setText(result);
                }
            }

            @Override
            public void onError(int code, String message) {
                // message is the exception text from RequestHelper, shown as is.
                tip.setText(message);
            }
        });
    }
}

/*
 * Real-name form that posts the uid, name and ID number to user/certify. A code-0 answer closes it
 * and calls onSuccess. Any other answer or a failure shows the text in tip and leaves it open. The
 * close button calls onCancelClick. The dialog shows itself, and setForceView can later remove
 * that way out.
 */
package com.dornebex.certification;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.util.RequestHelper;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.ResponseCallback;
import com.dornebex.util.SDKSettings;

import java.util.HashMap;

/**
 * Real-name certification of the signed-in user: name and ID number are checked by the server.
 * Shows itself; success closes it and tells ILoginUnderAge.
 */
public class CertificationDialog extends Dialog {
    /**
     * Optional. Without it, success and close only dismiss.
     */
    private ILoginUnderAge iLoginUnderAge;
    /**
     * Kept so setForceView can hide it after construction.
     */
    private final View close;

    /**
     * Cancelable by default, so the back key dismisses it without calling onCancelClick.
     */
    public CertificationDialog(final Activity activity) {
        super(activity);
        setContentView(ResourceUtil.getLayoutId(activity, "shsdk_certification"));
        final EditText name = findViewById(ResourceUtil.getId(activity, "shsdk_name"));
        final EditText idNumber = findViewById(ResourceUtil.getId(activity, "shsdk_id_number"));
        final TextView tip = findViewById(ResourceUtil.getId(activity, "shsdk_tip"));
        findViewById(ResourceUtil.getId(activity, "shsdk_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> params = new HashMap<String, String>();
                // Taken from SDKSettings at click time. It is "" before login or after logOut.
                params.put("uid", SDKSettings.uid);
                params.put("name", name.getText().toString().trim());
                params.put("id_number", idNumber.getText().toString().trim());
                RequestHelper.doPostAsync(5, "user/certify", params, new ResponseCallback(activity, "certify") {
                    @Override
                    public void onSuccess(int code, String result) {
                        // Non-zero code: result holds the server's msg, or its data as JSON, and
                        // the form stays for another try.
                        if (code != 0) {
                            tip.setText(result);
                            return;
                        }
                        // Dismiss before notifying, so onSuccess can show other UI.
                        dismiss();
                        if (iLoginUnderAge != null) {
                            iLoginUnderAge.onSuccess();
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        tip.setText(message);
                    }
                });
            }
        });
        close = findViewById(ResourceUtil.getId(activity, "shsdk_close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (iLoginUnderAge != null) {
                    iLoginUnderAge.onCancelClick();
                }
            }
        });
        show();
    }

    /** No way out but certifying: no close button and no cancel. */
    public void setForceView() {
        close.setVisibility(View.GONE);
        setCancelable(false);
    }

    public void setiLoginUnderAge(ILoginUnderAge iLoginUnderAge) {
        this.iLoginUnderAge = iLoginUnderAge;
    }
}

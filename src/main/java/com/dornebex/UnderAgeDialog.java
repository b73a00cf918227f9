/*
 * A non-cancellable limit dialog whose buttons are wired by setView. Confirm closes the dialog and
 * then tells the listener. Cancel only tells the listener, which must close the dialog or leave.
 */
package com.dornebex;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

/**
 * The under-age limit dialog. Its first view offers certification and exit; the real view, for
 * users whose ID card is already bound, offers only exit. It can't be cancelled.
 */
public class UnderAgeDialog extends Dialog {
    /**
     * May be null. Confirm then only dismisses, and cancel does nothing.
     */
    private OnMyDialogClickListener listener;

    public interface OnMyDialogClickListener {
        void onConfirmClick(Dialog dialog);

        void onCancelClick(Dialog dialog);
    }

    public UnderAgeDialog(Activity activity) {
        super(activity);
        // The back key and taps outside never close it.
        setCancelable(false);
        setView(activity, "shsdk_underage_dialog");
    }

    /**
     * Swaps the layout on the same dialog and rewires its buttons. The listener set earlier stays.
     */
    public void setRealDialogView(Activity activity) {
        setView(activity, "shsdk_underage_real_dialog");
    }

    /**
     * Every layout given here must contain shsdk_cancel, since it is looked up without a null
     * check. shsdk_confirm is optional.
     */
    private void setView(Activity activity, String layout) {
        setContentView(ResourceUtil.getLayoutId(activity, layout));
        View confirm = findViewById(ResourceUtil.getId(activity, "shsdk_confirm"));
        if (confirm != null) {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing first lets the listener open another dialog, such as
                    // certification, without this one on top.
                    dismiss();
                    if (listener != null) {
                        listener.onConfirmClick(UnderAgeDialog.this);
                    }
                }
            });
        }
        findViewById(ResourceUtil.getId(activity, "shsdk_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays up. Closing it is up to the listener.
                if (listener != null) {
                    listener.onCancelClick(UnderAgeDialog.this);
                }
            }
        });
    }

    /**
     * Reads the view from the current layout, so call it after setRealDialogView if the layout was
     * swapped.
     */
    public void setMessage(String message) {
        ((TextView) findViewById(ResourceUtil.getId(getContext(), "shsdk_message"))).setText(message);
    }

    public void setOnMyDialogClickListener(OnMyDialogClickListener listener) {
        this.listener = listener;
    }
}

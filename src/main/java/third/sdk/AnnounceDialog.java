/*
 * Non-cancelable dialog showing the announcement layout with underlined agreement and privacy
 * links; tapping a link opens a ContentDialog on the matching URL field. Layout and view ids are
 * resolved by name at run time through ResourceUtil. The agree and refuse buttons get their
 * handlers from the caller through setConfirmListener and setRefuseListener, which look the
 * buttons up in the content view set in onCreate, so they work only after the dialog has been
 * created.
 */
package third.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

public class AnnounceDialog extends Dialog {
    /**
     * Both URLs are read when a link is tapped, not when the dialog is built, so any value
     * assigned before the tap is used.
     */
    String  agreementUrl = "";
    String privacyUrl = "";

    public AnnounceDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = ResourceUtil.getLayoutId(getContext(), "sh_announce");
        setContentView(layoutId);

        TextView tvAgreement = findViewById(ResourceUtil.getId(getContext(), "agreement"));
        TextPaint agreementPaint = tvAgreement.getPaint();
        // setFlags replaces every paint flag with the underline flag alone instead of adding it to
        // the existing ones.
        agreementPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentDialog dialog = new ContentDialog(getContext());
                // Must be requested before show(), because window features have to be set before
                // ContentDialog calls setContentView in its onCreate.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.url = agreementUrl;
                dialog.show();
            }
        });

        TextView privacy = findViewById(ResourceUtil.getId(getContext(), "privacy"));
        TextPaint privacyPaint = privacy.getPaint();
        privacyPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentDialog dialog = new ContentDialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.url = privacyUrl;
                dialog.show();
            }
        });

        // Back presses and outside taps cannot dismiss it, so it closes only through code such as
        // the button listeners.
        this.setCancelable(false);
    }

    void setConfirmListener(View.OnClickListener listener) {
        Button btnAgree = findViewById(ResourceUtil.getId(getContext(), "sh_announce_agree"));
        btnAgree.setOnClickListener(listener);
    }

    void setRefuseListener(View.OnClickListener listener) {
        Button btnRefuse = findViewById(ResourceUtil.getId(getContext(), "sh_announce_refuse"));
        btnRefuse.setOnClickListener(listener);
    }
}

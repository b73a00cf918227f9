/*
 * Works like AnnounceDialog but inflates the sh_announce_confirm_again layout: a non-cancelable
 * dialog whose underlined agreement and privacy links each open a ContentDialog on the matching
 * URL, with agree and refuse handlers supplied by the caller once the dialog is created.
 */
package third.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

public class PrivacyDialog extends Dialog {
    String  agreementUrl = "";
    String privacyUrl = "";

    public PrivacyDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = ResourceUtil.getLayoutId(getContext(), "sh_announce_confirm_again");
        setContentView(layoutId);


        // The link and button ids are the same ones AnnounceDialog uses, so this layout must
        // define them all or the lookups return null.
        TextView tvAgreement = findViewById(ResourceUtil.getId(getContext(), "agreement"));
        TextPaint agreementPaint = tvAgreement.getPaint();
        agreementPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike AnnounceDialog, no FEATURE_NO_TITLE is requested here, so ContentDialog's
                // window keeps its default title setting.
                ContentDialog dialog = new ContentDialog(getContext());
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
                dialog.url = privacyUrl;
                dialog.show();
            }
        });

        // As in AnnounceDialog, back presses and outside taps cannot dismiss it.
        this.setCancelable(false);
    }

    /**
     * Call only after onCreate has run, since the button is found in the content view set there.
     */
    void setConfirmListener(View.OnClickListener listener) {
        Button btnAgree = findViewById(ResourceUtil.getId(getContext(), "sh_announce_agree"));
        btnAgree.setOnClickListener(listener);
    }

    void setRefuseListener(View.OnClickListener listener) {
        Button btnRefuse = findViewById(ResourceUtil.getId(getContext(), "sh_announce_refuse"));
        btnRefuse.setOnClickListener(listener);
    }
}

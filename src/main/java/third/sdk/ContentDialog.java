/*
 * Dialog holding a WebView that loads the url field when the dialog is created, plus a close icon
 * that dismisses it.
 */
package third.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dornebex.util.ResourceUtil;

public class ContentDialog extends Dialog {
    String  url = "";

    public ContentDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = ResourceUtil.getLayoutId(getContext(), "sh_announce_privacy_view");
        setContentView(layoutId);
        WebView webView = findViewById(ResourceUtil.getId(getContext(), "content"));
        // url must be assigned before the first show(), since onCreate runs once and loads it only
        // then; later changes are not reloaded.
        webView.loadUrl(url);

        ImageView iv_close = findViewById(ResourceUtil.getId(getContext(), "iv_close"));
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}

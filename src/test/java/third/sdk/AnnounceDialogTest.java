/*
 * Checks the announce, privacy and content dialogs under Robolectric by clicking their views,
 * which are found by resource name through ResourceUtil, and asserting on what opens. A link click
 * must leave a ContentDialog as the latest dialog, and loadedUrl reads the URL that the dialog's
 * content WebView last loaded from its shadow.
 */
package third.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.dornebex.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AnnounceDialogTest {
    /**
     * Built and set up fresh for each test, since JUnit creates a new instance for every test
     * method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void click(Dialog dialog, String id) {
        dialog.findViewById(ResourceUtil.getId(activity, id)).performClick();
    }

    private static String loadedUrl() {
        Dialog content = ShadowDialog.getLatestDialog();
        // Fails the test unless the last dialog shown is a ContentDialog, so a link that opened
        // nothing, or opened something else, is caught here.
        assertTrue(content instanceof ContentDialog);
        return shadowOf((WebView) content.findViewById(ResourceUtil.getId(content.getContext(), "content"))).getLastLoadedUrl();
    }

    /** The README's example. */
    @Test
    public void announceLinksAgreeAndRefuse() {
        final AnnounceDialog announce = new AnnounceDialog(activity);
        announce.agreementUrl = "https://www.game-host.example/agreement.html";
        announce.privacyUrl = "https://www.game-host.example/privacy.html";
        announce.show();
        // The clicks below rely on listeners that are set only after show.
        announce.setConfirmListener(view -> announce.dismiss());
        announce.setRefuseListener(view -> {
            PrivacyDialog again = new PrivacyDialog(activity);
            again.agreementUrl = announce.agreementUrl;
            again.privacyUrl = announce.privacyUrl;
            again.show();
        });

        // The dialog cannot be cancelled by back or by a touch outside it, so the user has to
        // choose.
        assertFalse(shadowOf(announce).isCancelable());
        click(announce, "agreement");
        assertEquals("https://www.game-host.example/agreement.html", loadedUrl());
        click(announce, "privacy");
        assertEquals("https://www.game-host.example/privacy.html", loadedUrl());
        click(announce, "sh_announce_refuse");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        // The announce dialog stays showing under the PrivacyDialog that refuse opened, so agree
        // can still be clicked on it.
        click(announce, "sh_announce_agree");
        assertFalse(announce.isShowing());
    }

    @Test
    public void privacyDialogLinksOpenTheirUrls() {
        PrivacyDialog again = new PrivacyDialog(activity);
        again.agreementUrl = "https://www.game-host.example/a.html";
        again.privacyUrl = "https://www.game-host.example/p.html";
        again.show();
        assertFalse(shadowOf(again).isCancelable());
        click(again, "privacy");
        assertEquals("https://www.game-host.example/p.html", loadedUrl());
        click(again, "agreement");
        assertEquals("https://www.game-host.example/a.html", loadedUrl());
    }

    @Test
    public void contentDialogLoadsItsUrlAndCloses() {
        ContentDialog content = new ContentDialog(activity);
        content.url = "https://www.game-host.example/c.html";
        content.show();
        assertEquals("https://www.game-host.example/c.html", loadedUrl());
        click(content, "iv_close");
        assertFalse(content.isShowing());
    }
}

/*
 * Checks MainActivity from launch to destroy: the engine's start URL and preload path, retries
 * when the engine fails to initialize, the SDK init that gates the launch, the loading frames, the
 * version check's choice of CDN, game interfaces that act on the device, and which lifecycle
 * events reach the SDK. Each test builds a fresh Session and launches through it. tearDown stops
 * the server and resets the static engine failure flag and the SDK singleton, so a failing engine
 * or a recording SDK does not carry into the next test.
 */
package org.egret.android_template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dornebex.sdk.SDKEntry;
import com.dornebex.util.SDKSettings;
import com.sdk.main.R;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Fixed query the launch URL carries after whichever CDN base is chosen, so the tests differ
     * only in that base.
     */
    private static final String QUERY = "index.html?androidNativeMark=1&use_wss=1&isApkCrcVer=1&channelid=rufeng_nat_and&WXCODE_VERSION=161461&platid=27&dis_forbid_cdn=1";
    private Session session;

    @Before
    public void setUp() throws Exception {
        session = new Session();
    }

    @After
    public void tearDown() {
        session.server.stop();
        EgretNativeAndroid.failInitialize = false;
        // The singleton is cleared reflectively, since a test may install a RecordingSdk there.
        ReflectionHelpers.setStaticField(SDKEntry.class, "instance", null);
    }

    @Test
    public void launchStartsTheEngineOnTheGameUrl() {
        MainActivity activity = session.launch(null);
        EgretNativeAndroid engine = session.engine();
        assertEquals(activity.CDN_HOST + QUERY, engine.launchUrl);
        // The preload folder ends with the same number as WXCODE_VERSION in QUERY.
        assertTrue(engine.config.preloadPath.endsWith("/package/.161461/"));
        // The engine's root layout must be attached inside the bg view.
        assertSame(activity.findViewById(R.id.bg), engine.getRootFrameLayout().getParent());
        // Count of interfaces the activity registers for the game to call.
        assertEquals(16, engine.interfaces.size());
    }

    @Test
    public void engineThatNeverStartsIsRetriedAFewTimes() {
        EgretNativeAndroid.failInitialize = true;
        session.launch(null);
        // With every initialize failing, the activity tries 4 times in all and never attaches the
        // root layout.
        assertEquals(4, session.engine().initializeCalls);
        assertNull(session.engine().getRootFrameLayout().getParent());
    }

    @Test
    public void refusedOrUnansweredSdkInitDoesNotLaunch() {
        // A package code the server refuses, and then no server at all, both leave the engine
        // unset, so engine() returns null.
        session.server.packageCode = "other";
        session.launch(null);
        assertNull(session.engine());
        session.server.stop();
        session.launch(null);
        assertNull(session.engine());
    }

    @Test
    public void loadingFramesCycleEvery250ms() {
        MainActivity activity = session.launch(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ui_loading_1).getVisibility());
        // idleFor moves the looper clock; one 250 ms tick hides frame 1 and shows frame 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ui_loading_1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ui_loading_2).getVisibility());
        // Nine more ticks make ten in all, after which frame 1 shows again.
        for (int tick = 3; tick <= 11; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ui_loading_1).getVisibility());
    }

    @Test
    public void versionCheckLaunchesOnTheServersCdn() {
        session.server.cdn = "https://cdn9.game-host.example/";
        // Passing serverUrl turns the version check on; the cdn in its answer becomes the launch
        // base.
        session.launch(SDKSettings.serverUrl);
        assertEquals("https://cdn9.game-host.example/" + QUERY, session.engine().launchUrl);
    }

    @Test
    public void versionCheckFallsBackToCdnHost() {
        // A cdn of "short" is not used, so the launch falls back to CDN_HOST.
        session.server.cdn = "short";
        MainActivity activity = session.launch(SDKSettings.serverUrl);
        assertEquals(activity.CDN_HOST + QUERY, session.engine().launchUrl);
        // new_php_cdn is static, so it is cleared before the second launch, whose version check at
        // port 1 gets no answer and also falls back.
        MainActivity.new_php_cdn = null;
        activity = session.launch("http://localhost:1/");
        assertEquals(activity.CDN_HOST + QUERY, session.engine().launchUrl);
    }

    @Test
    public void showStartBaseViewHidesTheSplashAndStopsTheFrames() {
        MainActivity activity = session.launch(null);
        session.game("showStartBaseView", "");
        // A full second lets the posted work hide the splash and stop both frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ImageView splash = activity.findViewById(R.id.bgimg);
        assertEquals(View.INVISIBLE, splash.getVisibility());
        assertNull(splash.getDrawable());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ui_loading_1).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ui_loading_2).getVisibility());
    }

    @Test
    public void openLinkOnBrowserStartsAViewIntent() {
        session.launch(null);
        // A message that is not JSON starts no activity.
        session.game("openLinkOnBrowser", "not json");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        session.game("openLinkOnBrowser", "{\"link\":\"https://news.game-host.example/a\"}");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://news.game-host.example/a", intent.getDataString());
    }

    @Test
    public void copyPutsTheMessageOnTheClipboard() {
        MainActivity activity = session.launch(null);
        // copy puts the raw message on the clipboard without parsing it.
        session.game("copy", "{not json} 123");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("{not json} 123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void loggedInterfacesLogTheirMessage() {
        session.launch(null);
        for (String name : new String[]{"sendToNative", "@onState", "@onError", "@onJSError", "userCenter"}) {
            session.game(name, "m-" + name);
            // The last "egret" log line must end with the message; the interface name is the
            // assertion message, so a failure names it.
            assertTrue(name, ShadowLog.getLogsForTag("egret").get(ShadowLog.getLogsForTag("egret").size() - 1).msg.endsWith("m-" + name));
        }
    }

    /** Records which activity events reach the SDK. */
    public static class RecordingSdk extends SDKEntry {
        final List<String> events = new ArrayList<>();

        @Override
        public void sdkOnCreate(android.app.Activity activity) {
            events.add("create");
        }

        @Override
        public void sdkOnStart(android.app.Activity activity) {
            events.add("start");
        }

        @Override
        public void sdkOnResume(android.app.Activity activity) {
            events.add("resume");
        }

        @Override
        public void sdkOnPause(android.app.Activity activity) {
            events.add("pause");
        }

        @Override
        public void sdkOnStop(android.app.Activity activity) {
            events.add("stop");
        }

        @Override
        public void sdkOnRestart(android.app.Activity activity) {
            events.add("restart");
        }

        @Override
        public void sdkOnNewIntent(android.app.Activity activity, Intent intent) {
            events.add("newIntent");
        }

        @Override
        public void handleResult(int requestCode, int resultCode, Intent data) {
            events.add("result");
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            events.add("configuration");
        }

        @Override
        public void onRequestPermissionsResult(android.app.Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            events.add("permissions");
        }

        @Override
        public void sdkOnDestroy(android.app.Activity activity) {
            events.add("destroy");
        }
    }

    @Test
    public void lifecycleReachesTheSdkAndTheEngine() {
        RecordingSdk sdk = new RecordingSdk();
        // Installed before launch so the activity forwards to this instance from onCreate on.
        ReflectionHelpers.setStaticField(SDKEntry.class, "instance", sdk);
        MainActivity activity = session.launch(null);
        session.controller.pause();
        assertTrue(session.engine().paused);
        // Restarting also passes through start and resume, which is why those follow "restart" in
        // the expected list.
        session.controller.stop().restart().resume();
        assertEquals(false, session.engine().paused);
        session.controller.newIntent(new Intent());
        session.controller.configurationChange(new Configuration());
        // Called on the activity directly, since the controller has no step for results or
        // permission answers.
        activity.onActivityResult(1, 0, null);
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        session.controller.pause().stop().destroy();
        assertEquals(List.of("create", "start", "resume", "pause", "stop", "restart", "start", "resume",
                "newIntent", "configuration", "result", "permissions", "pause", "stop", "destroy"), sdk.events);
    }
}

/*
 * Runs the app under Robolectric against an SdkServer on loopback and gives the tests ways to
 * drive it and read it back. The constructor starts the server, points the SDK at it and resets
 * the static state earlier tests may have left; launch then builds MainActivity from the launch
 * intent. game, tap, type and network act on the app, and each then calls settle, which pumps the
 * main looper until the SDK's background requests are done. Results are read from the log (what
 * the game was sent), the latest dialog and the scheduled alarms.
 */
package org.egret.android_template;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.UnderAgeController;
import com.dornebex.util.RequestHelper;
import com.dornebex.util.SDKSettings;
import com.videoadvertise.VideoAdvertise;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

/**
 * The app as the device runs it, for the start and the tests: the SDK server stand-in on
 * loopback with the SDK pointed at it, and MainActivity launched as the launcher activity.
 */
public class Session {
    /**
     * One server per Session; callers stop it in tearDown.
     */
    public final SdkServer server = new SdkServer();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    public Session() throws Exception {
        // start returns the server's base URL, which becomes the SDK's server URL.
        SDKSettings.serverUrl = server.start();
        SDKSettings.uid = "";
        MainActivity.new_php_cdn = null;
        VideoAdvertise.failMessage = null;
        // Cleared so the controller, its dialog and alarms are built anew for this Session.
        ReflectionHelpers.setStaticField(UnderAgeController.class, "instance", null);
    }

    /** Launches MainActivity; with a versionUrl, the version check asks it for the CDN. */
    public MainActivity launch(String versionUrl) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        activity = controller.get();
        // Both are set before setup, since setup runs onCreate, which runs the version check.
        activity.php_ver_url = versionUrl;
        activity.mCheckVerPhp = versionUrl != null;
        controller.setup();
        settle();
        return activity;
    }

    public EgretNativeAndroid engine() {
        // Read reflectively from the private field; the tests expect null when the launch never
        // got as far as the engine.
        return ReflectionHelpers.getField(activity, "nativeAndroid");
    }

    /** The game script calls the interface name with message. */
    public void game(String name, String message) {
        engine().callFromGame(name, message);
        settle();
    }

    /**
     * Runs the main looper until no request is under way and no reply or log line has come for
     * 250 ms.
     */
    public static void settle() {
        long quietSince = System.nanoTime();
        // -1 never equals a log count, so the first round always counts as activity.
        int logs = -1;
        // Capped at 500 rounds of about 20 ms, roughly 10 s; it stops early once 250 ms pass with
        // no new log line and no request thread, e.g. a 1 s request keeps resetting quietSince and
        // ends the loop about 250 ms after it finishes.
        for (int i = 0; i < 500 && System.nanoTime() - quietSince < 250_000_000L; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowLog.getLogs().size() != logs || requestUnderWay()) {
                logs = ShadowLog.getLogs().size();
                quietSince = System.nanoTime();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted wait returns at once, possibly before the app is quiet.
                return;
            }
        }
    }

    /** A thread of the SDK's requests or of the version check is running. */
    private static boolean requestUnderWay() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // Matched by class-name prefix: any frame in RequestHelper, or in a MainActivity
                // nested class ("$"), on any thread counts as work still running.
                if (frame.getClassName().startsWith(RequestHelper.class.getName()) || frame.getClassName().startsWith(MainActivity.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** What native has sent to the game so far, as "name value". */
    public static List<String> sentToGame() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EgretNativeAndroid.TAG)) {
            // The engine's own "initialize" lines are not messages to the game.
            if (!item.msg.startsWith("initialize ")) {
                sent.add(item.msg);
            }
        }
        return sent;
    }

    public static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so callers see null rather than a closed dialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The shown view whose text (or, for a field, hint) or description is text. */
    public static View find(View view, String text, boolean field) {
        // A hidden view hides its whole subtree; the first match in depth-first order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, field);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        // In field mode only an EditText's hint counts; otherwise a TextView's text, or any other
        // view's content description.
        CharSequence shown = field ? (view instanceof EditText ? ((EditText) view).getHint() : null)
                : view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        return shown != null && text.equals(shown.toString()) ? view : null;
    }

    /** Taps the view that shows text in the showing dialog, else in the activity. */
    public boolean tap(String text) {
        Dialog dialog = showingDialog();
        // The showing dialog is searched first, so a dialog button wins over an activity view with
        // the same text.
        View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), text, false);
        if (view == null) {
            view = find(activity.getWindow().getDecorView(), text, false);
        }
        if (view != null) {
            view.performClick();
            // Settles after the click so any request it started has finished before the caller
            // checks.
            settle();
        }
        return view != null;
    }

    /** Types text into the showing dialog's field whose hint is hint. */
    public static boolean type(String hint, String text) {
        Dialog dialog = showingDialog();
        View field = dialog == null ? null : find(dialog.getWindow().getDecorView(), hint, true);
        if (field != null) {
            ((EditText) field).setText(text);
        }
        return field != null;
    }

    /** Sets the active network (null: none) and sends the connectivity broadcast. */
    public static void network(NetworkInfo info) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /** The alarms set for the AlarmBroadcastReceiver action. */
    public List<ShadowAlarmManager.ScheduledAlarm> alarms(String action) {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms are told apart by the action of the intent saved in their PendingIntent.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }
}

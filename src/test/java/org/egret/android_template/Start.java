/*
 * Runs the Device class through JUnit as a plain program that turns each line of standard input
 * into a command and prints what the app did in answer. Device.run launches a Session, then calls
 * command, Session.settle and report for each line, in that order. report prints only what changed
 * since the previous report, using the counts and the last clipboard text kept in fields, and
 * describe renders the showing dialog as text. The exit code is 0 only when the run succeeded.
 */
package org.egret.android_template;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.util.SDKSettings;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start (not a test): runs the app under Robolectric and plays the device's and the game
 * script's part from standard input, one command a line (see README).
 */
public class Start {
    public static void main(String[] args) {
        // JUnitCore runs Device under RobolectricTestRunner, so the Android classes work without a
        // device, and an exception thrown in the input loop comes back here as a failure.
        Result result = JUnitCore.runClasses(Device.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {
        private Session session;
        /**
         * How many toasts and sent-to-game messages report has already printed; report prints only
         * what lies past them.
         */
        private int toasts, sent;
        /**
         * Last clipboard text printed; because it starts empty, an empty clipboard is never
         * printed.
         */
        private String clip = "";

        @Test
        public void run() throws Exception {
            // Sends Log output, such as the engine's lines to the game, to standard output.
            ShadowLog.stream = System.out;
            session = new Session();
            System.out.println("SDK server stand-in at " + SDKSettings.serverUrl);
            session.launch(SDKSettings.serverUrl);
            report();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                // Blank lines are skipped with no settle or report, and the loop, and so the test,
                // ends at end of input.
                line = line.trim();
                if (!line.isEmpty()) {
                    command(line);
                    Session.settle();
                    report();
                }
            }
        }

        private void command(String line) throws Exception {
            // Example: "type phone 13800000000" gives word "type" and rest "phone 13800000000",
            // while a lone "tap" gives rest "" because the line is no longer than the word.
            String word = line.split(" ", 2)[0];
            String rest = line.length() > word.length() ? line.substring(word.length() + 1) : "";
            // Taken before the command runs, so back goes to the dialog that was showing when the
            // line was read.
            Dialog dialog = Session.showingDialog();
            // Only the exact lines "net off" and "net on" are matched as a whole line; any other
            // first word not listed below, including "net" with other text, goes to the game as an
            // interface call.
            switch (line.equals("net off") || line.equals("net on") ? line : word) {
                case "tap":
                    if (!session.tap(rest)) {
                        System.out.println("=> nothing shows " + rest);
                    }
                    break;
                case "type":
                    String[] field = rest.split(" ", 2);
                    if (!Session.type(field[0], field.length > 1 ? field[1] : "")) {
                        System.out.println("=> no field " + field[0]);
                    }
                    break;
                case "back":
                    if (dialog != null) {
                        dialog.onBackPressed();
                    } else {
                        session.activity.onBackPressed();
                    }
                    break;
                case "alarm":
                    ShadowAlarmManager alarms = shadowOf((AlarmManager) session.activity.getSystemService(Context.ALARM_SERVICE));
                    // getNextScheduledAlarm takes the alarm off the shadow's list, so repeated
                    // alarm commands fire the scheduled alarms one at a time until none is left.
                    ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
                    if (alarm == null) {
                        System.out.println("=> no alarm is set");
                    } else {
                        alarm.operation.send();
                    }
                    break;
                case "net off":
                case "net on":
                    // Off passes null instead of a NetworkInfo, and on builds a connected,
                    // available Wi-Fi one.
                    Session.network(line.equals("net off") ? null
                            : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
                    break;
                default:
                    // The word names an interface the app registered with the engine and rest is
                    // its message; callFromGame returns false when nothing is registered under
                    // that name.
                    if (!session.engine().callFromGame(word, rest)) {
                        System.out.println("=> the game has no interface " + word);
                    }
            }
        }

        /** Prints the dialog's texts, [buttons] and {fields}. */
        private static void describe(View view, StringBuilder out) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    describe(((ViewGroup) view).getChildAt(i), out);
                }
            } else if (view instanceof EditText) {
                out.append(" {").append(((EditText) view).getHint()).append(": ").append(((EditText) view).getText()).append('}');
            } else if (view instanceof Button) {
                out.append(" [").append(((Button) view).getText()).append(']');
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(' ').append(((TextView) view).getText());
            } else if (view.getContentDescription() != null) {
                out.append(" [").append(view.getContentDescription()).append(']');
            }
        }

        private void report() {
            // Only messages added since the previous report are printed, after which sent moves to
            // the end of the list.
            for (String message : Session.sentToGame().subList(sent, Session.sentToGame().size())) {
                System.out.println("=> to game: " + message);
            }
            sent = Session.sentToGame().size();
            // A change in the toast count prints just the latest toast, so when two toasts show in
            // one step only the second appears.
            if (ShadowToast.shownToastCount() != toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("=> toast: " + ShadowToast.getTextOfLatestToast());
            }
            // getNextStartedActivity consumes each started intent, so this loop drains them and
            // none is printed twice.
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("=> started: " + intent.getAction() + " " + (intent.getData() != null ? intent.getDataString() : intent.getComponent().getClassName())
                        + " flags 0x" + Integer.toHexString(intent.getFlags()));
            }
            ClipboardManager clipboard = (ClipboardManager) session.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            String text = clipboard.hasPrimaryClip() ? String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()) : "";
            if (!text.equals(clip)) {
                clip = text;
                System.out.println("=> clipboard: " + text);
            }
            Dialog dialog = Session.showingDialog();
            if (dialog != null) {
                StringBuilder out = new StringBuilder("=> dialog:");
                describe(dialog.getWindow().getDecorView(), out);
                System.out.println(out);
            }
        }
    }
}

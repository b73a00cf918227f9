/*
 * Dispatches three alarm actions to one static listener by the intent's action string. The actions
 * must match the strings used when scheduling, such as "underAgeAlive" in UnderAgeAliveTimer.
 * Unknown actions are ignored. onReceive runs on the main thread, so listener methods may touch
 * UI.
 */
package com.dornebex.timeBroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the under-age alarms. The system makes a new receiver for each broadcast, so the
 * listener is kept statically and outlives it.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {
    /**
     * Used only to reach the setter. Receivers the system creates are other objects but share the
     * static listener.
     */
    private static AlarmBroadcastReceiver instance;
    private static IAlarmBroadcastReceiver listener;

    public interface IAlarmBroadcastReceiver {
        void showUnderAgeDialog();

        void sendAlive();

        void showSleepDialog();
    }

    public static synchronized AlarmBroadcastReceiver getInstance() {
        if (instance == null) {
            instance = new AlarmBroadcastReceiver();
        }
        return instance;
    }

    /**
     * Replaces the previous listener for all three actions.
     */
    public void setIAlarmBroadcastReceiver(IAlarmBroadcastReceiver receiver) {
        listener = receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("SHLog", "alarm " + action);
        // Alarms that come before a listener is set, or after the process restarts and the static
        // is reset, are logged and dropped.
        if (listener == null || action == null) {
            return;
        }
        switch (action) {
            case "underAgeDialog":
                listener.showUnderAgeDialog();
                break;
            case "underAgeAlive":
                listener.sendAlive();
                break;
            case "underAgeSleepTime":
                listener.showSleepDialog();
                break;
        }
    }
}

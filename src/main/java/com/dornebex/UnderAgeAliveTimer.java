/*
 * Keeps the under-age play-time reporting going. aliveTimer installs the listener on the shared
 * AlarmBroadcastReceiver and schedules a repeating broadcast, so each tick reaches the listener's
 * sendAlive. requestUnderAgeAlive is the single report sent to the server, and cancelAlarm stops
 * the ticks. Scheduling and cancelling both build their PendingIntent through alivePendingIntent,
 * so they always refer to the same alarm.
 */
package com.dornebex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dornebex.timeBroadcast.AlarmBroadcastReceiver;
import com.dornebex.util.RequestHelper;
import com.dornebex.util.ResponseCallback;
import com.dornebex.util.SDKSettings;

import java.util.HashMap;

/**
 * Reports play time: a repeating alarm (request code 222, action "underAgeAlive") asks for an
 * alive report every period, and each report adds that many seconds on the server.
 */
public class UnderAgeAliveTimer {
    private final Activity activity;

    public UnderAgeAliveTimer(Activity activity) {
        this.activity = activity;
    }

    /**
     * The listener replaces any earlier one for every alarm action, not only this one. seconds
     * must be a decimal integer, or parseLong throws. For example, "60" gives a period of 60000
     * ms, first firing 60 s from now.
     */
    public void aliveTimer(String seconds, AlarmBroadcastReceiver.IAlarmBroadcastReceiver listener) {
        AlarmBroadcastReceiver.getInstance().setIAlarmBroadcastReceiver(listener);
        long period = Long.parseLong(seconds) * 1000;
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires even while the device sleeps. Repeating alarms may be batched by the
        // system, so ticks can arrive late.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + period, period, alivePendingIntent());
    }

    /**
     * seconds is sent unchanged. Passing the same string as the alarm period keeps the server's
     * count in step with the ticks.
     */
    public void requestUnderAgeAlive(String seconds, String uid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("package_code", SDKSettings.package_code);
        params.put("uid", uid);
        params.put("seconds", seconds);
        RequestHelper.doPostAsync(2, "user_health/alive", params, ResponseCallback.log("alive"));
    }

    public void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The cancel matches because alivePendingIntent rebuilds an equal intent: same component,
        // action and request code.
        alarmManager.cancel(alivePendingIntent());
    }

    private PendingIntent alivePendingIntent() {
        Intent intent = new Intent(activity, AlarmBroadcastReceiver.class).setAction("underAgeAlive");
        return PendingIntent.getBroadcast(activity, 222, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}

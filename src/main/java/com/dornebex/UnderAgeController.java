/*
 * Enforces server-driven play-time limits for an under-age user: it asks a backend whether the
 * user is limited, shows a blocking dialog if so, and otherwise sets exact alarms that later bring
 * up a countdown dialog or a sleep-time notice. requestShowUnderAgeView stores response fields
 * (alive, realnameType, isBindIdCard, message, loginLimitMessage) in instance fields, which
 * showDialog and the confirm path read later. Every dialog goes through MessageHandler codes 0–4,
 * so UI work runs on the handler's thread. Alarms reach back through alarmListener, registered on
 * AlarmBroadcastReceiver's shared instance. The constructor's posted runnable must have run before
 * handler, dialog or aliveController are used.
 */
package com.dornebex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dornebex.bindPhone.BindPhoneCallback;
import com.dornebex.bindPhone.BindPhoneDialog;
import com.dornebex.certification.CertificationDialog;
import com.dornebex.certification.ILoginUnderAge;
import com.dornebex.timeBroadcast.AlarmBroadcastReceiver;
import com.dornebex.util.RequestHelper;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.ResponseCallback;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnderAgeController {
    /**
     * Lazily filled by getInstance; showForceCertification builds its own controllers instead of
     * using this one.
     */
    private static UnderAgeController instance = null;
    private Activity activity;
    private LoginLimitCallback limitCallback;
    private String message;
    private String loginLimitMessage;
    private UnderAgeDialog dialog;
    private boolean isBindIdCard;
    /**
     * Kept as text from the server; only the value "false" makes showDialog and cancelAlarms
     * cancel the alive alarm, and the initial "true" means nothing is cancelled before the first
     * response.
     */
    private String alive = "true";
    /**
     * Chooses the confirm path in handleRealnameType: "0" or "1" leads to phone binding, "2" to
     * forced certification, and any other value does nothing.
     */
    private String realnameType = "";
    private UnderAgeAliveFinisher aliveFinisher;
    private MessageHandler handler;
    private String bindKey = "";
    private String bindSecret = "";
    private String userId = "";
    private UnderAgeAliveTimer aliveController;
    /**
     * Alarm callbacks never touch UI directly; they post handler codes instead, using code 2 or 3
     * for the countdown dialog depending on the last known id-card binding.
     */
    AlarmBroadcastReceiver.IAlarmBroadcastReceiver alarmListener = new AlarmBroadcastReceiver.IAlarmBroadcastReceiver() {
        @Override
        public void showUnderAgeDialog() {
            Log.i("SHLog","showUnderAgeDialog");
            if(isBindIdCard){
                handler.sendEmptyMessage(2);
            }else {
                handler.sendEmptyMessage(3);
            }
        }

        @Override
        public void sendAlive() {
            aliveController.requestUnderAgeAlive("600", SDKSettings.uid);
        }

        @Override
        public void showSleepDialog() {
            handler.sendEmptyMessage(4);
        }
    };


    /**
     * The fields are assigned inside runOnUiThread, which runs at once on the UI thread but is
     * only queued from other threads, so they can still be null right after construction there.
     * new Handler() binds to the looper of the thread running the runnable, which is the main
     * thread.
     */
    public UnderAgeController(final Activity activity){
        this.activity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler = new MessageHandler();
                dialog = new UnderAgeDialog(activity);
                aliveController = new UnderAgeAliveTimer(activity);
            }
        });
    }

    /**
     * Double-checked creation; the activity passed on the first call is kept, and activities
     * passed on later calls are ignored.
     */
    public static UnderAgeController getInstance(Activity activity){
        if(instance == null){
            synchronized (UnderAgeController.class){
                if(instance == null){
                    instance = new UnderAgeController(activity);
                }
            }
        }
        return instance;
    }


    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes map to showDialog(isBindcard, isForce, startAlive, text): 0 unbound and
            // forced, 1 bound and forced, 2 bound and unforced, 3 unbound and unforced, 4 bound
            // and unforced without finishing alive, with loginLimitMessage as text.
            if(activity != null) {
                switch (msg.what) {
                    case 0:
                        showDialog(false, activity, true, true, message);
                        break;
                    case 1:
                        showDialog(true, activity, true, true, message);
                        break;
                    case 2:
                        showDialog(true, activity, false, true, message);
                        break;
                    case 3:
                        showDialog(false, activity, false, true, message);
                        break;
                    case 4:
                        showDialog(true, activity, false, false, loginLimitMessage);
                        break;
                }
            }

        }
    }


    /**
     * Saves the callback and bind credentials for later dialogs, then posts uid, package and
     * channel codes and the URL-encoded SDK version. All later work runs in the callback and
     * depends on the response.
     */
    public void requestShowUnderAgeView(String uid, final String bindKey, final String bindSecret, final LoginLimitCallback limitCallback, final boolean notify) {
        this.limitCallback = limitCallback;
        String package_code = SDKSettings.package_code;
        String channel_code = SDKSettings.channelId;
        this.bindKey = bindKey;
        this.bindSecret = bindSecret;
        this.userId = uid;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("package_code", package_code);
        params.put("channel_code", channel_code);
        params.put("uid", uid);
        params.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
        params.put("system", "android");
        RequestHelper.doPostAsync(2, "user_health/refresh_limit",
                params, new ResponseCallback(null, activity.getString(ResourceUtil.getStringId(activity, "shsdk_underage_limit"))){
                    @Override
                    public void onSuccess(int code, String result) {
                        Log.i("SHLog","onSuccess code=" + code+ "---message= " + result);
                        // Only code 0 is parsed; any other code leaves all stored state as it was.
                        if (code == 0) {
                            try {
                                JSONObject json = new JSONObject(result);
                                boolean limit = json.optBoolean("limit");
                                alive = json.optString("alive","");
                                int online_time_limit = json.optInt("online_time_limit");
                                int today_alive = json.optInt("today_alive");
                                String message = json.optString("message", "");
                                // A substring test on the raw text; when bind_idcard is absent,
                                // isBindIdCard keeps its previous value. The nested object is read
                                // as a string and parsed again.
                                if(result.contains("bind_idcard")){
                                    String bind_idcard = json.optString("bind_idcard", "");
                                    JSONObject idcardjson = new JSONObject(bind_idcard);
                                    isBindIdCard = idcardjson.optBoolean("is_bind");
                                }
                                realnameType = json.optString("realname_type", "");
                                UnderAgeController.this.message = message;
                                // A limited user gets a forced dialog and limitCallback is not
                                // called; otherwise the callback hears false (only if notify), old
                                // alarms are cleared, and a new countdown is set.
                                if(limit){
                                    if(isBindIdCard){
                                        handler.sendEmptyMessage(1);
                                    }else {
                                        handler.sendEmptyMessage(0);
                                    }
                                }else {
                                    if(limitCallback != null && notify){
                                        limitCallback.isLoginLimit(false);
                                    }
                                    cancelAlarms(activity);
                                    // A limit of zero or less sets no countdown alarm, though old
                                    // alarms were already cancelled above.
                                    if (online_time_limit > 0) {
                                        scheduleUnderAgeDialog(online_time_limit, today_alive);
                                    }
                                }
                                // Runs whether or not the user is limited. max is in epoch seconds
                                // and defaults to now, so a missing max leaves zero seconds and no
                                // alarm; for example, max 1000 and now 400 schedule the sleep
                                // alarm 600 s ahead.
                                if(result.contains("login_limit")){
                                    String login_limit = json.optString("login_limit", "");
                                    JSONObject loginJson = new JSONObject(login_limit);
                                    long limitTime = System.currentTimeMillis()/1000;
                                    long loginMax = loginJson.optLong("max", limitTime);
                                    loginLimitMessage = loginJson.optString("message", "");
                                    Log.i("SHLog",limitTime - loginMax +"还剩" +(loginMax - limitTime) +"秒当前时间 = "+limitTime + "\\n限制时间="+loginMax);
                                    if((loginMax - limitTime) > 0){
                                        scheduleSleepTime(loginMax - limitTime);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });
    }

    /**
     * When alive is "false", the alive alarm is cancelled first. isBindcard switches the dialog to
     * its real-name view, and show is skipped for a finishing activity, while the listener and the
     * alive finisher are still set up.
     */
    public void showDialog(boolean isBindcard,final Activity activity, boolean isForce,boolean startAlive,String message) {
        if (aliveController != null && alive.equals("false")) {

            aliveController.cancelAlarm();
        }
        if (isBindcard) {
            dialog.setRealDialogView(activity);
        }
        dialog.setMessage(message);
        if(!activity.isFinishing()){
            dialog.show();
        }

        dialog.setOnMyDialogClickListener(new UnderAgeDialog.OnMyDialogClickListener() {
            @Override
            public void onConfirmClick(Dialog dialog) {
                // isForce is passed on as the notify flag, so after a forced dialog the recheck
                // tells limitCallback when the user is no longer limited.
                handleRealnameType(isForce);
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                // Cancelling ends the activity and then the whole process, so nothing after this
                // runs.
                activity.finish();
                System.exit(0);
            }

        });
        if (startAlive) {
            aliveFinisher = new UnderAgeAliveFinisher();
            aliveFinisher.finishUnderAgeAlive(activity, SDKSettings.uid);
        }
    }

    /**
     * Opens a certification dialog in forced mode; on success a fresh controller repeats the limit
     * request with the stored uid, key and secret, so the server decides again. Cancelling does
     * nothing.
     */
    private void showForceCertification(final boolean notify){
        CertificationDialog certificationView = new CertificationDialog(activity);
        certificationView.setForceView();
        certificationView.setiLoginUnderAge(new ILoginUnderAge() {
            @Override
            public void onSuccess() {
                activity.getSharedPreferences("deepsea", Context.MODE_PRIVATE);
                UnderAgeController controller = new UnderAgeController(activity);
                controller.requestShowUnderAgeView(SDKSettings.uid, bindKey, bindSecret, limitCallback, notify);
            }

            @Override
            public void onCancelClick() {
            }
        });
    }

    private void showBindPhone(final boolean notify){
        new BindPhoneDialog(activity, new BindPhoneCallback() {
            @Override
            public void onSuccess() {
                // Only type "1" goes on to certification after binding; type "0" stops once the
                // phone is bound.
                if(realnameType.equals("1")){
                    showForceCertification(notify);
                }
            }
        },bindKey,bindSecret,userId);
    }

    /**
     * Starts the 600-second alive timer, then sets an alarm for the remaining seconds plus 5 s.
     * Example: online 3600 and today 3000 give 600 s, so it fires at now + 605000 ms.
     */
    private void scheduleUnderAgeDialog(int onlineTime, int todayAlive) {
        aliveController.aliveTimer("600", alarmListener);
        int sleepTime = onlineTime - todayAlive;
        Log.i("SHLog","实名框剩余" + sleepTime + "秒");
        AlarmBroadcastReceiver.getInstance().setIAlarmBroadcastReceiver(alarmListener);
        // Action "underAgeDialog" with request code 111 must match cancelAlarms exactly, or cancel
        // would not find this PendingIntent.
        Intent intent = new Intent(activity, AlarmBroadcastReceiver.class).setAction("underAgeDialog");
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE is used only for apps targeting API 23 or higher, where that flag exists;
        // older targets pass 0.
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(activity, 111, intent, PendingIntent.FLAG_IMMUTABLE);
        }else {
            pendingIntent = PendingIntent.getBroadcast(activity, 111, intent, 0);
        }
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + (sleepTime * 1000 + 5000L),pendingIntent);
    }


    /**
     * Unknown types leave the confirm click with no effect, so the dialog gives no further path.
     */
    private void handleRealnameType(boolean isForce){
        if(realnameType.equals("0") || realnameType.equals("1")){
            showBindPhone(isForce);
        }else if(realnameType.equals("2")){
            showForceCertification(isForce);
        }
    }

    // Cancels the pending under-age alarms; the alive alarm only when alive reporting is off.
    private void cancelAlarms(Activity context) {
        // Each PendingIntent is rebuilt with the same receiver, action and request code used when
        // scheduling, which is what AlarmManager.cancel matches on. Without FLAG_NO_CREATE,
        // getBroadcast makes one when none exists, so the null checks normally pass.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentDialog = new Intent(context, AlarmBroadcastReceiver.class).setAction("underAgeDialog");
        PendingIntent pendingIntentUnderAge;
        PendingIntent pendingIntentUnderAlive;
        PendingIntent pendingIntentUnderSleep;
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            pendingIntentUnderAge = PendingIntent.getBroadcast(context, 111, intentDialog, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntentUnderAge = PendingIntent.getBroadcast(context, 111, intentDialog, 0);
        }

        // Action "underAgeAlive" with code 222 is not scheduled in this class; it must match
        // whatever sets that alarm.
        Intent intentAlive = new Intent(context,AlarmBroadcastReceiver.class).setAction("underAgeAlive");
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            pendingIntentUnderAlive = PendingIntent.getBroadcast(context, 222, intentAlive, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntentUnderAlive = PendingIntent.getBroadcast(context, 222, intentAlive, 0);
        }
        Intent sleepIntent = new Intent(context,AlarmBroadcastReceiver.class).setAction("underAgeSleepTime");
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            pendingIntentUnderSleep = PendingIntent.getBroadcast(context, 333, sleepIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntentUnderSleep = PendingIntent.getBroadcast(context, 333, sleepIntent, 0);
        }


        if (pendingIntentUnderAge != null) {
            Log.i("SHLog","cancel underAgeDialog alarm");
            alarmManager.cancel(pendingIntentUnderAge);
        }
        // The alive alarm is kept unless the last response said alive is "false", so reporting
        // goes on across refreshes.
        if (pendingIntentUnderAlive != null && alive.equals("false")) {
            Log.i("SHLog","cancel underAgeAlive alarm");
            alarmManager.cancel(pendingIntentUnderAlive);
        }
        if(pendingIntentUnderSleep != null){
            Log.i("SHLog","cancel underAgeSleepTime alarm");
            alarmManager.cancel(pendingIntentUnderSleep);
        }
    }

    /**
     * sleepTime is in seconds and is long, so the millisecond product is computed in long; when
     * fired, showSleepDialog posts code 4 with loginLimitMessage.
     */
    private void scheduleSleepTime(long sleepTime){
        AlarmBroadcastReceiver.getInstance().setIAlarmBroadcastReceiver(alarmListener);
        Intent intent = new Intent(activity, AlarmBroadcastReceiver.class).setAction("underAgeSleepTime");
        PendingIntent pendingIntent;
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(activity, 333, intent, PendingIntent.FLAG_IMMUTABLE);
        }else {
            pendingIntent = PendingIntent.getBroadcast(activity, 333, intent, 0);
        }
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + (sleepTime * 1000),pendingIntent);
    }
}

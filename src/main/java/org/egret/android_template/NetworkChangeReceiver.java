/*
 * Listens for connectivity-change broadcasts and prompts the user whenever the active network is
 * missing, disconnected, typed "none" or unavailable. onReceive reads the active NetworkInfo from
 * ConnectivityManager and hands off to ShowDlg, which builds an alert on the receiving context
 * offering to reopen the app's launch screen.
 */
package org.egret.android_template;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {

 @Override
 public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // A null NetworkInfo means there is no active network, so it takes the disconnected
            // branch.
            if (networkInfo != null && networkInfo.isConnected()) {
                // 网络已连接
                String networkType = networkInfo.getTypeName();
                Log.d("NetworkChangeReceiver", "Connected to " + networkType);
                Log.d("NetworkChangeReceiver", "isAvailable" + networkInfo.isAvailable());
                // Even a connected network still triggers the prompt if its type name is "none" or
                // it reports itself unavailable.
                if ("none".equals(networkType) ||  !networkInfo.isAvailable() ) {
                    ShowDlg(context);
                }
            } else {
                // 网络已断开
                Log.d("NetworkChangeReceiver", "No network connection available");
                ShowDlg(context);
            }
        }
 } 

 public void ShowDlg(Context context) {
    // Exceptions raised while building or showing the dialog are dropped, so the receiver finishes
    // quietly if the prompt cannot appear; the button handlers run later, outside this try.
    try {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("网络异常，是否重试?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 重新打开应用的启动页面
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        // CLEAR_TOP brings an existing launch activity forward and finishes those
                        // above it instead of stacking a new copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                })
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    // Cancel does nothing beyond the dialog's default dismissal.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    } catch (Exception e) {
    }
 }
}

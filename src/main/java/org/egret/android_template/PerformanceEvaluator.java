/*
 * Logs two memory figures for the current process: the per-app heap limit in megabytes from
 * ActivityManager, and the total proportional set size in kilobytes from this process's memory
 * info.
 */
package org.egret.android_template;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;
import android.util.Log;

public class PerformanceEvaluator {

    public static void evaluatePerformance(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // 获取应用可用内存
        int memoryClass = activityManager.getMemoryClass();

        // 获取应用当前内存使用情况
        Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{Process.myPid()});
        // Only this process's pid was queried, so the array holds exactly one entry.
        int totalPss = memoryInfo[0].getTotalPss();

        // 打印内存信息
        Log.d("Performance", "Memory class: " + memoryClass + " MB");
        Log.d("Performance", "Total PSS: " + totalPss + " KB");
    }
}

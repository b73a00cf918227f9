/*
 * Checks that PerformanceEvaluator logs two lines under the "Performance" tag: the memory class
 * from ActivityManager and the process's total PSS. DeviceMemory shadows ActivityManager to return
 * fixed PSS figures, so the expected total is known in advance.
 */
package org.egret.android_template;

import static org.junit.Assert.assertEquals;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PerformanceEvaluatorTest {
    /** The device's part: memory info of this process, which Robolectric doesn't give. */
    @Implements(ActivityManager.class)
    public static class DeviceMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // 1000 + 200 + 34 = 1234 KB, the total the test expects in the second log line.
            info.dalvikPss = 1000;
            info.nativePss = 200;
            info.otherPss = 34;
            return new Debug.MemoryInfo[]{info};
        }
    }

    @Test
    @Config(shadows = DeviceMemory.class)
    public void logsTheMemoryClassAndTheTotalPss() {
        Context context = RuntimeEnvironment.getApplication();
        PerformanceEvaluator.evaluatePerformance(context);
        // Read from the same service, so the check does not depend on Robolectric's default memory
        // class.
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        assertEquals("Memory class: " + memoryClass + " MB", ShadowLog.getLogsForTag("Performance").get(0).msg);
        assertEquals("Total PSS: 1234 KB", ShadowLog.getLogsForTag("Performance").get(1).msg);
    }
}

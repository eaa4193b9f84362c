/*
 * Checks SystemUtil.isAppOnForeground against the process list reported by Robolectric's
 * ActivityManager shadow. The test expects true for a foreground process named com.dalbetia and
 * false for the other cases.
 */
package com.dalbetia.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void onlyAForegroundProcessNamedAfterThePackageCounts() {
        assertEquals(false, onForeground());  // Robolectric's list is null while empty, as Android's may be
        // Background importance under the app's own name gives false, and so does foreground
        // importance under another name.
        assertEquals(false, onForeground(process("com.dalbetia", RunningAppProcessInfo.IMPORTANCE_BACKGROUND),
                process("com.other", RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
        assertEquals(true, onForeground(process("com.dalbetia", RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
    }

    private boolean onForeground(RunningAppProcessInfo... processes) {
        // Each call replaces the shadow's whole list, so no case carries over into the next.
        shadowOf(application.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(processes));
        return SystemUtil.isAppOnForeground(application);
    }

    private static RunningAppProcessInfo process(String name, int importance) {
        // Pid 1 and no package list. Only the name and importance vary between cases.
        RunningAppProcessInfo process = new RunningAppProcessInfo(name, 1, null);
        process.importance = importance;
        return process;
    }
}

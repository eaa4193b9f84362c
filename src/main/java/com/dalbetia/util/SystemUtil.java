/*
 * Reports whether a process named after the app's package is running at foreground importance, and
 * returns false when the process list is unavailable.
 */
package com.dalbetia.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtil {

    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        final String packageName = context.getPackageName();

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Matches only a process whose name equals the package, so app processes running under
            // another name are not counted.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}

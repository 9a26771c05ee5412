/*
 * Static helpers over the shared "lebian_module_gameinfo" preferences and system services. The
 * privacy flag gates downloading, the closed flag written by downloadAllControl gates it a second
 * time, and the running-process list tells whether a named process of this package is up. Every
 * method reads its state fresh on each call and nothing is cached.
 */
package com.galtenor.assetsonly.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.galtenor.assetsonly.preferences.PreferencesHelper;

import java.util.List;

public final class BaseUtil {
    /** Privacy accepted (setPrivacyChecked, allowPermission): downloading may start. */
    public static void allowPrivacy(Context context) {
        PreferencesHelper.putBoolean(context, "lebian_module_gameinfo", "privacy", true);
    }

    public static boolean isPrivacyChecked(Context context) {
        return PreferencesHelper.getBoolean(context, "lebian_module_gameinfo", "privacy", false);
    }

    /**
     * Downloading needs only the privacy flag here; the closed flag is checked separately by
     * isDownloadAllowed.
     */
    public static boolean canDownload(Context context) {
        return isPrivacyChecked(context);
    }

    /** False after LebianSdk.closeDownload until openDownload. */
    public static boolean isDownloadAllowed(Context context) {
        return !PreferencesHelper.getBoolean(context, "lebian_module_gameinfo", "closed", false);
    }

    /** True when the process named package name + suffix runs (the list may be null). */
    public static boolean isProcessAlive(Context context, String suffix) {
        List<ActivityManager.RunningAppProcessInfo> list = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                // The expected name is built on each pass, so a suffix of ":svc" matches only a
                // process named the package name followed by ":svc".
                if ((context.getPackageName() + suffix).equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void startService(Intent intent, Context context) {
        context.startService(intent);
    }
}

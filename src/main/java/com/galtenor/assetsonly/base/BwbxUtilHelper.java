package com.galtenor.assetsonly.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.galtenor.assetsonly.preferences.PreferencesHelper;

import java.io.File;

/**
 * Reads what the download service records in "lebian_module_dloadinfo" (total, downloaded,
 * success, twload, lbresSize), keeps the game's choices in "lebian_module_gameinfo" (closed,
 * extracting, showNow) and sends the service its bwbxdla intents.
 */
public final class BwbxUtilHelper {
    private static final String INFO = "lebian_module_dloadinfo";
    private static final String GAME = "lebian_module_gameinfo";

    private static Intent serviceIntent(Context context) {
        Intent intent = new Intent("com.galtenor.open.action.bwbxdla");
        intent.setPackage(context.getPackageName());
        intent.setComponent(new ComponentName(context, "com.galtenor.assetsonly.main.BGService"));
        return intent;
    }

    public static void downloadFullRes(Context context) {
        downloadFullRes(context, false);
    }

    /** Without noPrompt the service waits for Wi-Fi. */
    public static void downloadFullRes(Context context, boolean noPrompt) {
        Intent intent = serviceIntent(context);
        intent.putExtra("dlsType", 1);
        intent.putExtra("noPrompt", noPrompt);
        BaseUtil.startService(intent, context);
    }

    /** 1 when the file is already in the resource cache, 0 when the service was asked for it. */
    public static int singleFileDownload(Context context, String name) {
        if (new File(getResCachePath(context), name).exists()) {
            return 1;
        }
        Intent intent = serviceIntent(context);
        intent.putExtra("singleFile", name);
        BaseUtil.startService(intent, context);
        return 0;
    }

    /** close pauses the service and refuses new downloads; open resumes. */
    public static void downloadAllControl(Context context, boolean close) {
        PreferencesHelper.putBoolean(context, GAME, "closed", close);
        Intent intent = serviceIntent(context);
        intent.putExtra("downloadAllControl", close);
        BaseUtil.startService(intent, context);
    }

    public static void showDownloadRemainingRes(Context context) {
        Intent intent = serviceIntent(context);
        intent.putExtra("showRemaining", true);
        BaseUtil.startService(intent, context);
    }

    /** The service reports its proportion as soon as a download starts. */
    public static void setShowProgressImmediately(Context context, boolean value) {
        PreferencesHelper.putBoolean(context, GAME, "showNow", value);
    }

    /** The service does not advance while the game extracts resources. */
    public static void setResExtracting(Context context, boolean extracting) {
        PreferencesHelper.putBoolean(context, GAME, "extracting", extracting);
    }

    public static boolean isDownloadFinished(Context context) {
        return PreferencesHelper.getBoolean(context, INFO, "success", false);
    }

    /** The pack was completed by the background (dlsType 2) download. */
    public static boolean isTwloadFinished(Context context) {
        return PreferencesHelper.getBoolean(context, INFO, "twload", false);
    }

    /** A package whose resource pack is not yet complete. */
    public static boolean isSmallPkg(Context context) {
        return SdkInstallChecker.getInstance(context).sdkExists() && !isDownloadFinished(context);
    }

    public static String getResCachePath(Context context) {
        return context.getFilesDir().getPath() + "/lbres/";
    }

    /** all: the whole pack; otherwise what is left to download. */
    public static long getTotalSize(Context context, boolean all) {
        long total = PreferencesHelper.getLong(context, INFO, "total", 0);
        return all ? total : total - getCurrentDlSize(context);
    }

    public static long getCurrentDlSize(Context context) {
        return PreferencesHelper.getLong(context, INFO, "downloaded", 0);
    }

    /** Bytes of the single files fetched into the resource cache. */
    public static long getLbresDlSize(Context context) {
        return PreferencesHelper.getLong(context, INFO, "lbresSize", 0);
    }
}

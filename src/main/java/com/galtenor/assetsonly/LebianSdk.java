/*
 * Static entry points a host game calls to drive a background resource downloader. Most actions
 * are explicit Intents started on BGService in the host's own package, and results come back as
 * broadcasts to receivers registered per call. The background-download flow keeps its state in the
 * static fields below. twiceLoadBackground records the network, registers ConnectivityReceiver and
 * posts DownloadCheckTask. A reconnection runs NetChangeTask, which may pause the download and
 * post DialogTask; unFinishDialogClick carries the user's answer back, and twiceLoadBackgroundStop
 * or destroy tears the flow down.
 */
package com.galtenor.assetsonly;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galtenor.assetsonly.util.SdkLogger;
import com.galtenor.assetsonly.util.SdkUpdateState;
import com.galtenor.assetsonly.base.BaseUtil;
import com.galtenor.assetsonly.base.BwbxUtilHelper;
import com.galtenor.assetsonly.base.GlobalSettings;
import com.galtenor.assetsonly.base.NetworkUtil;
import com.galtenor.assetsonly.base.SdkInstallChecker;
import com.galtenor.assetsonly.preferences.PreferencesHelper;

/**
 * 乐变sdk
 */
public class LebianSdk {
    public static ClassLoader MUST_CL;


    /**
     * Every timeout and network task is posted here on the main thread. destroy() drops its tasks
     * and replaces it with a new handler, so a later start can post again.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Timeout tasks: queryUpdate posts the update timeout 20 s ahead and downloadFullRes posts the
     * download timeout 10 s ahead. Each post first removes the pending copy, so a repeated call
     * restarts the timer instead of stacking a second one.
     */
    static final Runnable updateTimeoutTask = new UpdateTimeoutTask();
    private static final Runnable downloadTimeoutTask = new DownloadTimeoutTask();
    private static final Runnable proportionTimeoutTask = new ProportionTimeoutTask();
    /**
     * The next three tasks are built together in twiceLoadBackground, only when
     * CHOOSE_BY_USER_BWBX_LATER is set and callbacksCreated is false. destroy clears
     * callbacksCreated, so the next start builds fresh instances.
     */
    private static Runnable netChangeTask;
    /**
     * Created lazily by registerConnectivityReceiver and set back to null on unregister. Null
     * therefore means not registered, and a second unregister does nothing.
     */
    private static BroadcastReceiver connectivityReceiver;
    static Runnable downloadCheckTask;
    static Runnable dialogTask;
    /**
     * Overwritten by downloadFullRes, getDownloadProportion, queryUpdate and twiceLoadBackground.
     * The tasks and receivers use whichever context was set last.
     */
    static Context appContext;
    /**
     * wifiAtStart holds the Wi-Fi state at the previous network check and is updated by
     * NetChangeTask. firstIsWifi is set only in twiceLoadBackground.
     */
    static boolean wifiAtStart = false;
    static boolean firstIsWifi = false;
    /**
     * True at each start because registering for the sticky CONNECTIVITY_ACTION delivers the
     * current state at once. That first delivery is skipped rather than treated as a change.
     */
    private static boolean skipNextNetChange = true;
    /**
     * Controls whether NetChangeTask is delayed one second. It is set by the start paths and
     * cleared by cancelDownloadService, by the error broadcast, and by DownloadCheckTask when the
     * service process is gone.
     */
    static boolean downloading = false;
    /**
     * Percent written by ProportionReceiver in progress mode. From 99 on, start and cancel
     * requests are no longer sent and connectivity handling stops.
     */
    static int downloadProgress = 0;
    private static boolean callbacksCreated;
    /**
     * Set by twiceLoadBackgroundStop, which already unregisters the connectivity receiver, so
     * destroy skips its own unregister. Cleared by the next twiceLoadBackground.
     */
    private static boolean stopRequested;
    /**
     * showDialog means the user must be asked after Wi-Fi was lost; dialogCancelled means they
     * declined. While either is set, DownloadCheckTask does not restart the download. DialogTask
     * sends nothing once the user has declined.
     */
    static boolean showDialog = false;
    /**
     * Set by destroy and cleared by twiceLoadBackground only after its twiceLoad call.
     */
    static boolean destroyed;
    static boolean dialogCancelled = false;
    /**
     * Speed limit passed in DialogTask's broadcast and in restarts made off Wi-Fi.
     */
    static long maxSpeed = 0;

    /**
     * 设置同意隐私政策
     */
    @Deprecated
    public static boolean setPrivacyChecked(Application base, Context appContext) {
        // Delegates to the one-argument form, then reports whether privacy is recorded as
        // accepted, read through the second context.
        setPrivacyChecked(base);
        return BaseUtil.isPrivacyChecked(appContext);
    }

    /**
     * 设置同意隐私政策
     */
    public static void setPrivacyChecked(Application base) {
        Context context = base.getApplicationContext();
        // Falls back to the base context when no application context is available; allowPrivacy is
        // called before the helper is attached.
        if (context == null) {
            context = base.getBaseContext();
        }
        BaseUtil.allowPrivacy(base);
        LBSdkHelper.getInstance(context).attachBaseContext(base, context);
    }

    /**
     * 允许权限
     * @param base context
     */
    public static void allowPermission(Context base) {
        Log.d("LebianSdk", "allowPermission");
        BaseUtil.allowPrivacy(base);
    }

    /**
     * 设置全局变量
     */
    public static void setGlobalSettingsInt(Context base, String key, int value) {
        Log.d("LebianSdk", "setGlobalSettings: key:" + key + " value:" + value);
        PreferencesHelper.putInt(base, "lebian_module_global_settings", key, value);
    }

    /**
     * 设置全局变量
     */
    public static void setGlobalSettingsBoolean(Context base, String key, boolean value) {
        Log.d("LebianSdk", "setGlobalSettings: key:" + key + " value:" + value);
        // USE_LEBIAN, matched without regard to case, is never written by this setter; other
        // methods read it with a default of true.
        if (key.equalsIgnoreCase("USE_LEBIAN")) {
            Log.d("LebianSdk", "setGlobalSettingsBoolean: cant set USE_LEBIAN");
            return;
        }

        PreferencesHelper.putBoolean(base, "lebian_module_global_settings", key, value);
    }

    /**
     * 再次下载
     */
    public static void twiceLoad(Context base) {
        Log.d("LebianSdk", "twiceLoad enter");
        // Acts only when TWLOAD_API_CONTROL is on, the stored hint flag is off, the SDK is
        // installed and both download checks pass; otherwise it returns silently. It first sends a
        // cancel to BGService and then a fresh dlsType 2 start, so a running download is stopped
        // before the new start request.
        boolean apiControl = GlobalSettings.getBoolean(base, "TWLOAD_API_CONTROL", false);
        boolean hintOnly = PreferencesHelper.getBoolean(base, "lebian_module_gameinfo", "hint", false);
        if (apiControl && !hintOnly && SdkInstallChecker.getInstance(base).sdkExists() && BaseUtil.canDownload(base) && BaseUtil.isDownloadAllowed(base)) {
            try {
                Intent cancelIntent = new Intent("com.galtenor.open.action.bwbxdla");
                cancelIntent.setPackage(base.getPackageName());
                cancelIntent.setComponent(new ComponentName(base, "com.galtenor.assetsonly.main.BGService"));
                cancelIntent.putExtra("cancel", true);
                cancelIntent.putExtra("extra.lbsdk.hostintent", true);
                BaseUtil.startService(cancelIntent, base);

                Intent startIntent = new Intent("com.galtenor.open.action.bwbxdla");
                startIntent.setPackage(base.getPackageName());
                startIntent.setComponent(new ComponentName(base, "com.galtenor.assetsonly.main.BGService"));
                startIntent.putExtra("dlsType", 2);
                startIntent.putExtra("downloadingCheck", true);
                startIntent.putExtra("extra.lbsdk.hostintent", true);
                BaseUtil.startService(startIntent, base);
            } catch (Exception e) {
                Log.d("LebianSdk", "startService e=" + e);
            }
        }
    }

    /**
     * 停止后台下载
     */
    public static void cancelHotUpdateDownload(Context base) {
        Log.d("LebianSdk", "cancelHotUpdateDownload");
        // Nothing is sent unless the SDK is installed and USE_LEBIAN, default true, is on.
        // restartGame and quitGame use the same guard and differ only in the gamecontrol type
        // extra, 1 and 2.
        if (SdkInstallChecker.getInstance(base).sdkExists()) {
            if (GlobalSettings.getBoolean(base, "USE_LEBIAN", true)) {
                try {
                    Intent intent = new Intent("com.galtenor.open.action.gameverchk");
                    intent.setPackage(base.getPackageName());
                    intent.setComponent(new ComponentName(base, "com.galtenor.assetsonly.main.BGService"));
                    intent.putExtra("canceldownloading", true);
                    BaseUtil.startService(intent, base);
                    Log.d("LebianSdk", "cancelHotUpdateDownload start service");
                } catch (Exception e) {
                    Log.w("LebianSdk", "startService e=" + e);
                }
            }
        }
    }

    /**
     * 重新启动游戏
     */
    public static void restartGame(Context base) {
        Log.d("LebianSdk", "restartGame");
        if (SdkInstallChecker.getInstance(base).sdkExists()) {
            if (GlobalSettings.getBoolean(base, "USE_LEBIAN", true)) {
                try {
                    Intent intent = new Intent("com.galtenor.open.action.gamecontrol");
                    intent.setPackage(base.getPackageName());
                    intent.setComponent(new ComponentName(base, "com.galtenor.assetsonly.main.BGService"));
                    intent.putExtra("type", 1);
                    BaseUtil.startService(intent, base);
                    Log.d("LebianSdk", "restartGame start service");
                } catch (Exception e) {
                    Log.w("LebianSdk", "startService e=" + e);
                }
            }
        }
    }

    /**
     * 直接退出游戏
     */
    public static void quitGame(Context base) {
        Log.d("LebianSdk", "quitGame");
        if (SdkInstallChecker.getInstance(base).sdkExists()) {
            if(GlobalSettings.getBoolean(base, "USE_LEBIAN", true)) {
                try {
                    Intent intent = new Intent("com.galtenor.open.action.gamecontrol");
                    intent.setPackage(base.getPackageName());
                    intent.setComponent(new ComponentName(base, "com.galtenor.assetsonly.main.BGService"));
                    intent.putExtra("type", 2);
                    BaseUtil.startService(intent, base);
                    Log.d("LebianSdk", "quitGame start service");
                } catch (Exception e) {
                    Log.w("LebianSdk", "startService e=" + e);
                }
            }
        }
    }

    public static boolean afterUpdate() {
        return SdkUpdateState.isUpdated();
    }

    /**
     * 设置资源解析状态
     */
    public static void setResExtracting(Context base, boolean isExtracting) {
        Log.d("LebianSdk", "setResExtracting context:" + base + " isExtracting:" + isExtracting);
        BwbxUtilHelper.setResExtracting(base, isExtracting);
    }

    public static PackageInfo getHostPackageInfo(Context base) {
        PackageInfo pi = null;
        // Before an update, the host's own PackageManager entry is read, and the result is null if
        // it is not found. After an update, the info comes from LBSdkHelper.invokeMethod with the
        // context and flags 0.
        if (!afterUpdate()) {
            try {
                pi = base.getPackageManager().getPackageInfo(base.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            pi = (PackageInfo) LBSdkHelper.getInstance(base).invokeMethod(2, new Object[]{base, 0});
        }
        return pi;
    }

    public static void downloadFullRes(Context base) {
        downloadFullRes(base, false, null);
    }

    public static void downloadFullRes(Context base, IDownloadFullResCallback cb) {
        downloadFullRes(base, false, cb);
    }

    public static void downloadFullRes(Context base, boolean background) {
        downloadFullRes(base, background, null);
    }

    public static void downloadFullRes(Context base, boolean background, IDownloadFullResCallback cb) {
        SdkLogger.log("LebianSdk", "downloadFullRes context:" + base + " noPrompt:" + background + " cb:" + cb);
        try {
            // Stored as given, not as its application context.
            appContext = base;
            mainHandler.removeCallbacks(downloadTimeoutTask);
            mainHandler.postDelayed(downloadTimeoutTask, 10000);

            // With a callback, -5 is reported at once when the SDK is missing, but the download
            // request below is still sent. Otherwise a DownloadResReceiver is registered on the
            // caller's context to deliver the result.
            if (cb != null) {
                //1. sdk 未安装
                if (!SdkInstallChecker.getInstance(base).sdkExists()) {
                    cb.onDownloadResult(-5);
                } else {
                    DownloadResReceiver receiver = new DownloadResReceiver(cb, base);
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.galtenor.open.action.downloadResInfo");
                    base.registerReceiver(receiver, filter);
                }
            }

            if (background) {
                BwbxUtilHelper.downloadFullRes(base, true);
            } else {
                BwbxUtilHelper.downloadFullRes(base);
            }
        } catch (Exception e) {
            SdkLogger.log("LebianSdk", "downloadFullRes");
            if (cb != null) {
                cb.onDownloadResult(-6);
            }
            e.printStackTrace();
        }
    }

    public static void getDownloadProportion(Context base, IDownloadProportionCallback cb) {
        SdkLogger.log("LebianSdk", "downloadProportion context:" + base + " cb:" + cb);
        try {
            appContext = base;
            // Without a callback, only appContext changes. The checks run in order and the first
            // match answers at once: -1 SDK disabled, 100 already finished, -3 not installed, -4
            // download not allowed. Only when all pass is a receiver registered.
            if (cb != null) {
                //1. 使用乐变sdk
                if (!GlobalSettings.getBoolean(base, "USE_LEBIAN", true)) {
                    cb.onDownloadProportion(-1);
                    return;
                }

                //2. finished
                if (isDownloadFinished(appContext)) {
                    SdkLogger.log("LebianSdk", "downloadProportion finished");
                    cb.onDownloadProportion(100);
                    return;
                }

                //3. sdk 未安装
                if (!SdkInstallChecker.getInstance(base).sdkExists()) {
                    cb.onDownloadProportion(-3);
                    return;
                }

                //4. 是否可以下载
                if (!BaseUtil.canDownload(base) || !BaseUtil.isDownloadAllowed(base)) {
                    cb.onDownloadProportion(-4);
                    return;
                }

                // When true the receiver forwards progress events, when false proportion info; the
                // stop action is handled in both modes.
                boolean returnProgress = GlobalSettings.getBoolean(base, "CHOOSE_BY_USER_BWBX_LATER", false);
                ProportionReceiver receiver = new ProportionReceiver(returnProgress, cb);
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.galtenor.open.action.downloadProportionInfo");
                filter.addAction("com.galtenor.open.action.downloadcomponent.progress");
                filter.addAction("com.galtenor.open.action.lbbwbx.stop");
                base.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            SdkLogger.log("LebianSdk", "downloadProportion");
            if (cb != null) {
                cb.onDownloadProportion(-2);
            }
            e.printStackTrace();
        }
    }

    public static boolean isDownloadFinished(Context base) {
        return BwbxUtilHelper.isDownloadFinished(base);
    }

    public static boolean isTwloadFinished(Context base) {
        return BwbxUtilHelper.isTwloadFinished(base);
    }

    public static void destroy() {
        // destroyed stops DownloadCheckTask from restarting the download. Before an entry point
        // has set appContext, no download was started, so there is none to cancel.
        destroyed = true;
        callbacksCreated = false;
        Log.d("LebianSdk", "destroy");
        if (appContext != null) {
            // Sends the stop request to BGService unless progress is already at 99 or more.
            cancelDownloadService(appContext);
        }
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = new Handler(Looper.getMainLooper());
        if (!stopRequested) {
            unregisterConnectivityReceiver(appContext);
        }
    }

    public static void showDownloadRemainingRes(Context base) {
        BwbxUtilHelper.showDownloadRemainingRes(base);
    }

    public static String getResCachePath(Context base) {
        return BwbxUtilHelper.getResCachePath(base);
    }

    public static boolean isSmallPkg(Context base) {
        return BwbxUtilHelper.isSmallPkg(base);
    }

    public static void openDownload(Context base) {
        BwbxUtilHelper.downloadAllControl(base, false);
    }

    public static void closeDownload(Context base) {
        BwbxUtilHelper.downloadAllControl(base, true);
    }

    public static void openShowLoadAnimImmediately(Context base) {
        BwbxUtilHelper.setShowProgressImmediately(base, true);
    }

    public static void closeShowLoadAnimImmediately(Context base) {
        BwbxUtilHelper.setShowProgressImmediately(base, false);
    }

    public static int singleFileDownload(Context base, String url) {
        return BwbxUtilHelper.singleFileDownload(base, url);
    }

    public static long getTotalSize(Context base) {
        return getTotalSize(base, true);
    }

    public static long getTotalSize(Context base, boolean needGp) {
        return BwbxUtilHelper.getTotalSize(base, needGp);
    }

    public static long getCurrentDlSize(Context base) {
        return BwbxUtilHelper.getCurrentDlSize(base);
    }

    public static long getLbresDlSize(Context base) {
        return BwbxUtilHelper.getLbresDlSize(base);
    }




    private static void unregisterAppReceiver(Context context, BroadcastReceiver receiver) {
        // Both helpers go through the application context, so register and unregister hit the same
        // context whichever context the caller passed.
        Context appContext = context.getApplicationContext();
        appContext.unregisterReceiver(receiver);
    }

    private static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        Context appContext = context.getApplicationContext();
        appContext.registerReceiver(receiver, filter);
    }

    private static void registerConnectivityReceiver(Context context, IntentFilter filter) {
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
        }
        registerAppReceiver(context, connectivityReceiver, filter);
    }

    private static void unregisterConnectivityReceiver(Context context) {
        if (connectivityReceiver != null) {
            unregisterAppReceiver(context, connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    public static void twiceLoadBackground(Context base) {
        Log.d("LebianSdk", "twiceLoadBackground start");

        // Both Wi-Fi fields start from the current network, so the first NetChangeTask run
        // compares against it.
        appContext = base.getApplicationContext();
        wifiAtStart = firstIsWifi = NetworkUtil.isWifi(appContext);
        // When the setting is off, or the tasks were already built, the task fields keep their
        // previous values, which may be null.
        if (GlobalSettings.getBoolean(appContext, "CHOOSE_BY_USER_BWBX_LATER", false) && !callbacksCreated) {
            netChangeTask = new NetChangeTask();
            dialogTask = new DialogTask();
            downloadCheckTask = new DownloadCheckTask();
            callbacksCreated = true;
        }
        stopRequested = false;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(appContext.getPackageName() + "com.galtenor.open.downloadcomponent.error");
        filter.addAction(appContext.getPackageName() + ".action.lbbwbxdownloader.speed.max");
        registerConnectivityReceiver(appContext, filter);
        // Reset on every start, since each new registration delivers the current connectivity
        // state once more.
        skipNextNetChange = true;
        downloading = true;
        // twiceLoad may send nothing if its own checks fail; downloading is still true and the
        // watchdog below is still posted.
        twiceLoad(appContext);
        destroyed = false;
        mainHandler.removeCallbacks(downloadCheckTask);
        // The watchdog first runs 20 s later. With destroyed now false, it may restart the
        // download if it finds the service process gone.
        mainHandler.postDelayed(downloadCheckTask, 20000);
    }

    public static void twiceLoadBackgroundStop() {
        // Expects an earlier start to have set appContext, since the cancel intent is built from
        // it. Unlike destroy, this leaves destroyed and the handler as they are. Only the three
        // background tasks are removed, so timeouts posted by other entry points keep running.
        Log.d("LebianSdk", "twiceLoadBackgroundStop");
        stopRequested = true;
        cancelDownloadService(appContext);
        unregisterConnectivityReceiver(appContext);
        mainHandler.removeCallbacks(netChangeTask);
        mainHandler.removeCallbacks(downloadCheckTask);
        mainHandler.removeCallbacks(dialogTask);
    }

    //开始下载后台服务
    static void startMaxSpeedDownload(Context context, boolean isWifi) {
        // Set even when the request below is skipped at 99 percent or more.
        downloading = true;
        // From 99 on no request is sent; cancelDownloadService uses the same cut-off.
        if (downloadProgress < 99) {
            Intent intent = new Intent("com.galtenor.open.action.bwbxdla");
            intent.setPackage(context.getPackageName());
            intent.setComponent(new ComponentName(context, "com.galtenor.assetsonly.main.BGService"));
            intent.putExtra("dlsType", 2);
            intent.putExtra("dlsZipType", 1);
            intent.putExtra("netChange", true);
            // On Wi-Fi -1 is sent instead of the stored maxSpeed.
            intent.putExtra("maxSpeed", isWifi ? -1L : maxSpeed);
            intent.putExtra("extra.lbsdk.hostintent", true);
            BaseUtil.startService(intent, context);
        }
    }

    //暂停后台服务
    static void cancelDownloadService(Context context) {
        // Cleared first, so a later reconnection posts NetChangeTask with no delay.
        downloading = false;
        if (downloadProgress < 99) {
            Intent stopIntent = new Intent("com.galtenor.open.action.bwbxdla");
            stopIntent.setPackage(context.getPackageName());
            stopIntent.setComponent(new ComponentName(context, "com.galtenor.assetsonly.main.BGService"));
            stopIntent.putExtra("dlsType", 2);
            stopIntent.putExtra("zipCancel", true);
            stopIntent.putExtra("extra.lbsdk.hostintent", true);
            BaseUtil.startService(stopIntent, context);
        }
    }

    /**
     * 查询更新结果, 进度及完成回调
     */
    public static void queryUpdate(Context base, IQueryUpdateCallback cb, String channel) {
        queryUpdate(base, cb, channel, null);
    }

    /**
     * 查询更新结果, 进度及完成回调
     * @param customParams 定制参数
     */
    public static void queryUpdate(Context context, IQueryUpdateCallback cb, String channel, Bundle customParams) {
        try {
            //1. 不使用乐变sdk
            if (!GlobalSettings.getBoolean(context, "USE_LEBIAN", true)) {
                if (cb != null) {
                    cb.onUpdateResult(-3);
                }
                return;
            }

            // Prefers the application context and falls back to the one given.
            appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
            // The 20 s timeout is restarted on every call and posted before the receiver is
            // registered.
            mainHandler.removeCallbacks(updateTimeoutTask);
            mainHandler.postDelayed(updateTimeoutTask, 20000);

            boolean ignore = false;
            //2. sdk 未安装
            if (cb != null) {
                if (!SdkInstallChecker.getInstance(appContext).sdkExists()) {
                    cb.onUpdateResult(-2);
                    ignore = true;
                } else {
                    UpdateInfoReceiver receiver = new UpdateInfoReceiver(cb);
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.galtenor.open.action.updateInfo");
                    appContext.registerReceiver(receiver, filter);
                }
            }

            // ignore is only set when a callback exists. A call without one skips the receiver and
            // goes on to the query.
            if (ignore) {
                return;
            }

            // queryUpdating is consumed here and removed either way. Example: flag true and
            // channel null gives newTask false, so the call returns. The next call finds the flag
            // absent, gets newTask true and starts a query. A non-null channel always starts one.
            boolean newTask = !PreferencesHelper.getBoolean(appContext, "lebian_module_gameinfo", "queryUpdating", false);
            PreferencesHelper.remove(appContext, "lebian_module_gameinfo", "queryUpdating");

            if (channel != null) {
                newTask = true;
            }

            if (!newTask) {
                return;
            }

            // 乐变没有被安装
            if (!SdkInstallChecker.getInstance(appContext).sdkExists()) {
                return;
            }

            try {
                PreferencesHelper.putInt(appContext, "lebian_module_prompt", "queryPid", android.os.Process.myPid());
                Intent dlIntent = new Intent("com.galtenor.open.action.gameverchk");
                dlIntent.setPackage(appContext.getPackageName());
                dlIntent.setComponent(new ComponentName(appContext, "com.galtenor.assetsonly.main.BGService"));
                dlIntent.putExtra("extra.lbsdk.hostintent", true);
                dlIntent.putExtra("queryUpdate", true);
                dlIntent.putExtra("customChannel", channel);
                if (customParams != null) {
                    dlIntent.putExtra("custParams", customParams);
                }
                BaseUtil.startService(dlIntent, appContext);
            } catch (Exception e) {
                SdkLogger.log("LebianSdk", "startService e=" + e);
            }
        } catch (Exception e) {
            SdkLogger.log("LebianSdk", "queryUpdate");
            if (cb != null) {
                cb.onUpdateResult(-1);
            }
            e.printStackTrace();
        }
    }

    public static void unFinishDialogClick(boolean resume) {
        // Answer from the unfinished-download dialog; needs appContext from an earlier start.
        // Resume restarts the download for the current network, with maxSpeed off Wi-Fi. Decline
        // pauses it and broadcasts the stop action, which ProportionReceiver reports as -6.
        // dialogCancelled keeps DialogTask and DownloadCheckTask from acting until the next
        // network change resets it.
        showDialog = false;
        dialogCancelled = !resume;

        if (resume) {
            startMaxSpeedDownload(appContext, NetworkUtil.isWifi(appContext));
        } else {
            cancelDownloadService(appContext);
            Intent intent = new Intent("com.galtenor.open.action.lbbwbx.stop");
            appContext.sendBroadcast(intent);
        }
    }

    /**
     * Registered by twiceLoadBackground on the application context; null intents are ignored.
     */
    private static class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Once progress reaches 99, the receiver unregisters itself on the next broadcast
                // but still handles that one.
                if (downloadProgress >= 99 && connectivityReceiver != null) {
                    unregisterConnectivityReceiver(appContext);
                }
                String action = intent.getAction();
                // Marks the download stopped, so the next reconnection runs NetChangeTask without
                // the one-second delay.
                if (action.equals(context.getPackageName() + "com.galtenor.open.downloadcomponent.error")) {
                    Log.d("LebianSdk", "onReceive error downloading");
                    downloading = false;
                } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (skipNextNetChange) {
                        skipNextNetChange = false;
                    } else {
                        // Only reconnections trigger work; losing the network posts nothing.
                        // Pending runs are removed before posting, so while downloading, changes
                        // less than one second apart collapse into a single NetChangeTask run.
                        if (NetworkUtil.isConnected(context)) {
                            if (downloadProgress >= 99) {
                                return;
                            }
                            Log.d("LebianSdk", "net change");
                            int delayMillis = downloading ? 1000 : 0;
                            mainHandler.removeCallbacks(netChangeTask);
                            mainHandler.postDelayed(netChangeTask, delayMillis);
                        }
                    }
                }
            }
        }
    }

}

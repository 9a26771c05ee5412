/*
 * Runs on the main handler after ConnectivityReceiver reports a reconnection, and decides whether
 * to resume the background download or to pause it and ask the user. firstIsWifi is the network
 * state when twiceLoadBackground started; wifiAtStart is the state at the previous run. Going from
 * Wi-Fi to mobile pauses the download and schedules DialogTask. Any run that finds Wi-Fi resumes
 * at full speed.
 */
package com.galtenor.assetsonly;

import android.util.Log;

import com.galtenor.assetsonly.base.NetworkUtil;

final class NetChangeTask implements Runnable {
    @Override
    public void run() {
        boolean nowWifi = NetworkUtil.isWifi(LebianSdk.appContext);
        Log.d("LebianSdk", "downloading:" + LebianSdk.downloading + " progress:" + LebianSdk.downloadProgress +
                " currIsWifi:" + nowWifi + " firstIsWifi:" + LebianSdk.firstIsWifi);
        //下载一开始就是4g, 不需要弹框
        if (LebianSdk.firstIsWifi) {
            // Example: Wi-Fi before and Wi-Fi now restarts the download. Wi-Fi before and mobile
            // now cancels the download and posts DialogTask.
            if (LebianSdk.wifiAtStart) {
                if (!nowWifi) {
                    Log.d("LebianSdk", "need show dialog");
                    LebianSdk.dialogCancelled = false;
                    LebianSdk.showDialog = true;
                    LebianSdk.cancelDownloadService(LebianSdk.appContext);
                    if (LebianSdk.dialogTask != null) {
                        LebianSdk.mainHandler.postDelayed(LebianSdk.dialogTask, 5000); // show after 5s
                    }
                } else {
                    LebianSdk.dialogCancelled = false;
                    LebianSdk.showDialog = false;
                    LebianSdk.startMaxSpeedDownload(LebianSdk.appContext, nowWifi);
                }
            } else {
                if (nowWifi) {
                    LebianSdk.dialogCancelled = false;
                    LebianSdk.showDialog = false;
                    LebianSdk.startMaxSpeedDownload(LebianSdk.appContext, nowWifi);
                }
            }
        } else {
            // A download that began off Wi-Fi never prompts; every change restarts it, with
            // maxSpeed off Wi-Fi or -1 on Wi-Fi.
            LebianSdk.dialogCancelled = false;
            LebianSdk.showDialog = false;
            LebianSdk.startMaxSpeedDownload(LebianSdk.appContext, nowWifi);
        }

        // Saved so the next run compares against this run's network state.
        LebianSdk.wifiAtStart = nowWifi;
    }
}

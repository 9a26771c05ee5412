/*
 * Watchdog for the background download, first posted by twiceLoadBackground 20 seconds after a
 * start. It keeps rescheduling itself every 20 seconds until the stored success flag is set or
 * progress reaches 100. When the ":lebian.dns" process is gone and destroy has not run, it marks
 * the download stopped and may restart it through twiceLoad.
 */
package com.galtenor.assetsonly;

import android.util.Log;

import com.galtenor.assetsonly.base.BaseUtil;
import com.galtenor.assetsonly.preferences.PreferencesHelper;

final class DownloadCheckTask implements Runnable {
    @Override
    public void run() {
        boolean success = PreferencesHelper.getBoolean(LebianSdk.appContext, "lebian_module_dloadinfo", "success", false);
        // Removing before reposting leaves at most one pending copy of this task on the handler.
        LebianSdk.mainHandler.removeCallbacks(LebianSdk.downloadCheckTask);
        if (!success && LebianSdk.downloadProgress < 100) {
            LebianSdk.mainHandler.postDelayed(LebianSdk.downloadCheckTask, 20000);
            boolean isAlive = BaseUtil.isProcessAlive(LebianSdk.appContext, ":lebian.dns");
            Log.d("LebianSdk", "is process alive :" + isAlive + " showDialog:" + LebianSdk.showDialog + " dialogCancel:" + LebianSdk.dialogCancelled);
            if (!isAlive && !LebianSdk.destroyed) {
                LebianSdk.downloading = false;
                // No restart while a dialog is pending or after the user declined one; a later
                // network change clears both flags.
                if (!LebianSdk.showDialog && !LebianSdk.dialogCancelled) {
                    LebianSdk.twiceLoad(LebianSdk.appContext);
                }
            }
        }
    }
}

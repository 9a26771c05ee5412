/*
 * Receiver registered by LebianSdk.getDownloadProportion that relays download status to the
 * caller's callback. In progress mode it forwards progress broadcasts and also stores each value
 * in LebianSdk.downloadProgress. The watchdog and the network handling read that field. Otherwise
 * it forwards proportion broadcasts. The stop action reports -6 in either mode.
 */
package com.galtenor.assetsonly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtenor.assetsonly.util.SdkLogger;

final class ProportionReceiver extends BroadcastReceiver {
    /**
     * Fixed at registration from CHOOSE_BY_USER_BWBX_LATER; it selects which of the two broadcasts
     * is forwarded.
     */
    final boolean progressMode;
    final IDownloadProportionCallback proportionCallback;

    ProportionReceiver(boolean returnProgress, IDownloadProportionCallback callback) {
        progressMode = returnProgress;
        proportionCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (progressMode) {
            if (action.equals("com.galtenor.open.action.downloadcomponent.progress")) {
                int progress = intent.getIntExtra("progress", 0);
                // At 99 or more the shared value makes start and cancel requests stop and the
                // connectivity receiver unregister.
                LebianSdk.downloadProgress = progress;
                proportionCallback.onDownloadProportion(progress);
            }
        } else {
            if (action.equals("com.galtenor.open.action.downloadProportionInfo")) {
                try {
                    // Reports -2 when the extra is absent, the same code getDownloadProportion
                    // uses for an exception.
                    int proportion = intent.getIntExtra("proportion", -2);
                    SdkLogger.log("LebianSdk", "downloadProportionReceiver proportion:" + proportion);
                    proportionCallback.onDownloadProportion(proportion);
                } catch (Exception e) {
                    SdkLogger.log("LebianSdk", "LBIGNORE downloadProportionReceiver onReceive");
                }
            }
        }

        // Checked after the mode branch, so a stop broadcast reaches the callback whatever
        // progressMode is.
        if(action.equals("com.galtenor.open.action.lbbwbx.stop")) {
            proportionCallback.onDownloadProportion(-6);
        }
    }
}

/*
 * Runs five seconds after NetChangeTask sees Wi-Fi lost. If a dialog is still wanted, was not
 * declined, and Wi-Fi has not come back, it broadcasts the app-scoped show_unfinished_dialog
 * action with the current maxSpeed.
 */
package com.galtenor.assetsonly;

import android.content.Intent;
import android.util.Log;

import com.galtenor.assetsonly.base.NetworkUtil;

final class DialogTask implements Runnable {
    @Override
    public void run() {
        boolean isWifi = NetworkUtil.isWifi(LebianSdk.appContext);
        if (LebianSdk.showDialog && !LebianSdk.dialogCancelled && !isWifi) {
            Log.d("LebianSdk", "show dialog enter");
            Intent intent = new Intent(LebianSdk.appContext.getPackageName() + ".action.show_unfinished_dialog");
            intent.putExtra("dltype", 1);
            intent.putExtra("maxSpeed", LebianSdk.maxSpeed);
            LebianSdk.appContext.sendBroadcast(intent);
        }
    }
}

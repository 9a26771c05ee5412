package com.galtenor.assetsonly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands every updateInfo result to the callback. An answer cancels the pending 20 s timeout.
 */
final class UpdateInfoReceiver extends BroadcastReceiver {
    private final IQueryUpdateCallback callback;

    UpdateInfoReceiver(IQueryUpdateCallback cb) {
        callback = cb;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LebianSdk.mainHandler.removeCallbacks(LebianSdk.updateTimeoutTask);
        callback.onUpdateResult(intent.getIntExtra("result", UpdateTimeoutTask.TIMEOUT));
    }
}

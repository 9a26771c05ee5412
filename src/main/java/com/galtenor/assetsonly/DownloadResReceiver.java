package com.galtenor.assetsonly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the first downloadResInfo result (the service's, or DownloadTimeoutTask's) to the
 * callback and unregisters from the context it was registered on.
 */
final class DownloadResReceiver extends BroadcastReceiver {
    private final IDownloadFullResCallback callback;
    private final Context context;

    DownloadResReceiver(IDownloadFullResCallback cb, Context context) {
        callback = cb;
        this.context = context;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        context.unregisterReceiver(this);
        callback.onDownloadResult(intent.getIntExtra("result", DownloadTimeoutTask.TIMEOUT));
    }
}

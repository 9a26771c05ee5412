package com.galtenor.assetsonly;

import android.content.Intent;

final class DownloadTimeoutTask implements Runnable {
    // -7: no downloadResInfo within 10 s; broadcast to the DownloadResReceivers still waiting.
    static final int TIMEOUT = -7;

    @Override
    public void run() {
        Intent intent = new Intent("com.galtenor.open.action.downloadResInfo");
        intent.putExtra("result", TIMEOUT);
        LebianSdk.appContext.sendBroadcast(intent);
    }
}

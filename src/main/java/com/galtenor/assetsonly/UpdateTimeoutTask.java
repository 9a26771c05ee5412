package com.galtenor.assetsonly;

import android.content.Intent;

final class UpdateTimeoutTask implements Runnable {
    // -4: no updateInfo within 20 s of the last queryUpdate; broadcast to the UpdateInfoReceivers.
    static final int TIMEOUT = -4;

    @Override
    public void run() {
        Intent intent = new Intent("com.galtenor.open.action.updateInfo");
        intent.putExtra("result", TIMEOUT);
        LebianSdk.appContext.sendBroadcast(intent);
    }
}

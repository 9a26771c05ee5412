package com.galtenor.assetsonly;

import android.content.Intent;

final class ProportionTimeoutTask implements Runnable {
    // -5: no proportion arrived in time; broadcast to the ProportionReceivers.
    @Override
    public void run() {
        Intent intent = new Intent("com.galtenor.open.action.downloadProportionInfo");
        intent.putExtra("proportion", -5);
        LebianSdk.appContext.sendBroadcast(intent);
    }
}

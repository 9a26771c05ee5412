package com.galtenor.assetsonly;

/**
 * Answers of LebianSdk.queryUpdate: the service's results, or the codes LebianSdk and
 * UpdateTimeoutTask send.
 */
public interface IQueryUpdateCallback {
    void onUpdateResult(int result);
}

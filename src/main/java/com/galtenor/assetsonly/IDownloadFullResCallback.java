package com.galtenor.assetsonly;

/**
 * Result of LebianSdk.downloadFullRes: the service's answer, or the codes LebianSdk and
 * DownloadTimeoutTask send.
 */
public interface IDownloadFullResCallback {
    void onDownloadResult(int result);
}

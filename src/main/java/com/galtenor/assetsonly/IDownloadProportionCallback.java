package com.galtenor.assetsonly;

/**
 * Download percent (or component progress) from LebianSdk.getDownloadProportion, or its codes.
 */
public interface IDownloadProportionCallback {
    void onDownloadProportion(int proportion);
}

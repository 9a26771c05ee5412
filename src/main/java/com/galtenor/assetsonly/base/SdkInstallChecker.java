/*
 * Looks the download service component up in the package manager; BwbxUtilHelper.isSmallPkg
 * combines this with the download-finished flag.
 */
package com.galtenor.assetsonly.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks, each time it is asked, that this package declares the download service.
 */
public final class SdkInstallChecker {
    private final Context context;

    private SdkInstallChecker(Context context) {
        this.context = context;
    }

    public static SdkInstallChecker getInstance(Context context) {
        return new SdkInstallChecker(context);
    }

    public boolean sdkExists() {
        try {
            context.getPackageManager().getServiceInfo(new ComponentName(context, "com.galtenor.assetsonly.main.BGService"), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException means the component is not declared in this package's
            // manifest.
            return false;
        }
    }
}

package com.galtenor.assetsonly;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.galtenor.assetsonly.preferences.PreferencesHelper;
import com.galtenor.assetsonly.util.SdkUpdateState;

/**
 * The host side of the download component, one per process.
 */
public final class LBSdkHelper {
    private static final LBSdkHelper instance = new LBSdkHelper();

    public static LBSdkHelper getInstance(Context context) {
        return instance;
    }

    /**
     * Runs once privacy is accepted. The service records "updated" when the game is restarted or
     * quit after the pack is complete, so this run is the updated game.
     */
    public void attachBaseContext(Application base, Context context) {
        SdkUpdateState.setUpdated(PreferencesHelper.getBoolean(context, "lebian_module_gameinfo", "updated", false));
    }

    /**
     * Method 2 (Context, Integer flags): the host's PackageInfo, or null. Other methods: null.
     */
    public Object invokeMethod(int method, Object[] args) {
        if (method == 2) {
            Context context = (Context) args[0];
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), (Integer) args[1]);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return null;
    }
}

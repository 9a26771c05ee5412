package com.galtenor.assetsonly.util;

/**
 * Whether this run is the game after an update, as LBSdkHelper.attachBaseContext found it.
 */
public final class SdkUpdateState {
    private static boolean updated;

    public static boolean isUpdated() {
        return updated;
    }

    public static void setUpdated(boolean value) {
        updated = value;
    }
}

/*
 * Sends debug messages to the Android log under the caller's tag.
 */
package com.galtenor.assetsonly.util;

import android.util.Log;

public final class SdkLogger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}

package app.login;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class Logger {
    public static void log(String message) {
        Log.d("QuatetiaSDK", message);
    }
}

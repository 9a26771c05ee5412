/*
 * Static wrapper over Firebase Analytics. init() must run first to obtain the instance, after
 * which logEvent and logPurchase forward events. Before init, or after a failed init, events are
 * silently dropped.
 */
package app.login;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseReporter {
    /**
     * Stays null until init succeeds; logEvent checks it on every call.
     */
    private static FirebaseAnalytics analytics;

    public static void init(Context context) {
        try {
            analytics = FirebaseAnalytics.getInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logEvent(String eventName, Bundle bundle) {
        if (analytics != null) {
            analytics.logEvent(eventName, bundle);
        }
    }

    public static void logPurchase(double money, String currencyCode) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("currency", currencyCode);
            // The amount is sent as a string, e.g. 4.99 becomes "4.99".
            bundle.putString("value", String.valueOf(money));
            logEvent("purchase", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Stand-in for Google Play billing: nothing is bought. Every purchase answers not paid; only test
 * code may call setPaid(true), and then a purchase answers with a Google order id made from the
 * order.
 */
package app.login.billing;

import android.os.Handler;
import android.os.Looper;

public class PlayBilling {
    public interface Listener {
        void onPurchased(String googleOrderId);

        void onFailed(String message);
    }

    private static volatile boolean paid;

    public static void setPaid(boolean value) {
        paid = value;
    }

    /** Answers on the main thread. */
    public static void purchase(final String productId, final String orderNo, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid) {
                listener.onPurchased("GPA." + orderNo);
            } else {
                listener.onFailed("The purchase of " + productId + " was not paid");
            }
        });
    }
}

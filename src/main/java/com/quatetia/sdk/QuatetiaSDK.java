/*
 * Static entry points the game calls for setup, login, payment, analytics events, translation and
 * the customer-service page. init stores gameId, fetches the server config into CacheStore and
 * notifies the registered LoginStateListeners before the game's listener, so it must finish before
 * other calls rely on config values. Login, binding and the service page are posted to the main
 * thread, while payment and translation go through HttpRequest, whose answers also arrive on the
 * main thread. The logged-in user is held by EventTracker and read by the payment and binding
 * checks.
 */
package com.quatetia.sdk;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.InitializeListener;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.interf.TranslationCallback;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.ui.LoginDialogHandler;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import app.login.ActionListener;
import app.login.AppContext;
import app.login.CacheStore;
import app.login.DownloadStatReporter;
import app.login.EventTracker;
import app.login.FirebaseReporter;
import app.login.HttpClient;
import app.login.LoginDialog;
import app.login.LoginStateListener;
import app.login.Logger;
import app.login.MainThreadHelper;
import app.login.PrivacyDialog;
import app.login.PrivacyListener;
import app.login.SdkManager;
import app.login.TranslateListener;
import app.login.WebViewDialog;
import app.login.billing.PlayBilling;

/**
 * The account SDK's facade for the game. Callbacks to the game arrive on the main thread.
 */
public class QuatetiaSDK {
    /** Must run first: sets up the SDK, then asks the server for the config of gameId. */
    public static void init(Application app, String gameId, final InitializeListener listener) {
        // The application context and the cache must exist before anything below stores or reads
        // values.
        AppContext.init(app);
        CacheStore.init(app);
        CacheStore.putString("gameId", gameId);
        FirebaseReporter.init(app);
        // Server messages routed through SdkManager show as long toasts on the application
        // context.
        SdkManager.getInstance().setMessageListener(new SdkManager.MessageListener() {
            @Override
            public void onMessage(String content) {
                Toast.makeText(AppContext.getContext(), content, Toast.LENGTH_LONG).show();
            }
        });
        HttpRequest request = HttpClient.config();
        request.setListener(new Answer() {
            @Override
            public void onResponse(HttpRequest request, JSONObject json) {
                // Only resultCode 200 counts as success; any other code reports the server's
                // message, and no config is stored.
                if (json.optInt("resultCode") != 200) {
                    listener.onInitializeFailure(json.optString("message"));
                    return;
                }
                JSONObject config = json.optJSONObject("data");
                // Every config value is stored as a string under its own key, overwriting earlier
                // values; for example, a data key serviceUrl becomes the value showQiYuDialog
                // reads.
                for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    CacheStore.putString(key, config.optString(key));
                }
                // With openLeadcode non-empty, loading the class by name runs its static
                // initialization; if the class is absent, only a log line results and init still
                // succeeds.
                if (!TextUtils.isEmpty(CacheStore.getString("openLeadcode"))) {
                    try {
                        Class.forName("com.quatetia.leadcode.LeadcodeHandler");
                    } catch (ClassNotFoundException e) {
                        Logger.log("no leadcode plug-in");
                    }
                }
                // Internal listeners learn of the config before the game's success callback runs.
                for (LoginStateListener l : SdkManager.getInstance().getListeners()) {
                    l.onInitComplete();
                }
                listener.onInitializeSuccess();
            }

            @Override
            public void onFailure(HttpRequest request, Exception error) {
                // Network, HTTP-status and JSON-parse errors from HttpRequest all land here with
                // the exception's message.
                listener.onInitializeFailure(error.getLocalizedMessage());
            }
        });
        request.start();
    }

    public static void setAccountListener(AccountListener listener) {
        SdkManager.getInstance().setAccountListener(listener);
    }

    public static void setPaymentListener(PaymentListener listener) {
        SdkManager.getInstance().setPaymentListener(listener);
    }

    /** Until the player confirmed the privacy terms once, they show first; closing them stops here. */
    public static void showLoginView() {
        MainThreadHelper.run(new Runnable() {
            @Override
            public void run() {
                // The confirmation is kept in CacheStore, so the privacy dialog appears only until
                // the first confirm.
                if (CacheStore.get("privacy_confirmed", false)) {
                    showLogin();
                    return;
                }
                PrivacyDialog.getInstance().setListener(new PrivacyListener() {
                    @Override
                    public void onConfirm() {
                        CacheStore.put("privacy_confirmed", true);
                        showLogin();
                    }

                    // Closing without confirming shows nothing further and stores nothing, so the
                    // next call shows the terms again.
                    @Override
                    public void onClose() {
                    }
                });
                PrivacyDialog.getInstance().show();
            }
        });
    }

    private static void showLogin() {
        // A registered ActionListener takes over: login completes through it, and no login dialog
        // opens.
        ActionListener action = SdkManager.getInstance().getActionListener();
        if (action != null) {
            action.onComplete();
        } else {
            // Login opens the dialog with the flags true, false; showBindDialog passes false,
            // true.
            LoginDialog.show(AppContext.getActivity(), new LoginDialogHandler(), true, false);
        }
    }

    public static void showBindDialog() {
        MainThreadHelper.run(new Runnable() {
            @Override
            public void run() {
                // With an ActionListener present, a bind request is reported to it as onCancel and
                // no dialog opens.
                ActionListener action = SdkManager.getInstance().getActionListener();
                if (action != null) {
                    action.onCancel();
                } else {
                    LoginDialog.show(AppContext.getActivity(), new LoginDialogHandler(), false, true);
                }
            }
        });
    }

    /** Forgets the user of this run and the stored one; the last login channel stays. */
    public static void logout() {
        // The in-memory user and the stored user_data are cleared before any listener is told.
        EventTracker.getInstance().setUser(null);
        CacheStore.remove("user_data");
        for (LoginStateListener l : SdkManager.getInstance().getListeners()) {
            l.onLogout();
        }
        SdkManager.getInstance().getAccountListener().didLogout();
    }

    public static boolean accountIsBinded() {
        SdkUser user = EventTracker.getInstance().getUser();
        // Bound means the user has an email or a third-party type; a user with both empty, or no
        // user at all, gives false.
        return user != null && (!TextUtils.isEmpty(user.getEmail()) || !TextUtils.isEmpty(user.getThirdType()));
    }

    /** The server makes the order, then Google Play billing is asked to buy the product. */
    public static void paymentDefault(final PaymentParam param) {
        // The payment listener must be set first; every outcome below is reported through it.
        final PaymentListener listener = SdkManager.getInstance().getPaymentListener();
        SdkUser user = EventTracker.getInstance().getUser();
        // Without a logged-in user no order is requested, and the failure is reported
        // synchronously on the caller's thread.
        if (user == null) {
            listener.paymentFailed("Not logged in");
            return;
        }
        HttpRequest request = HttpClient.order(user.getAccountId(), user.getToken(), param.productId,
                param.price, param.currency, param.extra);
        request.setListener(new Answer() {
            @Override
            public void onResponse(HttpRequest request, JSONObject json) {
                if (json.optInt("resultCode") != 200) {
                    listener.paymentFailed(json.optString("message"));
                    return;
                }
                // The server's order number goes both to the game through paymentStart and to the
                // billing purchase, before the purchase begins.
                String orderNo = json.optJSONObject("data").optString("orderNo");
                listener.paymentStart(orderNo);
                PlayBilling.purchase(param.productId, orderNo, new PlayBilling.Listener() {
                    @Override
                    public void onPurchased(String googleOrderId) {
                        listener.paymentSuccess(googleOrderId);
                        // The price text is parsed only for this report, so "4.99" becomes 4.99;
                        // the game has already been told of success at this point.
                        FirebaseReporter.logPurchase(Double.parseDouble(param.price), param.currency);
                    }

                    @Override
                    public void onFailed(String message) {
                        listener.paymentFailed(message);
                    }
                });
            }

            @Override
            public void onFailure(HttpRequest request, Exception error) {
                listener.paymentFailed(error.getLocalizedMessage());
            }
        });
        request.start();
    }

    /** String values go as text, Integer values as numbers. */
    public static void trackEvent(String eventName, Map<String, Object> values) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // For example, {coins=5, item=sword, ratio=0.5} stores coins as an int, and item as
            // "sword" and ratio as "0.5" as text, because only Integer keeps a numeric type; Long
            // values become text too.
            if (entry.getValue() instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) entry.getValue());
            } else {
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        FirebaseReporter.logEvent(eventName, bundle);
    }

    public static void selectGameServer(String serverId, String serverName) {
        Bundle bundle = new Bundle();
        bundle.putString("serverId", serverId);
        bundle.putString("serverName", serverName);
        FirebaseReporter.logEvent("select_game_server", bundle);
    }

    public static void createGameRole(String roleLevel, String roleId) {
        Bundle bundle = new Bundle();
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("roleId", roleId);
        FirebaseReporter.logEvent("create_game_role", bundle);
    }

    public static void enterGame(String roleId, String roleLevel, int vipLevel) {
        Bundle bundle = new Bundle();
        bundle.putString("roleId", roleId);
        // vipLevel goes as an int, while the role fields stay text.
        bundle.putString("roleLevel", roleLevel);
        bundle.putInt("vipLevel", vipLevel);
        FirebaseReporter.logEvent("enter_game", bundle);
    }

    public static void roleLevelUpgrade(int roleLevel) {
        Bundle bundle = new Bundle();
        bundle.putInt("level", roleLevel);
        FirebaseReporter.logEvent("level_up", bundle);
    }

    public static void onGameResourceLoading(String name, String type, long size, long totalSize, float percentage) {
        // The reporter receives totalSize before size, the reverse of this method's parameter
        // order.
        DownloadStatReporter.report(name, type, totalSize, size, percentage);
    }

    public static void translate(String appKey, String from, String to, final TranslationCallback callback) {
        HttpRequest request = HttpClient.translate(appKey, from, to);
        request.setListener(new TranslateListener() {
            @Override
            public void onStart(HttpRequest request) {
                // Unlike the other requests here, translate forwards onStart to the game.
                callback.onTranslateStart();
            }

            @Override
            public void onResponse(HttpRequest request, JSONObject json) {
                // A 200 answer yields data.result; any other code yields the server message.
                if (json.optInt("resultCode") == 200) {
                    callback.onTranslateSuccess(json.optJSONObject("data").optString("result"));
                } else {
                    callback.onTranslateFailed(json.optString("message"));
                }
            }

            @Override
            public void onFailure(HttpRequest request, Exception error) {
                callback.onTranslateFailed(error.getLocalizedMessage());
            }
        });
        request.start();
    }

    /** Opens the customer-service page: the config's serviceUrl, else the server's service page. */
    public static void showQiYuDialog() {
        MainThreadHelper.run(new Runnable() {
            @Override
            public void run() {
                // Each call builds a new dialog on the current activity, and loadUrl shows it at
                // full-screen size.
                WebViewDialog.create(AppContext.getActivity(), CacheStore.getString("serviceUrl", HttpClient.url("service")));
            }
        });
    }

    /** A request listener that does nothing on start. */
    private abstract static class Answer implements TranslateListener {
        /**
         * Lets request listeners that need only the answer skip onStart; init and paymentDefault
         * use it.
         */
        @Override
        public void onStart(HttpRequest request) {
        }
    }
}

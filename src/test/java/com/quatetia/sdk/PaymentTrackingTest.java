/*
 * Drives the SDK's game-facing static calls the way the Lua side does and checks the results in
 * three places: the JSON events the Lua handler received, read through lua(); the analytics
 * events, read through event(); and what the SDK server recorded in its orders, stats, cdnErrors
 * and polls. Each test launches the activity first. login() then logs in as a guest through the
 * shown login dialog. pass() and await() keep the main looper and the SDK's worker threads running
 * while a condition is awaited. The one-second poll interval is set once for the class and the
 * privacy flag before each test, both ahead of any launch.
 */
package com.quatetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.login.CacheStore;
import app.login.DownloadStatReporter;
import app.login.billing.PlayBilling;
import app.login.server.SdkServer;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvolor.hgame.cn.R;

import org.cocos2dx.lua.AppTest;
import org.cocos2dx.sdk.TianYouSDK;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Payment, tracking, translate, customer service, download stats and server messages, called as Lua does. */
public class PaymentTrackingTest extends AppTest {
    @BeforeClass
    public static void pollEverySecond() {
        // Set once for the class so the message test sees a poll within seconds; that test sets -1
        // itself and restores 1.
        SdkServer.pollInterval = 1;
    }

    /** Terms confirmed: the login view opens at once (the one terms dialog would outlive a test's activity). */
    @Before
    public void privacyConfirmed() {
        CacheStore.put("privacy_confirmed", true);
    }

    /** A guest login through the login view's guest button. */
    static void login() {
        // Logging out first means the hasLogin wait can only end on this login, not on one left
        // from an earlier test.
        TianYouSDK.logout();
        TianYouSDK.showLoginView();
        // Idling runs the posted show, so getLatestDialog returns the login dialog rather than an
        // older one.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.guest_login_btn).performClick();
        await(TianYouSDK::hasLogin);
    }

    /** Runs the app for ms milliseconds. */
    static void pass(long ms) {
        // The deadline is fixed before waiting, and ms must stay under await's limit of 500
        // rounds, at least ten seconds of real time, or its final assertTrue fails.
        long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() >= end);
    }

    /** The values of the last analytics event of that name, or null. */
    static Bundle event(String name) {
        Bundle last = null;
        // Locks the shared list so an event added from another thread cannot change it while the
        // loop reads it.
        synchronized (FirebaseAnalytics.events) {
            for (FirebaseAnalytics.Event e : FirebaseAnalytics.events) {
                // Later matches overwrite earlier ones, so the last event of that name wins; the
                // returned params may themselves be null.
                last = e.name.equals(name) ? e.params : last;
            }
        }
        return last;
    }

    @Test
    public void payMakesAnOrderThenAnswersWhatBillingSays() throws Exception {
        launch();
        // Logged out on purpose, so the first pay must answer with the not-logged-in failure
        // before any order exists.
        TianYouSDK.logout();
        // Unquoted keys and single-quoted strings, which org.json's parser accepts.
        String order = "{productId: 'gems_60', price: '9.99', currency: 'USD', extra: 'role 7'}";
        TianYouSDK.pay(order);
        await(() -> lua("paymentFailed") != null);
        assertEquals("Not logged in", lua("paymentFailed").getString("param"));
        // Without the extra field, pay throws JSONException to its caller, so extra is required.
        assertThrows(JSONException.class, () -> TianYouSDK.pay("{productId: 'gems_60', price: '9.99', currency: 'USD'}"));

        login();
        TianYouSDK.pay(order);
        // paymentFailed still holds the not-logged-in answer, so the wait is for its param to
        // become the not-paid text; optString keeps a missing param from throwing.
        await(() -> lua("paymentFailed").optString("param").contains("not paid"));
        // The newest server order is the one this pay made, and its orderNo is what Lua received
        // in paymentStart.
        assertEquals(SdkServer.orders.get(SdkServer.orders.size() - 1).getString("orderNo"), lua("paymentStart").getString("param"));

        // setPaid is static, so it is turned back off right after the wait to keep later pays
        // unpaid.
        PlayBilling.setPaid(true);
        TianYouSDK.pay(order);
        await(() -> lua("paymentSuccess") != null && event("purchase") != null);
        PlayBilling.setPaid(false);
        // The purchase event carries the currency and price from the pay JSON as strings.
        assertEquals("USD", event("purchase").getString("currency"));
        assertEquals("9.99", event("purchase").getString("value"));
    }

    @Test
    public void gameEventsReachAnalyticsWithTheirValues() {
        launch();
        TianYouSDK.trackEvent("tutorial", "step", "3");
        // trackEventNum keeps the value numeric, so amount reads back as the int 50, not "50".
        TianYouSDK.trackEventNum("gold", "amount", 50);
        TianYouSDK.login();
        TianYouSDK.selectGameServer("s1", "Server One");
        TianYouSDK.createGameRole("1", "r9");
        TianYouSDK.enterGame("r9", "12", 3);
        TianYouSDK.roleLevelUpgrade(13);
        assertEquals("3", event("tutorial").get("step"));
        assertEquals(50, event("gold").get("amount"));
        // The event is named abc and its first_open key holds the same text as its name.
        assertEquals("first_open", event("abc").get("first_open"));
        assertEquals("s1 Server One", event("select_game_server").get("serverId") + " " + event("select_game_server").get("serverName"));
        // createGameRole takes the level first, so "1" lands in roleLevel and "r9" in roleId.
        assertEquals("1 r9", event("create_game_role").get("roleLevel") + " " + event("create_game_role").get("roleId"));
        assertEquals("r9 12 3", event("enter_game").get("roleId") + " " + event("enter_game").get("roleLevel") + " " + event("enter_game").get("vipLevel"));
        // The level is stored as the int 13, not as a string.
        assertEquals(13, event("level_up").get("level"));
    }

    @Test
    public void translateStartsThenAnswersTheServersResultOrRefusal() throws Exception {
        launch();
        // Only the server's TRANSLATE_APP_KEY is accepted; the answer wraps the target language in
        // brackets before the text, giving "[en] ko".
        TianYouSDK.translate(SdkServer.TRANSLATE_APP_KEY, "ko", "en");
        await(() -> lua("translateSuccess") != null);
        // ret separates the stages: 4 for start, 0 for success and, below, 1 for refusal.
        assertEquals(4, lua("translateStart").getInt("ret"));
        assertEquals(0, lua("translateSuccess").getInt("ret"));
        assertEquals("[en] ko", lua("translateSuccess").getString("param"));
        TianYouSDK.translate("other-key", "ko", "en");
        await(() -> lua("translateFailed") != null);
        assertEquals(1, lua("translateFailed").getInt("ret"));
        // The refusal names the key it did not know.
        assertEquals("Unknown appKey other-key", lua("translateFailed").getString("param"));
    }

    @Test
    public void openForumShowsTheCustomerServicePage() {
        launch();
        TianYouSDK.openForum();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The page is the first child of the dialog's content view; its shadow records the last
        // URL loaded.
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(dialog.isShowing());
        assertEquals(SdkServer.URL + "service", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void resourceProgressIsSentPerNameAndTypeOnceABatchCompletes() throws Exception {
        launch();
        // Arguments run name, version, current, size, speed; neither of these first two reports
        // reaches its size, so nothing is sent yet.
        TianYouSDK.onGameResLoading("map.pak", "1.2", 40, 100, 0.4f);
        TianYouSDK.onGameResLoading("ui.pak", "1.2", 10, 100, 0.1f);
        // This report completes map.pak and sends one batch.
        TianYouSDK.onGameResLoading("map.pak", "1.2", 100, 100, 1f);
        await(() -> SdkServer.stats.size() == 1);
        JSONArray batch = SdkServer.stats.get(0);
        // Two entries, one per name, and map.pak's entry keeps the current 40 and speed 0.4 of its
        // first report rather than the completing one.
        assertEquals(2, batch.length());
        // Every field, the numbers included, is sent as a string.
        assertEquals("{\"name\":\"map.pak\",\"version\":\"1.2\",\"size\":\"100\",\"current\":\"40\",\"speed\":\"0.4\",\"downloadTime\":\"0\"}",
                batch.getJSONObject(0).toString());
        // A further completion for map.pak sends a second batch, which holds a single entry.
        TianYouSDK.onGameResLoading("map.pak", "1.2", 100, 100, 1f);
        await(() -> SdkServer.stats.size() == 2);
        assertEquals(1, SdkServer.stats.get(1).length());

        DownloadStatReporter.reportError("cdn2 timed out");
        await(() -> SdkServer.cdnErrors.contains("cdn2 timed out"));
        // A null message throws NullPointerException to the caller.
        assertThrows(NullPointerException.class, () -> DownloadStatReporter.reportError(null));
    }

    @Test
    public void aServerMessageIsShownOnceAndPollsWaitTheServersInterval() {
        launch();
        login();
        SdkServer.postMessage("m1", "Maintenance at 03:00");
        await(() -> ShadowToast.showedToast("Maintenance at 03:00"));
        // Counted after the first display; polls that still return m1 must leave this count
        // unchanged.
        int shown = ShadowToast.shownToastCount();
        int polls = SdkServer.polls.get() + 2; // the poll before it was handled, with the same message
        await(() -> SdkServer.polls.get() >= polls);
        // Runs any toast a late poll posted before the count is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowToast.shownToastCount());

        // An interval that can't be slept falls back to 120 s, so a message posted then waits.
        int polled;
        synchronized (SdkServer.class) { // between two answers: each later poll gets -1
            // Setting -1 and reading the count under the same lock pins which poll is the first to
            // receive it.
            SdkServer.pollInterval = -1;
            polled = SdkServer.polls.get() + 1;
        }
        // Waits for the poll that receives -1; after it the client sleeps the 120 s fallback.
        await(() -> SdkServer.polls.get() >= polled);
        // Restoring 1 does not cut short the fallback wait already begun.
        SdkServer.pollInterval = 1;
        SdkServer.postMessage("m2", "Server moved");
        // 2.5 s is well inside the 120 s fallback, so no poll happens and m2 is never fetched or
        // shown.
        pass(2500);
        assertEquals(polled, SdkServer.polls.get());
        assertFalse(ShadowToast.showedToast("Server moved"));
    }
}

/*
 * Robolectric UI tests that drive the account SDK and its leadcode plug-in through TianYouSDK, as
 * Lua would. They click views found by resource name in the latest shown dialog, wait for toasts,
 * and read events from Cocos2dxLuaJavaBridge. SdkServer config and SignInProviders control what
 * the server and the providers answer. Because dialog() always takes the latest dialog, each
 * lookup must come after the step that shows it.
 */
package com.quatetia.leadcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quatetia.sdk.network.HttpRequest;

import app.login.AccountCallback;
import app.login.CacheStore;
import app.login.SdkManager;
import app.login.signin.SignInProviders;
import app.login.server.SdkServer;

import java.util.Hashtable;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppTest;
import org.cocos2dx.sdk.TianYouSDK;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account SDK with the leadcode plug-in, as the game's Lua side drives it through TianYouSDK. */
public class LeadcodeAccountTest extends AppTest {

    @Test
    public void loginViewGuestTokenLogoutAndLastLogin() throws Exception {
        // naverId is blank only during launch, so the naver button is absent below; the finally
        // restores it for later tests even if launch throws.
        SdkServer.config().put("naverId", "");
        try {
            launch();
        } finally {
            SdkServer.config().put("naverId", "standin-naver-client");
        }
        TianYouSDK.login();
        Dialog privacy = dialog();
        // Closing the privacy dialog opens nothing new; on the second login, confirming it opens
        // the login dialog.
        click(privacy, "close_btn");
        assertSame(privacy, dialog());
        TianYouSDK.login();
        click(dialog(), "confirm_btn");
        Dialog d = dialog();
        for (String b : new String[]{"guest", "pc", "google", "facebook", "twitter", "line", "huawei", "leadcode"}) {
            assertNotNull(b, view(d, b + "_login_btn"));
        }
        assertNull(view(d, "naver_login_btn"));
        // A guest login closes the dialog and leaves a token and an account that is not bound.
        JSONObject user = next("didLoginSuccess", () -> click(d, "guest_login_btn"));
        assertFalse(d.isShowing());
        assertTrue(TianYouSDK.hasLogin());
        assertFalse(user.getString("token").isEmpty());
        assertFalse(TianYouSDK.checkAccountBind());
        assertEquals("Guest", presenter().getLastLoginLabel(d.getContext()));

        // A stored user logs in by token on the login page, which then closes.
        assertEquals(user.toString(), next("didLoginSuccess", TianYouSDK::showLoginView).toString());
        Dialog page = dialog();
        assertNotSame(d, page);
        await(() -> !page.isShowing());
        // A stored token that the server refuses: its message shows on the login page, where the player goes on.
        CacheStore.putString("user_data", new JSONObject(CacheStore.getString("user_data")).put("token", "expired").toString());
        toast("Login expired, please log in again", TianYouSDK::showLoginView);
        Dialog refused = dialog();
        assertTrue(refused.isShowing());
        assertEquals(user.getString("accountId"),
                next("didLoginSuccess", () -> click(refused, "confirm_btn")).getString("accountId"));

        next("didLogout", TianYouSDK::logout);
        assertFalse(TianYouSDK.hasLogin());
        TianYouSDK.showLoginView();
        Dialog last = dialog();
        // After logout the last-login button names the guest channel and logs the same account in.
        assertEquals("Continue with Guest", text(last, "confirm_btn"));
        assertEquals(user.getString("accountId"),
                next("didLoginSuccess", () -> click(last, "confirm_btn")).getString("accountId"));
    }

    @Test
    public void leadcodeSetupThenLeadcodeLogin() throws Exception {
        launch();
        String id = guest().getString("accountId");
        // The bind dialog shows the current id and "Not bound"; matching codes save and close it,
        // while mismatched codes only toast.
        TianYouSDK.showBindDialog();
        Dialog d = dialog();
        assertEquals(id, text(d, "current_id_text"));
        assertEquals("Not bound", text(d, "bind_state_text"));
        click(d, "bind_btn");
        click(d, "leadcode_setup_btn");
        type(d, "leadcode_edit", "code123");
        type(d, "leadcode_edit2", "code123");
        toast("Code saved.", () -> click(d, "confirm_btn"));
        assertFalse(d.isShowing());
        TianYouSDK.showBindDialog();
        Dialog m = dialog();
        click(m, "bind_btn");
        click(m, "leadcode_setup_btn");
        type(m, "leadcode_edit", "code124");
        type(m, "leadcode_edit2", "code123");
        toast("The codes do not match.", () -> click(m, "confirm_btn"));
        click(m, "close_btn");

        next("didLogout", TianYouSDK::logout);
        TianYouSDK.showLoginView();
        Dialog l = dialog();
        // back_btn leaves the last-login page for the full login list.
        click(l, "back_btn");
        click(l, "leadcode_login_btn");
        type(l, "leadcode_edit", "code123");
        // Checks are expected in this order: a missing account id first, then the length rule
        // ("ab" has 2 characters), then the server's rejection, which keeps the dialog open.
        toast("Please enter your account ID.", () -> click(l, "confirm_btn"));
        type(l, "accountid_edit", id);
        type(l, "leadcode_edit", "ab");
        toast("The code must have 6 to 20 letters or digits.", () -> click(l, "confirm_btn"));
        type(l, "leadcode_edit", "code124");
        toast("Wrong account id or leadcode", () -> click(l, "confirm_btn"));
        assertTrue(l.isShowing());
        type(l, "leadcode_edit", "code123");
        assertEquals(id, next("didLoginSuccess", () -> click(l, "confirm_btn")).getString("accountId"));
        assertFalse(l.isShowing());

        // The last-login button of a leadcode login opens the leadcode page.
        next("didLogout", TianYouSDK::logout);
        TianYouSDK.showLoginView();
        Dialog last = dialog();
        // A leadcode last login opens the leadcode page instead of logging in.
        assertEquals("Continue with Account code", text(last, "confirm_btn"));
        click(last, "confirm_btn");
        assertTrue(view(last, "accountid_edit").isShown());
    }

    @Test
    public void providerAndPcLogins() throws Exception {
        launch();
        skipPrivacy();
        TianYouSDK.login();
        // Each row gives the button prefix, the toast expected when the provider fails with
        // "boom", and the last-login label; some rows ignore the provider's message and show a
        // fixed one.
        String[][] cases = {{"google", "boom", "Google"}, {"facebook", "Facebook login failed (boom)", "Facebook"},
                {"twitter", "boom", "Twitter"}, {"line", "boom", "LINE"}, {"naver", "Naver login failed", "Naver"},
                {"huawei", "Huawei login failed", "Huawei"}};
        for (String[] c : cases) {
            Dialog d = dialog();
            SignInProviders.failNext("boom");
            toast(c[1], () -> click(d, c[0] + "_login_btn"));
            assertTrue(d.isShowing());
            // The second click succeeds, so failNext affects just the one following sign-in.
            next("didLoginSuccess", () -> click(d, c[0] + "_login_btn"));
            assertFalse(d.isShowing());
            next("didLogout", TianYouSDK::logout);
            TianYouSDK.showLoginView();
            assertEquals("Continue with " + c[2], text(dialog(), "confirm_btn"));
            click(dialog(), "back_btn");
        }
        Dialog d = dialog();
        // PC login closes the dialog, and the code is then typed into an alert dialog.
        click(d, "pc_login_btn");
        assertFalse(d.isShowing());
        next("didLoginSuccess", () -> enterPcCode(SdkServer.issuePcCode("pc-1")));
        assertTrue(TianYouSDK.hasLogin());

        // PC is not replayed: the last-login button opens the switch page.
        next("didLogout", TianYouSDK::logout);
        TianYouSDK.showLoginView();
        Dialog last = dialog();
        assertEquals("Continue with PC code", text(last, "confirm_btn"));
        // The PC last-login button opens the switch page, shown by its guest button.
        click(last, "confirm_btn");
        assertTrue(view(last, "guest_login_btn").isShown());
    }

    @Test
    public void accountCenterBindsAndServerAnswers() throws Exception {
        launch();
        next("didLogout", TianYouSDK::logout);
        TianYouSDK.showBindDialog();
        Dialog none = dialog();
        click(none, "bind_btn");
        // While logged out, each bind answers with a different toast.
        toast("Not logined", () -> click(none, "google_bind_btn"));
        toast("User has been logged out", () -> click(none, "twitter_bind_btn"));
        toast("Huawei login failed", () -> click(none, "huawei_bind_btn"));
        click(none, "close_btn");

        String id = guest().getString("accountId");
        TianYouSDK.showBindDialog();
        Dialog d = dialog();
        click(d, "bind_btn");
        // Reset just before the bind, so "Account bound." must come from this bind.
        ShadowToast.reset();
        assertEquals(id, next("didBindSuccess", () -> click(d, "google_bind_btn")).getString("accountId"));
        assertEquals("Account bound.", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        assertTrue(TianYouSDK.checkAccountBind());
        TianYouSDK.showBindDialog();
        assertEquals("Bound", text(dialog(), "bind_state_text"));
        LoginPresenterImpl p = presenter();
        // The presenter's bind methods are called directly; each must close the bind dialog and
        // report the same accountId.
        for (Step bind : new Step[]{p::bindTwitter, p::bindLine, p::bindHuawei}) {
            TianYouSDK.showBindDialog();
            Dialog b = dialog();
            assertEquals(id, next("didBindSuccess", bind).getString("accountId"));
            assertFalse(b.isShowing());
        }
        // Facebook and Naver binds answer through the login listener.
        for (Step bind : new Step[]{p::bindFacebook, p::bindNaver}) {
            TianYouSDK.showBindDialog();
            assertEquals(id, next("didLoginSuccess", bind).getString("accountId"));
        }
        // 40009 is a success that also shows its message.
        TianYouSDK.showBindDialog();
        next("didBindSuccess", () -> toast("This google account is already bound", p::bindGoogle));
        p.bindPc();
        assertEquals(id, next("didBindSuccess", () -> enterPcCode(SdkServer.issuePcCode("pc-2"))).getString("accountId"));

        TianYouSDK.showBindDialog();
        LeadcodeLoginAction action = p.action;
        // A 40004 answer with a data array toasts the array's first entry instead of its message.
        toast("first", () -> action.requestCallback.onResponse(null,
                new JSONObject("{\"resultCode\":40004,\"message\":\"m\",\"data\":[\"first\"]}")));
        // Nothing listens on port 1 of the loopback address, so the request fails with a refused
        // connection.
        toast("Login failed Connection refused", () -> action.startRequest(new HttpRequest("http://127.0.0.1:1/", new Hashtable<>())));

        // Results already on their way when the player closes the dialog are dropped.
        TianYouSDK.showBindDialog();
        // Idling first makes the bind dialog the latest one before it is taken.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog late = dialog();
        AccountCallback results = action.stateCallback;
        // These calls do not idle the looper, so anything they post runs only inside click's idle
        // after close_btn has dismissed the dialog, and the dialog must stay closed.
        results.onAccountLoaded("google", id);
        results.showMessage("m");
        results.onBindError("e");
        results.onBindSuccess();
        click(late, "close_btn");
        assertFalse(late.isShowing());
    }

    /** Marks the privacy terms confirmed, so a login opens the login dialog at once. */
    static void skipPrivacy() {
        // Stored under the privacy_confirmed key so that a login skips the privacy dialog.
        CacheStore.put("privacy_confirmed", true);
    }

    static JSONObject guest() throws Exception {
        skipPrivacy();
        TianYouSDK.login();
        Dialog d = dialog();
        return next("didLoginSuccess", () -> click(d, "guest_login_btn"));
    }

    static void enterPcCode(String code) {
        // The latest alert dialog's view is the EditText for the code; the positive button submits
        // it.
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(a).getView()).setText(code);
        a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    static void type(Dialog d, String id, String text) {
        ((EditText) view(d, id)).setText(text);
    }

    /**
     * Resetting first keeps an earlier toast with the same text from satisfying the wait.
     */
    static void toast(String text, Step action) throws Exception {
        ShadowToast.reset();
        action.run();
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static LoginPresenterImpl presenter() {
        // The presenter is read from the action listener that SdkManager holds.
        return (LoginPresenterImpl) ((LeadcodeLoginAction) SdkManager.getInstance().getActionListener()).accountPresenter;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static View view(Dialog d, String id) {
        // Views are looked up by resource name in the app package, so tests use the same names as
        // the layouts, and assertNull checks rely on a missing view.
        return d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName()));
    }

    static void click(Dialog d, String id) {
        view(d, id).performClick();
        // Idling after the click runs work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface Step {
        void run() throws Exception;
    }

    static int count(String event) {
        int n = 0;
        for (String s : Cocos2dxLuaJavaBridge.received(LUA)) {
            // Counts every message that contains the event name in quotes.
            n += s.contains("\"" + event + "\"") ? 1 : 0;
        }
        return n;
    }

    /** Runs the action, waits for the next event of that name on the Lua side and returns its param. */
    static JSONObject next(String event, Step action) throws Exception {
        // The count is taken before the action runs, so only an event the action causes ends the
        // wait.
        int n = count(event);
        action.run();
        await(() -> count(event) > n);
        return lua(event).optJSONObject("param");
    }
}

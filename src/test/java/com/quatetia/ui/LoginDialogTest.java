/*
 * Drives the account SDK's own login dialog through the game's TianYouSDK calls and checks what
 * the player sees: screens swapped inside one Dialog, toasts from local checks or the server,
 * analytics events and the didLoginSuccess answer to Lua. The helpers idle the main looper after
 * each click or key so views and toasts are current. shown() returns the latest dialog, type()
 * fills the account and password fields by position, and loggedIn() waits for the dialog to close
 * and for Lua to get the same account id. Most tests begin with start(); the privacy test launches
 * without it to reach the terms dialog.
 */
package com.quatetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import app.login.CacheStore;
import app.login.EventTracker;
import app.login.server.SdkServer;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quatetia.sdk.SdkUser;
import com.zenvolor.hgame.cn.R;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.AppTest;
import org.cocos2dx.sdk.TianYouSDK;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account SDK's own login dialog: the server's config leaves openLeadcode unset (no plug-in). */
public class LoginDialogTest extends AppTest {
    @BeforeClass
    public static void noPlugin() {
        // Put in the server's config once for the class, before any launch, so every init answer
        // in these tests carries it.
        SdkServer.config().put("openLeadcode", "");
    }

    @Test
    public void uncheckedPrivacyStopsLoginAndGuestThenLastLoginShows() throws Exception {
        start();
        TianYouSDK.showLoginView();
        Dialog dialog = shown();
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(false);
        click(dialog, R.id.login_btn);
        click(dialog, R.id.guest_btn);
        // Half a second for any request that might have gone out, so the toast count below is
        // final.
        settle();
        assertTrue(dialog.isShowing());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(string(R.string.quatetia_privacy_not_checked), ShadowToast.getTextOfLatestToast());
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        click(dialog, R.id.guest_btn);
        loggedIn(dialog);

        // With a guest login saved, showLoginView opens on the last-login screen, whose confirm
        // button names the guest.
        TianYouSDK.showLoginView();
        dialog = shown();
        assertEquals("Continue with Guest", text(dialog, R.id.confirm_btn));
        click(dialog, R.id.confirm_btn);
        // Confirming there swaps the same dialog to the full login screen.
        assertNotNull(dialog.findViewById(R.id.login_btn));
    }

    @Test
    public void registerThenEmailLogin() throws Exception {
        start();
        TianYouSDK.showBindDialog();
        Dialog dialog = shown();
        // Mismatched passwords are refused at once, with no wait on the server.
        type(dialog, "b@example.com", "secret1", "secret2");
        click(dialog, R.id.confirm_btn);
        assertEquals(string(R.string.quatetia_passwd_different_error), ShadowToast.getTextOfLatestToast());
        // Opened directly by showBindDialog, back closes the dialog; opened from the login screen,
        // back returns there instead.
        assertTrue(key(dialog, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        SdkUser user = register("b@example.com");
        // sign_up is tracked with the new user's account id.
        assertTrue(tracked("sign_up", user.getAccountId()));

        dialog = loginView();
        // The login screen comes prefilled with the email just registered.
        assertEquals("b@example.com", text(dialog, R.id.account_edit));
        // A five-character password is refused locally with the password error.
        type(dialog, "b@example.com", "12345");
        click(dialog, R.id.login_btn);
        assertEquals(string(R.string.quatetia_passwd_error), ShadowToast.getTextOfLatestToast());
        type(dialog, "b@example", "secret1");
        click(dialog, R.id.login_btn);
        // settle lets any answer arrive, so the email-error toast is shown to be the final one.
        settle();
        assertEquals(string(R.string.quatetia_email_error), ShadowToast.getTextOfLatestToast());
        type(dialog, "b@example.com", "secret9");
        click(dialog, R.id.login_btn);
        // A wrong password reaches the server, whose refusal text becomes the toast while the
        // dialog stays open.
        await(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        type(dialog, "b@example.com", "secret1");
        click(dialog, R.id.login_btn);
        assertEquals(user.getAccountId(), loggedIn(dialog).getAccountId());
        assertTrue(tracked("login", user.getAccountId()));
    }

    @Test
    public void providerButtonLogsInAndAProviderWithoutItsIdIsHidden() {
        start();
        Dialog dialog = loginView();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.naver_btn).getVisibility());
        // A provider button logs in with no fields filled, and the user's third type names that
        // provider.
        click(dialog, R.id.facebook_btn);
        assertEquals("facebook", loggedIn(dialog).getThirdType());
        // An empty cached naverId hides that button the next time the login view is built.
        CacheStore.putString("naverId", "");
        assertEquals(View.GONE, loginView().findViewById(R.id.naver_btn).getVisibility());
    }

    @Test
    public void forgotPasswordOncePerHour() throws Exception {
        start();
        register("d@example.com");
        Dialog dialog = loginView();
        click(dialog, R.id.btnLoginViewForgetPw);
        // The forgot-password screen reuses account_edit, so type fills only the email.
        type(dialog, "d@example.com");
        click(dialog, R.id.confirm_btn);
        await(() -> "An email has been sent to d@example.com.".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps the last mail per address; this copy shows below whether a resend
        // happened.
        String mailed = SdkServer.mails.get("d@example.com");
        assertNotNull(mailed);
        type(dialog, "d@example.com");
        click(dialog, R.id.confirm_btn);
        settle();
        // A second request within the hour is refused locally with the tips toast, and the
        // server's mail is unchanged.
        assertEquals(string(R.string.quatetia_forget_pw_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(mailed, SdkServer.mails.get("d@example.com"));
        // The cache entry keyed by the email holds the last send time; moving it back one hour
        // allows another mail.
        CacheStore.put("d@example.com", System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS);
        // The email is still in the field, so no retyping is needed.
        click(dialog, R.id.confirm_btn);
        await(() -> !mailed.equals(SdkServer.mails.get("d@example.com")));
    }

    @Test
    public void enterClicksTheScreensButtonAndBackGoesToLoginWhereTheDialogStays() {
        start();
        Dialog dialog = loginView();
        // Enter on key-up presses the screen's main button; on the empty login screen that gives
        // the email error.
        assertTrue(key(dialog, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(string(R.string.quatetia_email_error), ShadowToast.getTextOfLatestToast());
        click(dialog, R.id.register_btn);
        type(dialog, "e@example.com", "secret1", "secret2");
        // On the register screen Enter presses confirm, so mismatched passwords give their error.
        assertTrue(key(dialog, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(string(R.string.quatetia_passwd_different_error), ShadowToast.getTextOfLatestToast());
        // Back from the register screen returns to the login screen inside the same dialog.
        assertTrue(key(dialog, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(dialog.findViewById(R.id.login_btn));
        assertTrue(dialog.isShowing());
        // The player has to log in: the handler does not let the login screen be cancelled.
        assertTrue(key(dialog, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void showLoginViewShowsPrivacyThenLoginView() {
        // launch() rather than start(), so this test never marks the terms confirmed itself.
        launch();
        await(() -> CacheStore.getString("openLeadcode") != null);
        TianYouSDK.showLoginView();
        Dialog privacy = shown();
        // Back hides the terms dialog, yet it stays the latest dialog, and the next showLoginView
        // reshows that same instance.
        assertTrue(key(privacy, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(privacy.isShowing());
        assertSame(privacy, shown());

        TianYouSDK.showLoginView();
        assertSame(privacy, shown());
        TextView content = privacy.findViewById(R.id.content);
        // Clicking the first title's link opens a web dialog on the server's terms page.
        link(content, string(R.string.quatetia_privacy_title_one));
        Dialog web = shown();
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(SdkServer.URL + "terms", shadowOf(page).getLastLoadedUrl());
        // With the cached privacy html removed, the second link loads a fixed CDN page in the same
        // web dialog.
        CacheStore.remove("privacyPolicyHtml");
        link(content, string(R.string.quatetia_privacy_title_two));
        assertSame(web, shown());
        assertEquals("https://cdn.example/html/kr/privacy-policy.html", shadowOf(page).getLastLoadedUrl());
        click(privacy, R.id.confirm_btn);
        // Confirming records step_privacy_confirm as the newest event, closes both dialogs and
        // opens the login screen.
        assertEquals("step_privacy_confirm", FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1).name);
        assertFalse(privacy.isShowing());
        assertFalse(web.isShowing());
        assertNotNull(shown().findViewById(R.id.login_btn));

        // Once the game runs in another activity, the terms show on that one.
        CacheStore.remove("privacy_confirmed");
        // A second launch gives a new activity, and a new terms dialog is built and owned by it.
        AppActivity next = launch();
        TianYouSDK.showLoginView();
        assertNotSame(privacy, shown());
        assertSame(next, shown().getOwnerActivity());
    }

    /**
     * Launches the app, waits until this run's init answer is stored and marks the privacy terms
     * confirmed, as an earlier run leaves them.
     */
    private static void start() {
        launch();
        await(() -> CacheStore.getString("openLeadcode") != null);
        CacheStore.put("privacy_confirmed", true);
    }

    /** The game's showLoginView, through the last-login view when a login is saved. */
    private static Dialog loginView() {
        TianYouSDK.showLoginView();
        Dialog dialog = shown();
        // No login button means the last-login screen is up; confirm moves on to the login screen.
        if (dialog.findViewById(R.id.login_btn) == null) {
            click(dialog, R.id.confirm_btn);
        }
        return dialog;
    }

    /** Registers through the game's showBindDialog, which opens on the register view. */
    private static SdkUser register(String email) {
        TianYouSDK.showBindDialog();
        Dialog dialog = shown();
        // The same password goes in both fields so the register check passes.
        type(dialog, email, "secret1", "secret1");
        click(dialog, R.id.confirm_btn);
        return loggedIn(dialog);
    }

    /** Waits until the dialog closed and Lua got didLoginSuccess for the user that logged in. */
    private static SdkUser loggedIn(Dialog dialog) {
        await(() -> !dialog.isShowing());
        // Read once the dialog has closed, so it is the user this login produced.
        SdkUser user = EventTracker.getInstance().getUser();
        // Matching on the account id keeps an earlier didLoginSuccess for another user from ending
        // the wait.
        await(() -> lua("didLoginSuccess") != null
                && user.getAccountId().equals(lua("didLoginSuccess").optJSONObject("param").optString("accountId")));
        return user;
    }

    /**
     * True if any event of that name carries the account id; events without params are skipped.
     */
    private static boolean tracked(String event, String accountId) {
        synchronized (FirebaseAnalytics.events) {
            for (FirebaseAnalytics.Event e : FirebaseAnalytics.events) {
                if (e.name.equals(event) && e.params != null && accountId.equals(e.params.getString("accountId"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Dialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean key(Dialog dialog, int action, int code) {
        // Returns whether the dialog consumed the key; the looper then runs whatever the handler
        // posted.
        boolean handled = dialog.dispatchKeyEvent(new KeyEvent(action, code));
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /** Fills the shown screen's account field, then its password fields. */
    private static void type(Dialog dialog, String... values) {
        // Values map to fields by position, so at most three may be given, and fields past the
        // last value stay untouched.
        int[] ids = {R.id.account_edit, R.id.passwd_edit, R.id.passwd_edit2};
        for (int i = 0; i < values.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(values[i]);
        }
    }

    private static void link(TextView content, String title) {
        Spanned text = (Spanned) content.getText();
        // The title must occur in the text; the clickable span over its first character is the one
        // clicked.
        int at = text.toString().indexOf(title);
        text.getSpans(at, at, ClickableSpan.class)[0].onClick(content);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for half a second, long enough for a request that was sent to be answered. */
    private static void settle() throws InterruptedException {
        // 25 rounds of 10 ms looper time plus a 20 ms sleep: 250 ms of looper time and at least
        // 500 ms of real time.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}

/*
 * Handles the login dialog's actions. Email login, register, forgot password, guest login and each
 * provider sign-in all end in start(), which sends a request built by HttpClient. start() keeps
 * the requesting flag that isLoginBlocked reports, and it drives statusListener through loading,
 * error and success. A login that succeeds hands the user to EventTracker and caches the email and
 * the channel in CacheStore, where getSavedAccount and getLastAccount read them back.
 * setStatusListener must be called before any action, because every callback uses statusListener
 * without a null check.
 */
package com.quatetia.ui;

import android.content.Context;
import android.text.TextUtils;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.util.UtilActivity;

import app.login.AppContext;
import app.login.CacheStore;
import app.login.EventTracker;
import app.login.HttpClient;
import app.login.LoginListener;
import app.login.LoginStatusListener;
import app.login.ResHelper;
import app.login.SdkManager;
import app.login.ShowListener;
import app.login.TranslateListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

/**
 * The login dialog's listener: email login, register, forgot password, guest and provider logins.
 * A login that succeeds takes the same user and tracking steps as the leadcode presenter.
 */
public class LoginDialogHandler implements LoginListener {
    /**
     * start saves name() of one of these constants as last_login_channel, and getLastAccount turns
     * that name into a string-resource key, so renaming a constant changes both the saved value
     * and the key.
     */
    public enum LoginType {
        Token, Guest, Email, Google, GoogleGame, Fb, Twitter, Line, Naver, Huawei, PC, LEAD_CODE
    }

    /**
     * name() is sent as the provider argument of HttpClient.thirdPartyLogin, so these lowercase
     * spellings are the values the request carries.
     */
    public enum ThirdPartyType {
        google, googlegame, facebook, twitter, line, naver, huawei
    }

    private LoginStatusListener statusListener;
    /**
     * Set when start sends a request and cleared on its response or failure; it is only touched
     * from start's listener and start itself.
     */
    private boolean requesting;

    @Override
    public void setStatusListener(LoginStatusListener listener) {
        statusListener = listener;
    }

    /**
     * The player has to log in, so Back does not cancel the dialog.
     */
    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void onDismiss() {
    }

    /**
     * The label of the saved last-login channel, e.g. "Google"; "" when there is none.
     */
    @Override
    public String getLastAccount(Context context) {
        String channel = CacheStore.getString("last_login_channel", "");
        // The channel is lowercased and its underscores are dropped, e.g. "GoogleGame" gives
        // quatetia_last_login_googlegame_text and "LEAD_CODE" gives
        // quatetia_last_login_leadcode_text; an id of 0 counts as no such resource and yields "".
        int id = ResHelper.getStringId(context, "quatetia_last_login_" + channel.toLowerCase(Locale.ROOT).replace("_", "") + "_text");
        return id == 0 ? "" : context.getString(id);
    }

    @Override
    public boolean isLoginBlocked() {
        return requesting;
    }

    @Override
    public String getSavedAccount() {
        // This is the email that start caches after a successful login.
        return CacheStore.getString("user_email");
    }

    @Override
    public void login(String account, String password) {
        start(HttpClient.emailLogin(account, password), LoginType.Email);
    }

    @Override
    public void register(boolean registerFirst, String account, String password) {
        start(HttpClient.register(account, password), LoginType.Email);
    }

    @Override
    public void forgetPassword(String account) {
        // A null type makes start report onEmailBound instead of treating the answer as a login.
        start(HttpClient.forgetPassword(account), null);
    }

    @Override
    public void guestLogin() {
        start(HttpClient.guestLogin(), LoginType.Guest);
    }

    @Override
    public boolean isGoogleGameShown() {
        // Each provider button is shown only when CacheStore holds a non-empty id for that
        // provider.
        return !TextUtils.isEmpty(CacheStore.getString("googleGameId"));
    }

    @Override
    public boolean isFacebookShown() {
        return !TextUtils.isEmpty(CacheStore.getString("FBid"));
    }

    @Override
    public boolean isGoogleShown() {
        return !TextUtils.isEmpty(CacheStore.getString("googleId"));
    }

    @Override
    public boolean isNaverShown() {
        return !TextUtils.isEmpty(CacheStore.getString("naverId"));
    }

    @Override
    public boolean isHuaweiShown() {
        // Unlike the id checks, this button depends on a flag that must equal "1", compared
        // without regard to case.
        return "1".equalsIgnoreCase(CacheStore.getString("isOpenHwLogin"));
    }

    @Override
    public void googleGameLogin() {
        // Opens the sign-in screen named by the UtilActivity constant over the current activity;
        // the ProviderListener pairs the provider name sent to the server with the type saved as
        // the last channel.
        SdkManager.getInstance().startLoginActivity(UtilActivity.LoginActivity.GoogleGameLogin.name())
                .show(AppContext.getActivity(), new ProviderListener(ThirdPartyType.googlegame, LoginType.GoogleGame));
    }

    @Override
    public void facebookLogin() {
        SdkManager.getInstance().startLoginActivity(UtilActivity.LoginActivity.FBLogin.name())
                .show(AppContext.getActivity(), new ProviderListener(ThirdPartyType.facebook, LoginType.Fb));
    }

    @Override
    public void googleLogin() {
        SdkManager.getInstance().startLoginActivity(UtilActivity.LoginActivity.GoogleLogin.name())
                .show(AppContext.getActivity(), new ProviderListener(ThirdPartyType.google, LoginType.Google));
    }

    @Override
    public void naverLogin() {
        // Naver has its own start method in SdkManager instead of a UtilActivity screen name.
        SdkManager.getInstance().startNaverLogin()
                .show(AppContext.getActivity(), new ProviderListener(ThirdPartyType.naver, LoginType.Naver));
    }

    @Override
    public void huaweiLogin() {
        SdkManager.getInstance().startLoginActivity(UtilActivity.LoginActivity.HwLogin.name())
                .show(AppContext.getActivity(), new ProviderListener(ThirdPartyType.huawei, LoginType.Huawei));
    }

    /**
     * Sends the request. With a login type, success stores and tracks the user and saves the type as
     * the last login channel; without one (forgot password), success reports onEmailBound.
     */
    private void start(HttpRequest request, final LoginType type) {
        // Raised before the request is sent, so isLoginBlocked already reports true while onStart
        // runs.
        requesting = true;
        request.setListener(new TranslateListener() {
            @Override
            public void onStart(HttpRequest request) {
                statusListener.onShowLoading();
            }

            @Override
            public void onResponse(HttpRequest request, JSONObject json) {
                // Cleared first on every response, success or error, so the dialog accepts the
                // next action.
                requesting = false;
                statusListener.onHideLoading();
                int resultCode = json.optInt("resultCode");
                // Both 200 and 40009 count as success; any other code is an error, including a
                // missing resultCode, which optInt reads as 0. For example,
                // {"resultCode":40004,"message":"m","data":["first"]} shows "first".
                if (resultCode != 200 && resultCode != 40009) {
                    // The first entry of a data array, when present, replaces the message.
                    JSONArray data = json.optJSONArray("data");
                    statusListener.onError(data != null && data.length() > 0 ? data.optString(0) : json.optString("message"));
                } else if (type == null) {
                    statusListener.onEmailBound();
                } else {
                    // optJSONObject gives null when data is absent or not an object, and that
                    // value reaches SdkUser and EventTracker unchanged.
                    JSONObject data = json.optJSONObject("data");
                    SdkUser user = new SdkUser(data);
                    EventTracker.getInstance().setUser(user);
                    EventTracker.getInstance().setUserData(data);
                    // An isRegister of 1 is tracked as a registration; every other value is
                    // tracked as a login.
                    if (user.getIsRegister() == 1) {
                        EventTracker.getInstance().onRegister(user);
                    } else {
                        EventTracker.getInstance().onLogin(user);
                    }
                    // Only a non-empty email overwrites the cached one, so a guest login keeps the
                    // email saved by an earlier login.
                    if (!TextUtils.isEmpty(user.getEmail())) {
                        CacheStore.putString("user_email", user.getEmail());
                    }
                    // Saved after the tracking calls, so getLastAccount reflects only logins that
                    // succeeded.
                    CacheStore.putString("last_login_channel", type.name());
                    statusListener.onLoginSuccess(user.getEmail(), user.getAccountId());
                }
            }

            @Override
            public void onFailure(HttpRequest request, Exception error) {
                requesting = false;
                statusListener.onHideLoading();
                // A failed request shows the exception's localized message.
                statusListener.onError(error.getLocalizedMessage());
            }
        });
        // The listener is set before the request starts, so onStart and every answer reach it.
        request.start();
    }

    /**
     * Sends what a provider's sign-in answered as a third-party login.
     */
    private class ProviderListener implements ShowListener {
        private final ThirdPartyType thirdType;
        private final LoginType loginType;

        ProviderListener(ThirdPartyType thirdType, LoginType loginType) {
            this.thirdType = thirdType;
            this.loginType = loginType;
        }

        @Override
        public void onSuccess(Map<String, String> data) {
            // Missing keys in the provider's map come through as null from Map.get and are passed
            // on as they are.
            start(HttpClient.thirdPartyLogin(thirdType.name(), data.get("token"), data.get("refreshToken"),
                    data.get("id"), data.get("idToken"), data.get("secret")), loginType);
        }

        @Override
        public void onFailure(String message) {
            // A provider failure only shows its message; requesting is untouched here because no
            // request has been started.
            statusListener.onError(message);
        }

        @Override
        public void onCancel() {
        }
    }
}

/*
 * Implements the presenter that the SDK account dialogs call. Password and guest logins send an
 * HTTP request through action.startRequest. Platform entries open a sign-in screen from SdkManager
 * with a login or bind listener, and that listener builds the request; bind listeners also need a
 * signed-in user from EventTracker. Each is*Enabled switch reads a config string from CacheStore.
 * showLoginEntry, getLastLoginLabel and autoLogin read the "last_login_channel" value that the
 * response handlers write, so the last successful non-token channel shapes the next session.
 */
package com.quatetia.leadcode;

import android.content.Context;
import android.text.TextUtils;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.util.UtilActivity;
import com.quatetia.ui.LoginDialogHandler;

import app.login.AccountCallback;
import app.login.AccountDialog;
import app.login.AccountPresenter;
import app.login.AppContext;
import app.login.CacheStore;
import app.login.EventTracker;
import app.login.HttpClient;
import app.login.Logger;
import app.login.ResHelper;
import app.login.SdkManager;

/**
 * Presenter behind the account UI. Each login or bind entry sets LeadcodeHandler.loginType
 * before starting, so a successful response can save that channel.
 */
class LoginPresenterImpl implements AccountPresenter {
    /**
     * The owning action; listeners reach stateCallback, the response handlers and showToast
     * through it.
     */
    final LeadcodeLoginAction action;
    LoginPresenterImpl(LeadcodeLoginAction action) {
        this.action = action;
    }

    @Override
    public boolean hasLoggedInAccount() {
        SdkUser currentUser = EventTracker.getInstance().getUser();
        // A user counts as logged in only with an email or a third-party type; a user with
        // neither, such as one holding only an account id, gives false.
        return currentUser != null && (!TextUtils.isEmpty(currentUser.getEmail()) || !TextUtils.isEmpty(currentUser.getThirdType()));
    }

    @Override
    public String currentAccountId() {
        // This reads getCurrentUser, not the getUser used by the other methods, and returns null
        // when there is none.
        SdkUser currentUser = EventTracker.getInstance().getCurrentUser();
        return currentUser == null ? null : currentUser.getAccountId();
    }

    @Override
    public void bindGoogle() {
        LeadcodeHandler.loginType = LoginDialogHandler.LoginType.Google;
        // The activity name picks the platform screen and the listener decides what happens with
        // its result; bindGoogle and loginWithGoogle open the same screen and differ only in the
        // listener.
        SdkManager.getInstance().startLoginActivity(UtilActivity.LoginActivity.GoogleLogin.name())
                .show(AppContext.getActivity(), new GoogleBindListener(this));
    }


    @Override
    public void bindFacebook() {
        LeadcodeHandler.loginType = LoginDialogHandler.LoginType.Fb;
        SdkManager.getInstance().startLoginActivity(UtilActivity.LoginActivity.FBLogin.name())
                .show(AppContext.getActivity(), new FacebookBindListener(this));
    }


    @Override
    public void bindTwitter() {
        LeadcodeHandler.loginType = LoginDialogHandler.LoginType.Twitter;
        SdkManager.getInstance().startLoginActivity(UtilActivity.LoginActivity.TwitterLogin.name())
                .show(AppContext.getActivity(), new TwitterBindListener(this));
    }

    @Override
    public void loginWithFacebook() {
        LeadcodeHandler.loginType = LoginDialogHandler.LoginType.Fb;
        SdkManager.getInstance().startLoginActivity(UtilActivity.LoginActivity.FBLogin.name())
                .show(AppContext.getActivity(), new FacebookLoginListener(this));
    }

    @Override
    public void loginWithTwitter() {
        LeadcodeHandler.loginType = LoginDialogHandler.LoginType.Twitter;
        SdkManager.getInstance().startLoginActivity(UtilActivity.LoginActivity.TwitterLogin.name())
                .show(AppContext.getActivity(), new TwitterLoginListener(this));
    }

    @Override
    public void loginWithLeadcode(String account, String password) {
        LeadcodeHandler.loginType = LoginDialogHandler.LoginType.LEAD_CODE;
        // Account-and-password login needs no platform screen, so the request goes straight to
        // startRequest.
        HttpRequest request = HttpClient.leadcodeLogin(account, password);
        action.startRequest(request);
    }

    @Override
    public void loginWithGoogle() {

        LeadcodeHandler.loginType = LoginDialogHandler.LoginType.Google;
        SdkManager.getInstance().startLoginActivity(UtilActivity.LoginActivity.GoogleLogin.name())
                .show(AppContext.getActivity(), new GoogleLoginListener(this));
    }


    @Override
    public void loginWithLine() {
        LeadcodeHandler.loginType = LoginDialogHandler.LoginType.Line;
        SdkManager.getInstance().startLoginActivity(UtilActivity.LoginActivity.LineLogin.name())
                .show(AppContext.getActivity(), new LineLoginListener(this));
    }


    @Override
    public void loginAsGuest() {
        LeadcodeHandler.loginType = LoginDialogHandler.LoginType.Guest;
        HttpRequest request = HttpClient.guestLogin();
        action.startRequest(request);
    }

    @Override
    public void loginWithPc() {
        LeadcodeHandler.loginType = LoginDialogHandler.LoginType.PC;
        // PC login and bindPc call the same SDK login method and differ only in the second flag
        // (false here, true for binding); no listener from this package takes part.
        SdkManager.getInstance().getPcLogin().login(true, false);
    }

    @Override
    public void loginWithHuawei() {
        LeadcodeHandler.loginType = LoginDialogHandler.LoginType.Huawei;
        SdkManager.getInstance().startLoginActivity(UtilActivity.LoginActivity.HwLogin.name())
                .show(AppContext.getActivity(), new HuaweiLoginListener(this));
    }


    @Override
    public void loginWithNaver() {
        LeadcodeHandler.loginType = LoginDialogHandler.LoginType.Naver;
        // Naver uses its own start method on SdkManager instead of startLoginActivity.
        SdkManager.getInstance().startNaverLogin().show(AppContext.getActivity(), new NaverLoginListener(this));
    }

    @Override
    public void bindHuawei() {
        LeadcodeHandler.loginType = LoginDialogHandler.LoginType.Huawei;
        SdkManager.getInstance().startLoginActivity(UtilActivity.LoginActivity.HwLogin.name())
                .show(AppContext.getActivity(), new HuaweiBindListener(this));
    }

    @Override
    public void bindLine() {
        LeadcodeHandler.loginType = LoginDialogHandler.LoginType.Line;
        SdkManager.getInstance().startLoginActivity(UtilActivity.LoginActivity.LineLogin.name())
                .show(AppContext.getActivity(), new LineBindListener(this));
    }

    @Override
    public void bindPc() {
        LeadcodeHandler.loginType = LoginDialogHandler.LoginType.PC;
        SdkManager.getInstance().getPcLogin().login(true, true);
    }


    @Override
    public void bindNaver() {
        LeadcodeHandler.loginType = LoginDialogHandler.LoginType.Naver;
        SdkManager.getInstance().startNaverLogin().show(AppContext.getActivity(), new NaverBindListener(this));
    }

    @Override
    public void bindAccountByToken(String token) {
        // Token binding leaves loginType unchanged, and its reply goes to
        // BindAccountResponseListener, which calls onBindSuccess or onBindError rather than the
        // login callbacks.
        SdkUser currentUser = EventTracker.getInstance().getUser();
        if (currentUser == null) {
            action.showToast("User has been logged out");
            return;
        }
        HttpRequest request = HttpClient.bindByToken(currentUser.getAccountId(), token, currentUser.getToken());
        request.setListener(new BindAccountResponseListener(this));
        request.start();
    }

    @Override
    public boolean isGoogleEnabled() {
        // A missing or empty config value turns the channel off; the same rule holds for Naver,
        // Line, Leadcode and Facebook below.
        return !TextUtils.isEmpty(CacheStore.getString("googleId"));
    }


    @Override
    public boolean isTwitterEnabled() {
        // Twitter needs both the key and the secret; if either is empty, the method returns false.
        return !TextUtils.isEmpty(CacheStore.getString("twitterKey")) && !TextUtils.isEmpty(CacheStore.getString("twitterSecret"));
    }

    @Override
    public boolean isHuaweiEnabled() {
        // Huawei is on only when the stored value is "1"; an empty, null or other value turns it
        // off.
        return "1".equalsIgnoreCase(CacheStore.getString("isOpenHwLogin"));
    }

    @Override
    public boolean isNaverEnabled() {
        return !TextUtils.isEmpty(CacheStore.getString("naverId"));
    }

    @Override
    public boolean isLineEnabled() {
        return !TextUtils.isEmpty(CacheStore.getString("lineChannelid"));
    }

    @Override
    public boolean isLeadcodeEnabled() {
        return !TextUtils.isEmpty(CacheStore.getString("openLeadcode"));
    }




    @Override
    public boolean isFacebookEnabled() {
        return !TextUtils.isEmpty(CacheStore.getString("FBid"));
    }

    @Override
    public void setStateCallback(AccountCallback callback) {
        // The callback is stored on the shared action, so every listener that this presenter
        // creates sees the new one.
        action.stateCallback = callback;
    }

    @Override
    public void loginWithSavedAccount() {
        SdkUser currentUser = EventTracker.getInstance().getCurrentUser();
        HttpRequest request;
        // With no saved user, this falls back to guest login. With a saved user, loginType
        // keeps its previous value, and token login leaves the saved channel alone.
        if (currentUser == null) {
            request = HttpClient.guestLogin();
            LeadcodeHandler.loginType = LoginDialogHandler.LoginType.Guest;
        } else {
            // The saved account id and token are sent, and LoginResponseListener handles the reply
            // like any other login.
            request = HttpClient.tokenLogin(currentUser.getAccountId(), currentUser.getToken());
        }

        action.startRequest(request);
    }


    @Override
    public void showLoginEntry() {
        // A saved channel other than "Token" opens the last-login dialog; nothing saved, or
        // "Token", opens the switch dialog.
        String lastChannel = CacheStore.getString("last_login_channel", "");
        Logger.log("channel: " + lastChannel);
        if (!TextUtils.isEmpty(lastChannel) && !lastChannel.equals(LoginDialogHandler.LoginType.Token.name())) {
            Logger.log("showLoginFailure: ");
            AccountDialog.showLastLogin(AppContext.getActivity(), action.accountPresenter);
        } else {
            Logger.log("showLogin: ");
            AccountDialog.showSwitch(AppContext.getActivity(), action.accountPresenter);
        }
    }


    @Override
    public String getLastLoginLabel(Context context) {
        String lastChannel = CacheStore.getString("last_login_channel", "");
        // An empty or "Token" channel gives an empty label. So does a stored name that valueOf
        // cannot map, because the exception is swallowed, and so does a type with no case below.
        if (TextUtils.isEmpty(lastChannel) || lastChannel.equals(LoginDialogHandler.LoginType.Token.name())) {
            return "";
        }

        try {
            LoginDialogHandler.LoginType channel = LoginDialogHandler.LoginType.valueOf(lastChannel);
            switch (channel) {
                case Twitter:
                    // Labels are found by resource name at run time through ResHelper; for
                    // example, "Google" maps to "quatetia_last_login_google_text".
                    return context.getString(ResHelper.getStringId(context, "quatetia_last_login_twitter_text"));
                case Naver:
                    return context.getString(ResHelper.getStringId(context, "quatetia_last_login_naver_text"));
                case PC:
                    return context.getString(ResHelper.getStringId(context, "quatetia_last_login_pc_text"));
                case Line:
                    return context.getString(ResHelper.getStringId(context, "quatetia_last_login_line_text"));
                case Google:
                    return context.getString(ResHelper.getStringId(context, "quatetia_last_login_google_text"));
                case Huawei:
                    return context.getString(ResHelper.getStringId(context, "quatetia_last_login_huawei_text"));
                case Guest:
                    return context.getString(ResHelper.getStringId(context, "quatetia_last_login_guest_text"));
                case Fb:
                    return context.getString(ResHelper.getStringId(context, "quatetia_last_login_fb_text"));
                case LEAD_CODE:
                    return context.getString(ResHelper.getStringId(context, "quatetia_last_login_leadcode_text"));
            }
        } catch (Exception ignore) {
        }

        return "";
    }

    @Override
    public int autoLogin() {
        String lastChannel = CacheStore.getString("last_login_channel", "");
        if (TextUtils.isEmpty(lastChannel) || lastChannel.equals(LoginDialogHandler.LoginType.Token.name())) {
            // With no channel to resume, the user is told and the method returns -1.
            action.showToast("Error continuing...");
            return -1;
        }
        try {
            LoginDialogHandler.LoginType channel = LoginDialogHandler.LoginType.valueOf(lastChannel);
            switch (channel) {
                case PC:
                case Token:
                    return -1;
                case Twitter: {
                    // Each of these calls sets loginType to the same channel again, so a success
                    // saves it once more.
                    loginWithTwitter();
                    break;
                }
                case Naver: {
                    loginWithNaver();
                    break;
                }
                case Line: {
                    loginWithLine();
                    break;
                }
                case Google: {
                    loginWithGoogle();
                    break;
                }
                case Huawei: {
                    loginWithHuawei();
                    break;
                }
                case Guest: {
                    loginAsGuest();
                    break;
                }
                case LEAD_CODE: {
                    return 0;
                }
                case Fb: {
                    loginWithFacebook();
                    break;
                }
            }

            return 1;
        } catch (Exception ignore) {
        }

        // Reached when valueOf cannot map the stored name.
        return -1;
    }
}

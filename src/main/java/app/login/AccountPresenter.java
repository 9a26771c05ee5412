/*
 * Account actions a login UI drives: login or bind through each channel, per-channel enable
 * checks, the last login label and auto-login. Results go to the AccountCallback passed to
 * setStateCallback. AccountPage calls showLoginEntry first, and calls loginWithSavedAccount only
 * when EventTracker holds a stored user.
 */
package app.login;

import android.content.Context;

public interface AccountPresenter {
    boolean hasLoggedInAccount();

    String currentAccountId();

    void bindGoogle();

    void bindFacebook();

    void bindTwitter();

    void bindHuawei();

    void bindLine();

    void bindPc();

    void bindNaver();

    void bindAccountByToken(String token);

    void loginWithFacebook();

    void loginWithTwitter();

    void loginWithLeadcode(String account, String password);

    void loginWithGoogle();

    void loginWithLine();

    void loginAsGuest();

    void loginWithPc();

    void loginWithHuawei();

    void loginWithNaver();

    boolean isGoogleEnabled();

    boolean isTwitterEnabled();

    boolean isHuaweiEnabled();

    boolean isNaverEnabled();

    boolean isLineEnabled();

    boolean isLeadcodeEnabled();

    boolean isFacebookEnabled();

    void setStateCallback(AccountCallback callback);

    void loginWithSavedAccount();

    void showLoginEntry();

    String getLastLoginLabel(Context context);

    int autoLogin();
}

/*
 * What the login dialog is handed by its host: account, password and guest actions, third-party
 * logins, which provider buttons show, and dismissal. FastLoginLauncher opens the last-login
 * screen when getLastAccount returns a non-empty string, and the normal login screen otherwise.
 */
package app.login;

import android.content.Context;

public interface LoginListener {
    void setStatusListener(LoginStatusListener listener);

    boolean isCancelable();

    void onDismiss();

    String getLastAccount(Context context);

    boolean isLoginBlocked();

    String getSavedAccount();

    void login(String account, String password);

    void register(boolean registerFirst, String account, String password);

    void forgetPassword(String account);

    void guestLogin();

    boolean isGoogleGameShown();

    boolean isFacebookShown();

    boolean isGoogleShown();

    boolean isNaverShown();

    boolean isHuaweiShown();

    void googleGameLogin();

    void facebookLogin();

    void googleLogin();

    void naverLogin();

    void huaweiLogin();
}

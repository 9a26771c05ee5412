/*
 * Login progress reported to a listener set through LoginListener.setStatusListener.
 */
package app.login;

public interface LoginStatusListener {
    void onLoginSuccess(String email, String nickname);

    void onError(String msg);

    void onShowLoading();

    void onHideLoading();

    void runOnMainThread(Runnable runnable);

    void onEmailBound();
}

/*
 * Callbacks through which an AccountPresenter, given them by setStateCallback, reports loading,
 * errors, messages, account readiness and bind results.
 */
package app.login;

public interface AccountCallback {
    void onAccountReady(String email, String accountId);

    void showError(String message);

    void showLoading();

    void hideLoading();

    void onAccountLoaded(String email, String accountId);

    void showMessage(String message);

    void onBindError(String message);

    void onBindSuccess();

    void onLoginReady(Runnable runnable);
}

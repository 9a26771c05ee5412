package app.login;

import android.app.Activity;

/**
 * The leadcode plug-in's login page: a stored user logs in with its token, without a dialog;
 * otherwise the presenter shows its login entry dialog.
 */
public class AccountPage {
    public static void show(Activity activity, AccountPresenter presenter) {
        if (EventTracker.getInstance().getCurrentUser() != null) {
            presenter.loginWithSavedAccount();
        } else {
            presenter.showLoginEntry();
        }
    }
}

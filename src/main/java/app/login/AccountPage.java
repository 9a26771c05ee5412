package app.login;

import android.app.Activity;

/**
 * The leadcode plug-in's login page: the presenter shows its login entry dialog, and a stored user
 * then logs in with its token on that page (success closes it, a refusal shows there).
 */
public class AccountPage {
    public static void show(Activity activity, AccountPresenter presenter) {
        presenter.showLoginEntry();
        if (EventTracker.getInstance().getCurrentUser() != null) {
            presenter.loginWithSavedAccount();
        }
    }
}

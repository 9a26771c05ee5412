package app.login;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Opens the login dialog on the last-login screen when a last login is saved, else on the login
 * screen.
 */
public class FastLoginLauncher {
    public static void launch(Activity activity, LoginListener callback) {
        if (!TextUtils.isEmpty(callback.getLastAccount(activity))) {
            LoginDialog.showLastLogin(activity, callback);
        } else {
            LoginDialog.showNormalLogin(activity, callback, false);
        }
    }
}

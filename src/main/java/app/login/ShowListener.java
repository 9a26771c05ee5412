/*
 * Result of a provider sign-in started by SdkManager.SignInLauncher.show.
 */
package app.login;

import java.util.Map;

public interface ShowListener {
    void onSuccess(Map<String, String> data);

    void onFailure(String message);

    void onCancel();
}

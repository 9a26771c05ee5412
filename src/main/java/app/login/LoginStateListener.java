/*
 * Listeners in SdkManager's list, told when init completes and on logout.
 */
package app.login;

public interface LoginStateListener {
    void onInitComplete();

    void onLogout();
}

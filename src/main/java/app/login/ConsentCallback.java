/*
 * Callback reporting two consent flags through onChange and a final acceptance through onAccept.
 */
package app.login;

public interface ConsentCallback {
    void onChange(boolean allowCrash, boolean allowAd);

    void onAccept();
}

/*
 * Answer from a privacy prompt: confirmed or closed.
 */
package app.login;

public interface PrivacyListener {
    void onConfirm();

    void onClose();
}

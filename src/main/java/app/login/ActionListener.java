/*
 * Completion or cancellation of the plug-in's login flow, registered through
 * SdkManager.addActionListener.
 */
package app.login;

public interface ActionListener {
    void onComplete();

    void onCancel();
}

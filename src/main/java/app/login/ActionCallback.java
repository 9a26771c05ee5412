/*
 * Single-method callback that receives the ClickSource of a triggered action.
 */
package app.login;

public interface ActionCallback {
    void onAction(ClickSource source);
}

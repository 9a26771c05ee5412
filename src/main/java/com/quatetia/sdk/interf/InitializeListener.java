/*
 * Tells the game that initialization succeeded, or failed with a message.
 */
package com.quatetia.sdk.interf;

public interface InitializeListener {
    void onInitializeFailure(String errorMessage);

    void onInitializeSuccess();
}

/*
 * Single-method callback signalling that an operation has finished.
 */
package app.login;

public interface SimpleCallback {
    void onDone();
}

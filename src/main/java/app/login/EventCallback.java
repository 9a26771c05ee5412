/*
 * Callback delivering a ResultData together with an ErrorInfo in one call.
 */
package app.login;

public interface EventCallback {
    void onResult(ResultData result, ErrorInfo error);
}

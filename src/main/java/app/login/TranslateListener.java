/*
 * Callbacks of an HttpRequest: its start, the parsed JSON response, or a failure.
 */
package app.login;

import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;

public interface TranslateListener {
    void onStart(HttpRequest request);

    void onResponse(HttpRequest request, JSONObject json);

    void onFailure(HttpRequest request, Exception error);
}

/*
 * Turns a successful Twitter sign-in into a third-party login request with the literal channel
 * "twitter". It passes the returned "token" and "id" and the "secret" entry as the last argument,
 * and starts the request through action.startRequest. Failures are logged and passed unchanged to
 * showError.
 */
package com.quatetia.leadcode;

import com.quatetia.sdk.network.HttpRequest;

import app.login.HttpClient;
import app.login.Logger;
import app.login.ShowListener;

import java.util.Map;

class TwitterLoginListener implements ShowListener {
    final LoginPresenterImpl presenter;
    TwitterLoginListener(LoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Map<String, String> data) {
        HttpRequest request = HttpClient.thirdPartyLogin("twitter",
                data.get("token"), null, data.get("id"), null, data.get("secret"));
        presenter.action.startRequest(request);
    }

    @Override
    public void onFailure(String message) {
        Logger.log(message);
        if (presenter.action.stateCallback != null) {
            presenter.action.stateCallback.showError(message);
        }
    }

    @Override
    public void onCancel() {

    }
}

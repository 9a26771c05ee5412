/*
 * Turns a successful LINE sign-in into a third-party login request with the literal channel "line"
 * and the returned "token" and "id". The request is started through action.startRequest, so
 * LoginResponseListener handles the reply. Failures are logged and passed unchanged to showError.
 */
package com.quatetia.leadcode;

import com.quatetia.sdk.network.HttpRequest;

import app.login.HttpClient;
import app.login.Logger;
import app.login.ShowListener;

import java.util.Map;

class LineLoginListener implements ShowListener {
    final LoginPresenterImpl presenter;
    LineLoginListener(LoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Map<String, String> data) {
        HttpRequest request = HttpClient.thirdPartyLogin("line",
                data.get("token"), null, data.get("id"), null, null);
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

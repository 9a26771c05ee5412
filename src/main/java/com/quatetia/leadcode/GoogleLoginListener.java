/*
 * Turns a successful Google sign-in into a third-party login request that uses the "token" and
 * "id" entries of the result map. The request is started through action.startRequest, so
 * LoginResponseListener handles the reply and records the channel. Failures are logged and passed
 * unchanged to showError; cancel is ignored.
 */
package com.quatetia.leadcode;

import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.ui.LoginDialogHandler;

import app.login.HttpClient;
import app.login.Logger;
import app.login.ShowListener;

import java.util.Map;

class GoogleLoginListener implements ShowListener {
    final LoginPresenterImpl presenter;
    GoogleLoginListener(LoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Map<String, String> data) {
        HttpRequest request = HttpClient.thirdPartyLogin(LoginDialogHandler.ThirdPartyType.google.name(),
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

/*
 * Turns a successful Facebook sign-in into a third-party login request that carries the returned
 * "token" and "id". The request is started through action.startRequest, so LoginResponseListener
 * handles the reply and saves the channel. A failure is logged and shown as an error with the
 * platform's message in brackets, and cancel is ignored.
 */
package com.quatetia.leadcode;

import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.ui.LoginDialogHandler;

import app.login.HttpClient;
import app.login.Logger;
import app.login.ShowListener;

import java.util.Map;

class FacebookLoginListener implements ShowListener {
    final LoginPresenterImpl presenter;
    FacebookLoginListener(LoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Map<String, String> data) {
        HttpRequest request = HttpClient.thirdPartyLogin(LoginDialogHandler.ThirdPartyType.facebook.name(),
                data.get("token"), null, data.get("id"), null, null);
        presenter.action.startRequest(request);
    }

    @Override
    public void onFailure(String message) {
        Logger.log(message);
        if (presenter.action.stateCallback != null) {
            presenter.action.stateCallback.showError(String.format("Facebook login failed (%s)", message));
        }
    }

    @Override
    public void onCancel() {

    }
}

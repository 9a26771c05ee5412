/*
 * Turns a successful Naver sign-in into a third-party login request and starts it through
 * action.startRequest, so LoginResponseListener handles the reply and saves the channel. Failures
 * are logged and shown as the fixed error "Naver login failed"; cancel is ignored.
 */
package com.quatetia.leadcode;

import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.ui.LoginDialogHandler;

import app.login.HttpClient;
import app.login.Logger;
import app.login.ShowListener;

import java.util.Map;

class NaverLoginListener implements ShowListener {
    final LoginPresenterImpl presenter;
    NaverLoginListener(LoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Map<String, String> data) {
        // The login request puts the "token" and "refreshToken" entries in the second and third
        // positions and passes no id.
        HttpRequest request = HttpClient.thirdPartyLogin(LoginDialogHandler.ThirdPartyType.naver.name(),
                data.get("token"), data.get("refreshToken"), null, null, null);
        presenter.action.startRequest(request);
    }

    @Override
    public void onFailure(String message) {
        Logger.log(message);
        if (presenter.action.stateCallback != null) {
            presenter.action.stateCallback.showError("Naver login failed");
        }
    }

    @Override
    public void onCancel() {

    }
}

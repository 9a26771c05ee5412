/*
 * Turns a successful Huawei sign-in into a third-party login request. The request passes the
 * "token" entry and the "idToken" entry, the latter in a different argument position from the "id"
 * that the Google and Facebook logins use. It is started through action.startRequest, and failures
 * are logged and shown as a fixed error string.
 */
package com.quatetia.leadcode;

import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.ui.LoginDialogHandler;

import app.login.HttpClient;
import app.login.Logger;
import app.login.ShowListener;

import java.util.Map;

class HuaweiLoginListener implements ShowListener {
    final LoginPresenterImpl presenter;
    HuaweiLoginListener(LoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Map<String, String> data) {
        HttpRequest request = HttpClient.thirdPartyLogin(LoginDialogHandler.ThirdPartyType.huawei.name(),
                data.get("token"), null, null, data.get("idToken"), null);
        presenter.action.startRequest(request);
    }

    @Override
    public void onFailure(String message) {
        Logger.log(message);
        if (presenter.action.stateCallback != null) {
            presenter.action.stateCallback.showError("Huawei login failed");
        }
    }

    @Override
    public void onCancel() {

    }
}

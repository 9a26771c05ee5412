/*
 * Links a Huawei account to the signed-in user after the Huawei sign-in screen returns. Like the
 * Google bind, it sends only the returned "token" and attaches action.requestCallback directly, so
 * a success refreshes the stored user through that callback. Any failure is logged, and the UI
 * shows the fixed text "Huawei login failed"; the platform's own message reaches only the log.
 */
package com.quatetia.leadcode;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.ui.LoginDialogHandler;

import app.login.EventTracker;
import app.login.HttpClient;
import app.login.Logger;
import app.login.ShowListener;

import java.util.Map;

class HuaweiBindListener implements ShowListener {
    final LoginPresenterImpl presenter;
    HuaweiBindListener(LoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Map<String, String> data) {
        SdkUser currentUser = EventTracker.getInstance().getUser();
        if (currentUser == null) {
            // A missing signed-in user goes through onFailure, so it also shows as that fixed
            // error text.
            onFailure("Not logined");
            return;
        }

        HttpRequest request = HttpClient.bindThirdParty(currentUser.getAccountId(), currentUser.getToken(),
                null, null, data.get("token"), LoginDialogHandler.ThirdPartyType.huawei.name());

        request.setListener(presenter.action.requestCallback);
        request.start();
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

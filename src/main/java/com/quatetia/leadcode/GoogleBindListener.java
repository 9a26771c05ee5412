/*
 * Links a Google account to the signed-in user once the Google sign-in screen returns. The bind
 * request carries only the returned "token", with no id or secret. It is wired straight to
 * action.requestCallback, whose success path stores the user and calls onAccountLoaded rather than
 * the login callbacks. Failures are logged and shown as a plain message.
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

class GoogleBindListener implements ShowListener {
    final LoginPresenterImpl presenter;

    GoogleBindListener(LoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Map<String, String> data) {
        SdkUser currentUser = EventTracker.getInstance().getUser();
        if (currentUser == null) {
            // A missing signed-in user goes through this class's own onFailure, so it shows as a
            // message rather than a toast.
            onFailure("Not logined");
            return;
        }

        HttpRequest request = HttpClient.bindThirdParty(currentUser.getAccountId(), currentUser.getToken(),
                null, null, data.get("token"), LoginDialogHandler.ThirdPartyType.google.name());

        request.setListener(presenter.action.requestCallback);
        request.start();
    }

    @Override
    public void onFailure(String message) {
        Logger.log(message);
        if (presenter.action.stateCallback != null) {
            presenter.action.stateCallback.showMessage(message);
        }
    }

    @Override
    public void onCancel() {
    }
}

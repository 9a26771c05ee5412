/*
 * Handles the result of the Facebook sign-in screen when Facebook is being linked to the account
 * already signed in. On success it builds a third-party bind request from the current user's
 * account id and token plus the "id" and "token" entries of the result map. It starts the request
 * with action.startRequest, so the reply goes through LoginResponseListener. A failure is logged
 * and shown as a wrapped message, and cancel does nothing.
 */
package com.quatetia.leadcode;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;

import app.login.EventTracker;
import app.login.HttpClient;
import app.login.Logger;
import app.login.ShowListener;

import java.util.Map;

class FacebookBindListener implements ShowListener {
    final LoginPresenterImpl presenter;
    FacebookBindListener(LoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Map<String, String> data) {
        SdkUser currentUser = EventTracker.getInstance().getUser();
        // Binding needs a signed-in user; without one, only a toast appears and no request is
        // sent.
        if (currentUser == null) {
            presenter.action.showToast("User has been logged out");
            return;
        }

        HttpRequest request = HttpClient.bindThirdParty(currentUser.getAccountId(), currentUser.getToken(),
                null, data.get("id"), data.get("token"), "facebook");

        presenter.action.startRequest(request);
    }

    @Override
    public void onFailure(String message) {
        Logger.log(message);
        if (presenter.action.stateCallback != null) {
            presenter.action.stateCallback.showMessage(String.format("Facebook bind failed (%s)", message));
        }
    }

    @Override
    public void onCancel() {

    }
}

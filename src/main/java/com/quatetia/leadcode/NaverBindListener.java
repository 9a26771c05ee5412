/*
 * Links a Naver account to the signed-in user after the Naver sign-in screen returns. The bind
 * request sends the "refreshToken" and "token" entries with the channel name "naver" through
 * action.startRequest, so LoginResponseListener handles the reply. Failures are logged and shown
 * as a fixed message; with no signed-in user, only a toast appears and no request is sent.
 */
package com.quatetia.leadcode;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;

import app.login.EventTracker;
import app.login.HttpClient;
import app.login.Logger;
import app.login.ShowListener;

import java.util.Map;

class NaverBindListener implements ShowListener {
    final LoginPresenterImpl presenter;
    NaverBindListener(LoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Map<String, String> data) {
        SdkUser currentUser = EventTracker.getInstance().getUser();
        if (currentUser == null) {
            presenter.action.showToast("User has been logged out");
            return;
        }

        HttpRequest request = HttpClient.bindThirdParty(currentUser.getAccountId(), currentUser.getToken(),
                null, data.get("refreshToken"), data.get("token"), "naver");
        presenter.action.startRequest(request);
    }

    @Override
    public void onFailure(String message) {
        Logger.log(message);
        if (presenter.action.stateCallback != null) {
            presenter.action.stateCallback.showMessage("Naver bind failed");
        }
    }

    @Override
    public void onCancel() {

    }
}

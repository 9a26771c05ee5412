/*
 * Links a LINE account to the signed-in user after the LINE sign-in screen returns. The bind
 * request sends the "id", "thirdTokenSecret" and "token" entries with the channel name "line" and
 * attaches action.requestCallback directly. Failure messages are shown as they come; with no
 * signed-in user, only a toast appears and no request is sent.
 */
package com.quatetia.leadcode;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;

import app.login.EventTracker;
import app.login.HttpClient;
import app.login.Logger;
import app.login.ShowListener;

import java.util.Map;

class LineBindListener implements ShowListener {
    final LoginPresenterImpl presenter;

    LineBindListener(LoginPresenterImpl presenter) {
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
                data.get("id"), data.get("thirdTokenSecret"), data.get("token"), "line");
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

/*
 * Handles the server reply to the bind-by-token request that LoginPresenterImpl.bindAccountByToken
 * starts, and drives the account UI through presenter.action.stateCallback. onStart shows loading.
 * onResponse hides it; on resultCode 200 it makes the user parsed from "data" the tracked user and
 * reports bind success, and on any other code it passes the server "message" to onBindError.
 * onFailure logs the URL and error text and reports the error the same way.
 */
package com.quatetia.leadcode;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;

import app.login.EventTracker;
import app.login.Logger;
import app.login.TranslateListener;

import org.json.JSONObject;

class BindAccountResponseListener implements TranslateListener {
    final LoginPresenterImpl presenter;
    BindAccountResponseListener(LoginPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStart(HttpRequest request) {
        if (presenter.action.stateCallback != null) {
            presenter.action.stateCallback.showLoading();
        }
    }

    @Override
    public void onResponse(HttpRequest request, JSONObject json) {
        // optInt returns 0 when "resultCode" is missing, so such a reply takes the error branch.
        int resultCode = json.optInt("resultCode");
        if (presenter.action.stateCallback != null) {
            presenter.action.stateCallback.hideLoading();
        }
        if (resultCode == 200) {
            // If the user cannot be parsed, the exception is swallowed, and onBindSuccess still
            // runs because it sits outside the try.
            try {
                JSONObject user = json.optJSONObject("data");
                SdkUser sdkUser = new SdkUser(user);

                EventTracker.getInstance().setUser(sdkUser);
            }
            catch (Exception ignore) {
            }
            if (presenter.action.stateCallback != null) {
                presenter.action.stateCallback.onBindSuccess();
            }
        }
        else {

            String msg = json.optString("message");
            if (presenter.action.stateCallback != null) {
                presenter.action.stateCallback.onBindError(msg);
            }
        }
    }

    @Override
    public void onFailure(HttpRequest request, Exception error) {
        Logger.log("request: " + request.getUrl() + ", failure: " + error.getLocalizedMessage());
        if (presenter.action.stateCallback != null) {
            presenter.action.stateCallback.onBindError(error.getLocalizedMessage());
        }
    }
}

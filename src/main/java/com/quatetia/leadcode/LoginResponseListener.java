/*
 * Handles the reply to every request started through LeadcodeLoginAction.startRequest: the login
 * requests and the Facebook and Naver binds. Codes 200 and 40009 count as success. The user parsed
 * from "data" becomes the current user, the follow-up LoginSuccessTask goes to the UI through
 * onLoginReady (or runs at once when no UI callback is set), and the email and channel are cached.
 * Any other code, a parse exception or a transport failure hides loading and shows an error.
 */
package com.quatetia.leadcode;

import android.text.TextUtils;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.ui.LoginDialogHandler;

import app.login.CacheStore;
import app.login.EventTracker;
import app.login.Logger;
import app.login.TranslateListener;

import org.json.JSONArray;
import org.json.JSONObject;

class LoginResponseListener implements TranslateListener {
    final LeadcodeLoginAction action;
    LoginResponseListener(LeadcodeLoginAction action) {
        this.action = action;
    }

    @Override
    public void onStart(HttpRequest request) {
        if (action.stateCallback != null) {
            action.stateCallback.showLoading();
        }
    }

    @Override
    public void onResponse(HttpRequest request, JSONObject json) {
        try {
            // optInt gives 0 when the code is missing, which falls to the default error branch.
            int resultCode = json.optInt("resultCode");
            switch (resultCode) {
                case 200:
                case 40009: {
                    if (action.stateCallback != null) {
                        action.stateCallback.hideLoading();
                    }
                    JSONObject user = json.optJSONObject("data");
                    SdkUser sdkUser = new SdkUser(user);

                    EventTracker.getInstance().setUser(sdkUser);
                    // With a UI callback, the task goes to onLoginReady instead of running here,
                    // so the UI sets its timing; without one, it runs at once so the register or
                    // login event still fires.
                    Runnable runnable = new LoginSuccessTask(this, user, sdkUser);
                    if (action.stateCallback != null) {
                        Logger.log("onLoginSuccess mStateCallback.onLoginSuccess");
                        action.stateCallback.onLoginReady(runnable);
                        action.stateCallback.onAccountReady(sdkUser.getEmail(), sdkUser.getAccountId());
                    } else {
                        runnable.run();
                    }
                    if (!TextUtils.isEmpty(sdkUser.getEmail())) {
                        CacheStore.putString("user_email", sdkUser.getEmail());
                    }

                    // Code 40009 still logs the user in, and its "message" is also shown as a
                    // toast.
                    if (resultCode == 40009) {
                        String message = json.optString("message");
                        action.showToast(message);
                    }

                    // loginType is the static value that was set when the request began. "Token"
                    // is skipped so that a saved-account login keeps the channel chosen earlier.
                    if (LeadcodeHandler.loginType != null
                            && LeadcodeHandler.loginType != LoginDialogHandler.LoginType.Token) {
                        String channel = LeadcodeHandler.loginType.name();
                        CacheStore.putString("last_login_channel", channel);
                    }
                    break;
                }
                default: {
                    String msg = json.optString("message");
                    JSONArray data = json.optJSONArray("data");
                    // A non-empty "data" array replaces the message with its first element; for
                    // example, {"message":"Error","data":["Account locked"]} shows "Account
                    // locked".
                    if (data != null && data.length() > 0) {
                        msg = data.getString(0);
                    }
                    if (action.stateCallback != null) {
                        action.stateCallback.hideLoading();
                        action.stateCallback.showError(msg);
                    }
                    break;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            if (action.stateCallback != null) {
                action.stateCallback.hideLoading();
                action.stateCallback.showError(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onFailure(HttpRequest request, Exception error) {
        if (action.stateCallback != null) {
            action.stateCallback.hideLoading();
            // Transport failures get a "Login failed " prefix before the exception text.
            action.stateCallback.showError("Login failed " + error.getLocalizedMessage());
        }
    }
}

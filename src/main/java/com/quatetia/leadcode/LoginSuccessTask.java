/*
 * Runs the post-login step for a successful reply. It stores the raw "data" object as the
 * tracker's user data, then reports a register event when the parsed user's isRegister flag is 1
 * and a login event for any other value. LoginResponseListener creates it and either runs it
 * directly or hands it to the UI.
 */
package com.quatetia.leadcode;

import com.quatetia.sdk.SdkUser;

import app.login.EventTracker;
import app.login.Logger;

import org.json.JSONObject;

class LoginSuccessTask implements Runnable {
    final LoginResponseListener responseListener;
    final JSONObject data;
    final SdkUser user;

    LoginSuccessTask(LoginResponseListener responseListener, JSONObject data, SdkUser user) {
        this.responseListener = responseListener;
        this.data = data;
        this.user = user;
    }

    @Override
    public void run() {
        Logger.log("onLoginSuccess Runnable runnable");
        EventTracker.getInstance().setUserData(data);
        if (user.getIsRegister()==1){
            EventTracker.getInstance().onRegister(user);
        }else{
            EventTracker.getInstance().onLogin(user);
        }
    }
}

/*
 * Keeps the login channel chosen most recently in a static field that the presenter and the
 * response handlers share. When the class is first loaded, its static initializer registers an
 * empty login-state listener and a new LeadcodeLoginAction with SdkManager.
 */
package com.quatetia.leadcode;

import com.quatetia.ui.LoginDialogHandler;

import app.login.LoginStateListener;
import app.login.SdkManager;

public class LeadcodeHandler {
    /**
     * Login and bind entries write this field before a request starts, and success handlers read
     * it to save "last_login_channel". It is null until the first such entry.
     */
    static LoginDialogHandler.LoginType loginType;
    static {
        SdkManager.getInstance().addListener(new LoginStateListener() {
            @Override
            public void onInitComplete() {}
            @Override
            public void onLogout() {}
        });
        SdkManager.getInstance().addActionListener(new LeadcodeLoginAction());
    }
}

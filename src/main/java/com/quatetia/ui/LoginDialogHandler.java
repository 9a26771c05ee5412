package com.quatetia.ui;

/**
 * The login dialog's listener: email login, register, forgot password, guest and provider logins.
 */
public class LoginDialogHandler {
    public enum LoginType {
        Token, Guest, Email, Google, GoogleGame, Fb, Twitter, Line, Naver, Huawei, PC, LEAD_CODE
    }

    public enum ThirdPartyType {
        google, googlegame, facebook, twitter, line, naver, huawei
    }
}

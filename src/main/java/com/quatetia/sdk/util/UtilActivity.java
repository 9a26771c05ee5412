package com.quatetia.sdk.util;

/**
 * Names of the sign-in screens that SdkManager.startLoginActivity opens.
 */
public class UtilActivity {
    public enum LoginActivity {
        GoogleLogin, FBLogin, TwitterLogin, LineLogin, HwLogin, GoogleGameLogin
    }
}

package com.quatetia.sdk;

import org.json.JSONObject;

/**
 * A user as the server answers it: accountId, token, email, thirdType and isRegister (1 only on a
 * new registration). Absent text keys read as "".
 */
public class SdkUser {
    private final String accountId;
    private final String token;
    private final String email;
    private final String thirdType;
    private final int isRegister;

    public SdkUser(JSONObject json) {
        accountId = json.optString("accountId");
        token = json.optString("token");
        email = json.optString("email");
        thirdType = json.optString("thirdType");
        isRegister = json.optInt("isRegister");
    }

    public String getAccountId() {
        return accountId;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getThirdType() {
        return thirdType;
    }

    public int getIsRegister() {
        return isRegister;
    }
}

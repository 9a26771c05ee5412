/*
 * Game account callbacks; EventTracker passes the accountId and token after a login or a bind.
 */
package com.quatetia.sdk.interf;

public interface AccountListener {
    void didLoginSuccess(String userID, String session);

    void didLogout();

    void didBindSuccess(String userID, String session);
}

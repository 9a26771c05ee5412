package app.login;

import android.os.Bundle;

import com.quatetia.sdk.SdkUser;

import org.json.JSONObject;

/**
 * The user of this run, the stored user, and the SDK's tracking events.
 */
public class EventTracker {
    private static final EventTracker instance = new EventTracker();
    private SdkUser user;

    public static EventTracker getInstance() {
        return instance;
    }

    public void setUser(SdkUser user) {
        this.user = user;
    }

    /** The user of this run; null until a login succeeds. */
    public SdkUser getUser() {
        return user;
    }

    /** The user stored by the last login or bind, also across runs; null when none is stored. */
    public SdkUser getCurrentUser() {
        String data = CacheStore.getString("user_data");
        try {
            return data == null ? null : new SdkUser(new JSONObject(data));
        } catch (Exception e) {
            return null;
        }
    }

    public void setUserData(JSONObject data) {
        CacheStore.putString("user_data", data.toString());
    }

    /** The bind path: stores the data and tells the game's account listener. */
    public void saveUserData(JSONObject data) {
        setUserData(data);
        SdkUser bound = new SdkUser(data);
        SdkManager.getInstance().getAccountListener().didBindSuccess(bound.getAccountId(), bound.getToken());
    }

    public void onLogin(SdkUser user) {
        loggedIn("login", user);
    }

    public void onRegister(SdkUser user) {
        loggedIn("sign_up", user);
    }

    public void track(String eventName) {
        FirebaseReporter.logEvent(eventName, null);
    }

    private void loggedIn(String eventName, SdkUser user) {
        Bundle bundle = new Bundle();
        bundle.putString("accountId", user.getAccountId());
        FirebaseReporter.logEvent(eventName, bundle);
        SdkManager.getInstance().getAccountListener().didLoginSuccess(user.getAccountId(), user.getToken());
        MessagePoller.getInstance().startPolling();
    }
}

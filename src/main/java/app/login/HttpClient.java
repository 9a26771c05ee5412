/*
 * Each endpoint method passes a path and alternating key, value pairs to request, which drops
 * pairs with a null value and hands the rest to post. post adds gameId and a deviceId that it
 * creates and stores on first use, then wraps the URL and parameters in an HttpRequest. The
 * request is returned unstarted; callers such as PcLogin and StatItem set a listener if they need
 * one and call start. register and getRequest take the account from EventTracker.getUser, the user
 * of this run, not the stored one.
 */
package app.login;

import android.content.Context;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;

import java.util.Hashtable;
import java.util.UUID;

/**
 * Builds the SDK server's requests: the address from the string resource quatetia_server_url plus
 * a path. Every request also carries gameId and this install's deviceId; null parameters are left
 * out.
 */
public class HttpClient {

    public static HttpRequest config() {
        return request("init");
    }

    public static HttpRequest guestLogin() {
        return request("guestLogin");
    }

    public static HttpRequest tokenLogin(String accountId, String token) {
        return request("tokenLogin", "accountId", accountId, "token", token);
    }

    public static HttpRequest leadcodeLogin(String accountId, String leadcode) {
        return request("leadcodeLogin", "accountId", accountId, "leadcode", leadcode);
    }

    public static HttpRequest thirdPartyLogin(String type, String token, String refreshToken, String id,
                                              String idToken, String secret) {
        // The caller's token and id are sent as thirdToken and thirdId.
        return request("thirdLogin", "type", type, "thirdToken", token, "refreshToken", refreshToken,
                "thirdId", id, "idToken", idToken, "secret", secret);
    }

    public static HttpRequest bindThirdParty(String accountId, String token, String thirdId, String secret,
                                             String thirdToken, String type) {
        return request("bindThird", "accountId", accountId, "token", token, "thirdId", thirdId,
                "secret", secret, "thirdToken", thirdToken, "type", type);
    }

    /** Sets the leadcode with which the account can log in on another device. */
    public static HttpRequest bindByToken(String accountId, String leadcode, String token) {
        return request("bindLeadcode", "accountId", accountId, "leadcode", leadcode, "token", token);
    }

    public static HttpRequest emailLogin(String email, String password) {
        return request("emailLogin", "email", email, "password", password);
    }

    /** With a user logged in, the email is registered on that user's account if it has none. */
    public static HttpRequest register(String email, String password) {
        // With no login in this run, accountId and token are null and request drops them, so only
        // email and password are sent.
        SdkUser user = EventTracker.getInstance().getUser();
        return request("register", "email", email, "password", password,
                "accountId", user == null ? null : user.getAccountId(), "token", user == null ? null : user.getToken());
    }

    public static HttpRequest forgetPassword(String email) {
        return request("forgetPassword", "email", email);
    }

    /** The message poll. */
    public static HttpRequest getRequest() {
        SdkUser user = EventTracker.getInstance().getUser();
        // Without a login in this run the poll carries no accountId.
        return request("message", "accountId", user == null ? null : user.getAccountId());
    }

    public static HttpRequest order(String accountId, String token, String productId, String price,
                                    String currency, String extra) {
        return request("order", "accountId", accountId, "token", token, "productId", productId,
                "price", price, "currency", currency, "extra", extra);
    }

    public static HttpRequest translate(String appKey, String from, String to) {
        return request("translate", "appKey", appKey, "from", from, "to", to);
    }

    /** Logs in with the code the PC client shows, or with bindTo binds that PC to bindTo's account. */
    public static HttpRequest pcLogin(String code, SdkUser bindTo) {
        // A null bindTo chooses the login path; otherwise pcBind sends bindTo's accountId and
        // token with the code.
        if (bindTo == null) {
            return request("pcLogin", "code", code);
        }
        return request("pcBind", "code", code, "accountId", bindTo.getAccountId(), "token", bindTo.getToken());
    }

    /** The server address plus path. */
    public static String url(String path) {
        Context context = AppContext.getContext();
        // The context comes from AppContext, so AppContext.init must have run. If the resource is
        // missing, getStringId gives 0, and Resources.getString throws NotFoundException for that
        // id.
        return context.getString(ResHelper.getStringId(context, "quatetia_server_url")) + path;
    }

    public static HttpRequest post(String path, Hashtable<String, Object> params) {
        // The id is made once and persisted, so every later request from this install sends the
        // same deviceId; CacheStore.init must have run.
        String deviceId = CacheStore.getString("device_id");
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            CacheStore.putString("device_id", deviceId);
        }
        // Hashtable rejects null values, so gameId must be stored before any request is built.
        // These two puts come after the caller's entries, so they replace any gameId or deviceId
        // that the caller passed.
        params.put("gameId", CacheStore.getString("gameId"));
        params.put("deviceId", deviceId);
        return new HttpRequest(url(path), params);
    }

    private static HttpRequest request(String path, String... keyValues) {
        Hashtable<String, Object> params = new Hashtable<>();
        // keyValues must hold an even count, as key then value. For example request("pcLogin",
        // "code", c) reads index 0 as the key and index 1 as the value.
        for (int i = 0; i < keyValues.length; i += 2) {
            // Nulls are skipped because Hashtable cannot hold them; this also leaves the key out
            // of the request.
            if (keyValues[i + 1] != null) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return post(path, params);
    }
}

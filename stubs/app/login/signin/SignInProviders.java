/*
 * Stand-in for the sign-in SDKs of Google, Facebook, Twitter, Line, Naver, Huawei and Google games:
 * no account leaves the device. Each provider has one account per install (its id is kept in the
 * app's preferences), and every sign-in issues fresh tokens, which the server stand-in checks with
 * verify() as the real server asks the provider. Test code can make the next sign-in fail with
 * failNext(message).
 */
package app.login.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.login.ShowListener;

public class SignInProviders {
    /** Issued token -> "provider:id". */
    private static final Map<String, String> issued = new ConcurrentHashMap<>();
    private static volatile String failure;

    /** The next sign-in, of any provider, answers onFailure(message). */
    public static void failNext(String message) {
        failure = message;
    }

    /**
     * Answers on the main thread with token and id, plus what the provider adds: Twitter a secret,
     * Line a thirdTokenSecret, Naver a refreshToken and Huawei an idToken.
     */
    public static void signIn(Context context, String provider, final ShowListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("signin_standin", Context.MODE_PRIVATE);
        String id = prefs.getString(provider, null);
        if (id == null) {
            id = provider + "-" + UUID.randomUUID().toString().substring(0, 8);
            prefs.edit().putString(provider, id).apply();
        }
        final Map<String, String> data = new HashMap<>();
        data.put("id", id);
        data.put("token", issue(provider, id));
        switch (provider) {
            case "twitter":
                data.put("secret", UUID.randomUUID().toString());
                break;
            case "line":
                data.put("thirdTokenSecret", UUID.randomUUID().toString());
                break;
            case "naver":
                data.put("refreshToken", issue(provider, id));
                break;
            case "huawei":
                data.put("idToken", issue(provider, id));
                break;
        }
        final String message = failure;
        failure = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (message != null) {
                listener.onFailure(message);
            } else {
                listener.onSuccess(data);
            }
        });
    }

    /** The provider's account id behind a token it issued, else null. */
    public static String verify(String provider, String token) {
        String owner = token == null ? null : issued.get(token);
        return owner != null && owner.startsWith(provider + ":") ? owner.substring(provider.length() + 1) : null;
    }

    private static String issue(String provider, String id) {
        String token = provider + "." + UUID.randomUUID();
        issued.put(token, provider + ":" + id);
        return token;
    }
}

/*
 * Loads the SDK settings for the game from a JSON asset named "sdkconfig" and keeps them in one
 * shared object. init reads the asset into a single string and parses it. It requires appId,
 * appKey, channel and a plugins object, reads adcode and platform only when present, and caches
 * each known plugin category as an array. Any failure is logged, and fields parsed before the
 * failing step keep their values. The getters only return cached values, so they stay null until
 * init has reached the matching step.
 */
package org.cocos2dx.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGameSdkConfig {
    /**
     * The shared instance is created on the first getInstance call, so settings loaded by init are
     * seen by every later caller.
     */
    private static HGameSdkConfig instance;

    private String appId;
    private String appKey;
    private String channel;
    private String platform;
    private String adCode;
    private JSONObject plugins;
    private JSONArray user;
    private JSONArray pay;
    private JSONArray analytics;
    private JSONArray crashreport;
    private JSONArray push;
    private JSONArray share;
    /**
     * This is the activity given to init, and getAppName reads resources through it.
     */
    private Cocos2dxActivity _activity = null;

    private HGameSdkConfig() {
    }

    private static final String TAG = "cocos2dx";

    public static HGameSdkConfig getInstance() {
        if (instance==null) {
            instance = new HGameSdkConfig();
        }
        return instance;
    }

    /**
     * Returns the whole asset as one string, or null on any exception, for example when the asset
     * does not exist.
     */
    public static String getAssetFileString(Context context, String filename) {
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        try {
            isr = new InputStreamReader(context.getAssets().open(filename));
            br = new BufferedReader(isr);
            String line;
            // readLine drops line terminators, so lines are joined directly: "{\"a\":" then "1}"
            // becomes "{\"a\":1}". This is harmless for JSON, where newlines are only whitespace.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void init(Cocos2dxActivity act) {
        try {
            Log.i(TAG, "HGameSdkConfig init");
            // The activity is stored before parsing, so getActivity and getAppName work even if
            // the config turns out to be unreadable.
            this._activity = act;
			String config = getAssetFileString(act, "sdkconfig");
            // A null string from a missing asset makes this parse throw, and the catch below logs
            // it.
            JSONObject jsonConfig = new JSONObject(config);
            // getString throws when a key is absent. That makes these three keys required, and a
            // missing one skips every later field.
            this.appId = jsonConfig.getString("appId");
            this.appKey = jsonConfig.getString("appKey");
            this.channel = jsonConfig.getString("channel");
            // The optional keys stay null when absent. The asset key is the lowercase "adcode".
            if (jsonConfig.has("adcode")) {
                this.adCode = jsonConfig.getString("adcode");
            }

            if (jsonConfig.has("platform")) {
                this.platform = jsonConfig.getString("platform");
            }

            // plugins is required. It throws if the key is missing or is not an object, and then
            // no category array is cached.
            this.plugins = jsonConfig.getJSONObject("plugins");

            // Each category is optional, but one that is present and not an array throws and stops
            // the categories after it.
            if (this.plugins.has("user")){
                user = this.plugins.getJSONArray("user");
            }
            if (this.plugins.has("pay")) {
                pay = this.plugins.getJSONArray("pay");
            }
            if (this.plugins.has("analytics")) {
                analytics = this.plugins.getJSONArray("analytics");
            }
            if (this.plugins.has("crashreport")) {
                crashreport = this.plugins.getJSONArray("crashreport");
            }
            if (this.plugins.has("push")) {
                push = this.plugins.getJSONArray("push");
            }
            if (this.plugins.has("share")) {
                share = this.plugins.getJSONArray("share");
            }
        } catch (Exception e) {
            Log.e(TAG, "HGameSdkConfig init failed", e);
        }
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getPlatform() {
        return this.platform;
    }

    public String getAdCode() {
        return this.adCode;
    }

    public JSONObject getPlugins() {
        return this.plugins;
    }

    /**
     * Looks a category up at call time instead of using the cached fields. It returns null when
     * init never loaded plugins or the key is absent, and it throws JSONException when the value
     * is not an array.
     */
    public JSONArray getPlugins(String type) throws JSONException {
        if (this.plugins == null) {
            Log.i(TAG, "配置读取失败");
            return null;
        }
        if (this.plugins.has(type)) {
            return this.plugins.getJSONArray(type);
        } else {
            return null;
        }
    }

    public JSONArray getUser() {
        return this.user;
    }

    public JSONArray getPay() {
        return this.pay;
    }

    public JSONArray getAnalytics() {
        return this.analytics;
    }

    public JSONArray getCrashreport() {
        return this.crashreport;
    }

    public JSONArray getPush() {
        return this.push;
    }

    public JSONArray getShare() {
        return this.share;
    }

    /**
     * Returns true regardless of the loaded config.
     */
    public boolean isHorizonOrientaion() {
        return true;
    }

    public Cocos2dxActivity getActivity() {
        return _activity;
    }

    /**
     * Must run after init, because it resolves the "app_name" string resource by name through the
     * stored activity.
     */
    public String getAppName() {
        Activity activity = this.getActivity();
        String appName = activity.getString(activity.getResources().getIdentifier("app_name", "string", activity.getPackageName()));
        if(TextUtils.isEmpty(appName)) {
            // The fallback is used only when the resource resolves to an empty string.
            appName = "测试";
        }
        return appName;
    }

}

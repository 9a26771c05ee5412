/*
 * Stand-in for the Bugly crash agent: no reports leave the device. It keeps the user id, scene tag,
 * values, logs and reported exceptions it is given, and logs each call.
 */
package com.tencent.bugly.agent;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameAgent {
    public static String appId;
    public static String userId;
    public static int sceneTag;
    public static String appChannel;
    public static String appVersion;
    public static final Map<String, String> userData = new HashMap<>();
    public static final List<String> logs = new ArrayList<>();
    public static final List<String> exceptions = new ArrayList<>();

    /**
     * Ignores debug, which in Bugly turns on its own verbose logging.
     */
    public static void initCrashReport(String id, boolean debug) {
        appId = id;
        Log.i("GameAgent", "initCrashReport " + id);
    }

    public static void setUserId(String id) {
        userId = id;
        Log.i("GameAgent", "setUserId " + id);
    }

    public static void setUserSceneTag(int tag) {
        sceneTag = tag;
        Log.i("GameAgent", "setUserSceneTag " + tag);
    }

    public static void putUserData(String key, String value) {
        userData.put(key, value);
        Log.i("GameAgent", "putUserData " + key + "=" + value);
    }

    public static void removeUserData(String key) {
        userData.remove(key);
        Log.i("GameAgent", "removeUserData " + key);
    }

    public static void setAppChannel(String channel) {
        appChannel = channel;
        Log.i("GameAgent", "setAppChannel " + channel);
    }

    public static void setAppVersion(String version) {
        appVersion = version;
        Log.i("GameAgent", "setAppVersion " + version);
    }

    public static void printLog(String log) {
        logs.add(log);
        Log.i("GameAgent", log);
    }

    /**
     * Ignores quit, so the process lives on, while Bugly's agent ends the game after reporting
     * when it is set.
     */
    public static void postException(int type, String name, String reason, String stack, boolean quit) {
        exceptions.add(type + "|" + name + "|" + reason + "|" + stack);
        Log.i("GameAgent", "postException " + type + " " + name + " " + reason);
    }
}

/*
 * Thin static wrappers that forward game-side crash-report data to Bugly's GameAgent; printLog
 * alone adds formatting, prefixing the text with a level marker and the tag.
 */
package org.cocos2dx.sdk;

import com.tencent.bugly.agent.GameAgent;
import com.tencent.bugly.crashreport.CrashReport;

public class BuglyCrashReport {

    /**
     * Level codes for printLog; a smaller number means a more severe level.
     */
    public static final int CRASH_LOG_LEVEL_DEBUG = 4;
    public static final int CRASH_LOG_LEVEL_INFO = 3;
    public static final int CRASH_LOG_LEVEL_WARNING = 2;
    public static final int CRASH_LOG_LEVEL_ERROR = 1;

    public static void setUserId(String userId) {
        GameAgent.setUserId(userId);
    }

    public static void setTag(String tag) {
    	// The tag arrives as text and must be a decimal integer; anything else throws
    	// NumberFormatException before Bugly is called.
    	int id = Integer.parseInt(tag);
        GameAgent.setUserSceneTag(id);
    }

    public static void addValue(String key, String value) {
        GameAgent.putUserData(key, value);
    }

    public static void removeValue(String key) {
        GameAgent.removeUserData(key);
    }

    public static void setAppChannel(String channel) {
        GameAgent.setAppChannel(channel);
    }

    public static void setAppVersion(String version) {
        GameAgent.setAppVersion(version);
    }
    /**
     * Example: type 3, tag "net" and content "timeout" give "<LogInfo><net>timeout"; a type
     * outside 1 to 4 drops the level marker, leaving "<net>timeout".
     */
    public static void printLog(int type, String tag, String content) {
        StringBuilder sb = new StringBuilder();
        if (type == CRASH_LOG_LEVEL_DEBUG) {
            sb.append("<LogDebug>");
        } else if (type == CRASH_LOG_LEVEL_INFO) {
            sb.append("<LogInfo>");
        } else if (type == CRASH_LOG_LEVEL_WARNING) {
            sb.append("<LogWarning>");
        } else if (type == CRASH_LOG_LEVEL_ERROR) {
            sb.append("<LogError>");
        }
        sb.append("<" + tag + ">");
        sb.append(content);
        String logString = sb.toString();
        GameAgent.printLog(logString);
    }

    public static void reportException(int crashType, String crashName, String crashReason, String stackTrace) {
        GameAgent.postException(crashType, crashName, crashReason, stackTrace, false);
    }

    public static void init() {
        GameAgent.initCrashReport("YOUR_BUGLY_APP_ID",false);
    }

    public static void testNativeCrash() {
        CrashReport.testNativeCrash();
    }
}

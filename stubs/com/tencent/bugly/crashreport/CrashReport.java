/*
 * Stand-in for Bugly's crash report: a native crash cannot be raised here, so the test crash is
 * recorded with the crash agent stand-in instead.
 */
package com.tencent.bugly.crashreport;

import com.tencent.bugly.agent.GameAgent;

public class CrashReport {
    public static void testNativeCrash() {
        GameAgent.postException(0, "testNativeCrash", "native crash test", "", false);
    }
}

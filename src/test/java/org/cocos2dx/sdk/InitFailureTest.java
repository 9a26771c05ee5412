package org.cocos2dx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.login.FirebaseReporter;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.AppTest;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The SDK's init fails: this class starts no SDK server, so the init request gets no answer. */
public class InitFailureTest extends AppTest {
    /** Hides AppTest.startServer; runs before the app, so analytics is not set up yet. */
    @BeforeClass
    public static void startServer() {
        FirebaseReporter.logEvent("before_init", null);
    }

    @Test
    public void failedInitGivesCheckResultZeroAndNoToken() throws Exception {
        NativeAgent.registerScriptHandler(LUA); // before the failure arrives, so a token would reach Lua
        Robolectric.buildActivity(AppActivity.class).create().start().resume().visible();
        await(() -> NativeAgent.getInstance().getCheckVersionRet() == 0);
        NativeAgent.initSDK();
        await(() -> lua("SDKCheckVersionResult") != null);
        assertEquals(0, lua("SDKCheckVersionResult").getInt("ret"));
        assertFalse(TianYouSDK.hasInit());
        assertNull(lua("firebaseMessaging"));
        assertFalse(FirebaseAnalytics.events.stream().anyMatch(e -> e.name.equals("before_init")));
    }
}

package org.cocos2dx.lua;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.login.server.SdkServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.sdk.NativeAgent;
import org.cocos2dx.sdk.TianYouSDK;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app in Robolectric as the README's start does: the SDK server stand-in on loopback,
 * AppApplication, AppActivity and one Lua handler.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final int LUA = 1;

    @BeforeClass
    public static void startServer() throws Exception {
        SdkServer.start();
    }

    /** Creates AppActivity, registers the Lua handler, then lets the SDK's init answer arrive. */
    public static AppActivity launch() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
        NativeAgent.registerScriptHandler(LUA);
        controller.start().resume().visible();
        await(TianYouSDK::hasInit);
        return controller.get();
    }

    /** Runs the main looper (and lets worker threads answer) until the condition holds, 10 s at most. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The last JSON the Lua handler received for the event, or null. */
    public static JSONObject lua(String event) {
        JSONObject last = null;
        try {
            for (String json : Cocos2dxLuaJavaBridge.received(LUA)) {
                JSONObject object = new JSONObject(json);
                if (event.equals(object.optString("event"))) {
                    last = object;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return last;
    }
}

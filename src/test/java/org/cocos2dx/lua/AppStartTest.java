package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.cocos2dx.sdk.NativeAgent;
import org.junit.Test;

/** The README's start: every JSON the Lua side receives is printed by the Lua bridge stand-in. */
public class AppStartTest extends AppTest {
    @Test
    public void startTellsLuaTheVersionInitTokenAndCheckResult() throws Exception {
        launch();
        NativeAgent.initSDK();
        await(() -> lua("SDKCheckVersionResult") != null && lua("firebaseMessaging") != null);
        assertEquals(6, lua("NativeAgentVersion").getInt("ret"));
        assertNotNull(lua("onInitializeSuccess"));
        assertFalse(lua("firebaseMessaging").getString("param").isEmpty());
        assertEquals(1201, lua("SDKCheckVersionResult").getInt("ret"));
    }
}

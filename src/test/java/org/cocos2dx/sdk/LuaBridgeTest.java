/*
 * Checks, under Robolectric, what NativeAgent's static and instance calls answer and what they
 * send to the Lua side of the running app. Before each test, start() launches AppActivity through
 * AppTest. Each test then sets device state with Robolectric shadows (locale, storage, memory,
 * telephony, connectivity, battery, window insets) and only after that queries the agent.
 * Callbacks are observed through Cocos2dxLuaJavaBridge.received(LUA), the JSON strings the bridge
 * recorded for the registered handler. They are awaited rather than read at once, because the
 * tests wait for them to appear.
 */
package org.cocos2dx.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.AppTest;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

/** What the game's Lua side gets when it calls NativeAgent's statics in the running app. */
public class LuaBridgeTest extends AppTest {
    /**
     * A fresh activity per test; the shadows configure its system services, which the agent's
     * answers are read from.
     */
    private AppActivity activity;

    @Before
    public void start() {
        activity = launch();
    }

    /**
     * The match is on a whole recorded string, so the expected text must have the same key order
     * and spacing the agent produces.
     */
    private static void awaitLua(String json) {
        await(() -> Cocos2dxLuaJavaBridge.received(LUA).contains(json));
    }

    @Test
    public void deviceQueriesAnswerFromTheDeviceAndTheApp() {
        // Pins the default locale so the identifier is "en_US" and the currency "USD" whatever the
        // host JVM uses.
        Locale.setDefault(Locale.US);
        // Registers 100 blocks in all, 50 free and 25 available; the expected free space uses the
        // 25 available blocks, not the 50 free ones, times the shadow's 4096-byte block size: 25 ×
        // 4096 = 102400, returned as a string.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 50, 25);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 4,000,000,000 bytes are expected as 4000, so total memory is reported in units of
        // 1,000,000 bytes; 1024 × 1024 units would give 3814.
        info.totalMem = 4_000_000_000L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals("HGame", NativeAgent.getAppName());
        assertEquals("en_US", NativeAgent.getLocaleIdentifier());
        assertEquals("en", NativeAgent.getPhoneLanguageCode());
        assertEquals("USD", NativeAgent.getCurrencyCode());
        assertEquals(String.valueOf(25L * 4096), NativeAgent.getFreeDiskSpace());
        assertEquals(4000, NativeAgent.getTotalMemorySize());
        // The value depends on the host, so only its sign is checked.
        assertTrue(NativeAgent.getMemory() >= 0);
        assertFalse(NativeAgent.isFoldDisplay());

        // With no country, the identifier still has the underscore ("en_") and the currency code
        // is empty.
        Locale.setDefault(new Locale("en"));
        assertEquals("en_", NativeAgent.getLocaleIdentifier());
        assertEquals("", NativeAgent.getCurrencyCode());
    }

    @Test
    public void deviceIdIsImeiElseSerialElseInstallUuid() {
        // With no serial and no IMEI available, the id is the install UUID plus "_uuid", and a
        // second call returns the same value.
        String uuid = NativeAgent.getDeviceId();
        assertEquals(IDUtil.getDeviceUUID(activity) + "_uuid", uuid);
        assertEquals(uuid, NativeAgent.getDeviceId());
        // Once a serial exists, it wins over the UUID and carries an "_sn" suffix.
        ShadowSystemProperties.override("ro.serialno", "R58M123");
        assertEquals("R58M123_sn", NativeAgent.getDeviceId());
        // The IMEI is set and READ_PHONE_STATE granted before the check; the IMEI then wins over
        // the serial and has no suffix.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("356938035643809", NativeAgent.getDeviceId());
    }

    @Test
    public void channelAndPlatformComeFromTheSdkconfig() {
        // The agent and TianYouSDK are expected to give the same channel and platform.
        assertEquals("1001", NativeAgent.getChannelID());
        assertEquals("android", NativeAgent.getPlatformID());
        assertEquals("1001", TianYouSDK.getChannelID());
        assertEquals("android", TianYouSDK.getPlatformID());
    }

    @Test
    public void aDisplayWithACutoutHasABang() {
        // The window starts with no cutout, so hasBang is false at first.
        assertFalse(NativeAgent.hasBang());
        // Robolectric's window manager hands no cutout, so the window gets one as Android's would.
        InsetsController insets = activity.getWindow().getDecorView().getViewRootImpl().getInsetsController();
        InsetsState state = new InsetsState(insets.getState(), true);
        // A cutout 80 px deep at the top, with its bounding rect spanning x 400 to 680.
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null));
        insets.onStateChanged(state);
        // Runs the queued main-thread work so the new insets state is dispatched before the
        // activity reacts.
        shadowOf(Looper.getMainLooper()).idle();
        // hasBang is checked only after this second attach call, which lets the activity see the
        // new cutout.
        activity.onAttachedToWindow();
        assertTrue(NativeAgent.hasBang());
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each row is a connection type and a mobile subtype, paired by index with a label in
        // expected; Wi-Fi ignores the subtype (0). For example, TYPE_MOBILE with NETWORK_TYPE_LTE
        // gives "4G".
        int[][] cases = {{ConnectivityManager.TYPE_WIFI, 0}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR}};
        String[] expected = {"WIFI", "2G", "3G", "4G", "5G"};
        for (int i = 0; i < cases.length; i++) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    cases[i][0], cases[i][1], true, NetworkInfo.State.CONNECTED));
            assertEquals(expected[i], NativeAgent.getNetworkType());
        }
        // The type is still Wi-Fi but the network is disconnected, and the answer becomes
        // "NotAvailable", so the state counts, not only the type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("NotAvailable", NativeAgent.getNetworkType());
    }

    @Test
    public void batteryLevelFollowsTheBatteryBroadcast() {
        // level 45 with scale 100 gives 0.45 as a fraction and 45 from the Ex call. The looper
        // must idle so the battery receiver runs first.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.45f, NativeAgent.getBatteryLevel(), 0f);
        assertEquals(45, NativeAgent.getBatteryLevelEx());
    }

    @Test
    public void clipboardAndMultipleTouchReachTheDevice() {
        // Both calls take effect only after the main looper idles, so the checks follow an idle.
        NativeAgent.clipboard("invite-42");
        NativeAgent.setMultipleTouchEnabled(0);
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(activity.getGLSurfaceView().isMultipleTouchEnabled());
        // Argument 1 switches multitouch back on, which shows the flag follows the argument in
        // both directions.
        NativeAgent.setMultipleTouchEnabled(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getGLSurfaceView().isMultipleTouchEnabled());
    }

    @Test
    public void microphonePermissionIsRequestedUntilGranted() {
        // Without RECORD_AUDIO the answer is 0, and the call requests that permission with request
        // code 101; after the grant, the answer is 1 with no new request needed.
        assertEquals(0, NativeAgent.getMicrophonePermission());
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(1, NativeAgent.getMicrophonePermission());
    }

    @Test
    public void callbacksReachTheRegisteredLuaHandlerOnly() throws Exception {
        // The callbacks below are awaited together afterwards; each has a distinct JSON shape.
        NativeAgent agent = NativeAgent.getInstance();
        agent.AgentCallback("shareDone", 2, "wx");
        agent.AgentCallbackEx("roleInfo", 0, new JSONObject("{\"level\":3}"));
        agent.callLuaState(5, "shop", "onBuy", new JSONObject("{\"id\":9}"));
        // The update string is parsed: "code" becomes ret and "data" becomes param, while "msg" is
        // not forwarded.
        agent.updateCallback("update", "onProgress", "{\"code\":7,\"msg\":\"ok\",\"data\":{\"pct\":50}}");
        // Without "data" the call throws before anything is sent; the check for "onBad" below
        // confirms this.
        assertThrows(JSONException.class, () -> agent.updateCallback("update", "onBad", "{\"code\":1,\"msg\":\"x\"}"));
        // With check-version result -1, onCheckVersionResult sends no SDKCheckVersionResult, which
        // is asserted below.
        agent.setCheckVersionRet(-1);
        NativeAgent.onCheckVersionResult();
        // Sent last as a marker: once "mark" arrives, the earlier sends have had their turn, so
        // the absence checks below mean something.
        agent.AgentCallback("mark", 0, "");
        awaitLua("{\"event\":\"shareDone\",\"ret\":2,\"param\":\"wx\"}");
        awaitLua("{\"event\":\"roleInfo\",\"ret\":0,\"param\":{\"level\":3}}");
        awaitLua("{\"moduleName\":\"shop\",\"funcName\":\"onBuy\",\"ret\":5,\"param\":{\"id\":9}}");
        awaitLua("{\"moduleName\":\"update\",\"funcName\":\"onProgress\",\"ret\":7,\"param\":{\"pct\":50}}");
        await(() -> lua("mark") != null);
        assertFalse(Cocos2dxLuaJavaBridge.received(LUA).toString().contains("onBad"));
        assertNull(lua("SDKCheckVersionResult"));

        // After unregistering, neither callback style may reach the bridge. Absence cannot be
        // awaited, so the test sleeps 100 ms and compares counts.
        NativeAgent.unregisterScriptHandler();
        int count = Cocos2dxLuaJavaBridge.received(LUA).size();
        agent.AgentCallback("afterUnregister", 0, "");
        agent.callLuaState(0, "m", "f", null);
        Thread.sleep(100);
        assertEquals(count, Cocos2dxLuaJavaBridge.received(LUA).size());
    }

    @Test
    public void createRoleSendsTheOppoAdIdOnceOneIsSet() {
        // Before any OPPO ad id is set, the create-role event logs no setOPPOAdIdEvent under the
        // NativeAgent tag; after setOppoadid it does.
        NativeAgent.setGameEvent("eventCreateRole");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowLog.getLogsForTag("NativeAgent").stream().anyMatch(l -> l.msg.equals("setOPPOAdIdEvent")));
        NativeAgent.getInstance().setOppoadid("x");
        NativeAgent.setGameEvent("eventCreateRole");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("NativeAgent").stream().anyMatch(l -> l.msg.equals("setOPPOAdIdEvent")));
    }
}

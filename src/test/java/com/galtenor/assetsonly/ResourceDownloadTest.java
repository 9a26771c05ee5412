/*
 * Robolectric tests of the game's resource download. Calls through LeBianSDK (the Lua bridge) and
 * LebianSdk start BGService intents, which serve() delivers, while run() advances the main looper
 * one second at a time. Results are read as JSON events that Cocos2dxLuaJavaBridge passed to Lua,
 * counted only from the mark taken when the test instance was built, and the network is switched
 * through the ConnectivityManager shadow. The expected progress is a pack of ten STEPs, one step
 * per second while downloading.
 */
package com.galtenor.assetsonly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galtenor.assetsonly.main.BGService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppTest;
import org.cocos2dx.sdk.LeBianSDK;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The game's resource download through LeBianSDK / LebianSdk and the download service stand-in. */
public class ResourceDownloadTest extends AppTest {
    /**
     * 4L << 20 is 4,194,304 bytes; sizes are asserted as multiples of it, e.g. 3 * STEP after
     * three seconds.
     */
    private static final long STEP = 4L << 20; // a tenth of the stand-in's pack
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this count of earlier Lua messages makes
     * rets() ignore whatever previous tests sent.
     */
    private final int mark = Cocos2dxLuaJavaBridge.received(LUA).size();

    /** Hands the intents the app started to the service, as Android would. */
    private void serve() {
        // Drains every pending start intent and runs each one through a freshly built and created
        // BGService with flags 0 and start id 1.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(BGService.class, i).create().startCommand(0, 1);
        }
    }

    private void run(int seconds) {
        // Each simulated second first serves the intents queued so far and then advances the
        // looper, so intents started during a second are served at the start of the next one.
        for (int s = 0; s < seconds; s++) {
            serve();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** The rets of the event that Lua received in this test. */
    private List<Integer> rets(String event) {
        List<Integer> rets = new ArrayList<>();
        List<String> all = Cocos2dxLuaJavaBridge.received(LUA);
        try {
            // Any message since mark that is not JSON throws IllegalStateException and fails the
            // test.
            for (String json : all.subList(mark, all.size())) {
                JSONObject object = new JSONObject(json);
                if (event.equals(object.getString("event"))) {
                    rets.add(object.getInt("ret"));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return rets;
    }

    private void awaitRets(String event, Integer... rets) {
        // Waits for at least as many rets, then compares the exact list, so extra or reordered
        // events also fail.
        await(() -> rets(event).size() >= rets.length);
        assertEquals(Arrays.asList(rets), rets(event));
    }

    private SharedPreferences settings() {
        // Mode 0 is MODE_PRIVATE; this is the preference file that USE_LEBIAN and the other global
        // settings are written to.
        return app.getSharedPreferences("lebian_module_global_settings", 0);
    }

    /** Makes Wi-Fi or mobile the active network; with broadcast, tells the app as Android does. */
    private void network(int type, boolean broadcast) {
        // The network is connected and available with subtype 0; without the broadcast only the
        // active network changes, and the app hears nothing until it asks.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        if (broadcast) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private long dialogs() {
        // Each broadcast with this action counts as one unfinished-download dialog prompt.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> (app.getPackageName() + ".action.show_unfinished_dialog").equals(i.getAction())).count();
    }

    @Test
    public void proportionAnswersItsCodesThenTheServiceProgress() {
        List<Integer> got = new ArrayList<>();
        // The callback gets nothing from this first call and one -4 from the call made after
        // allowPermission.
        LebianSdk.getDownloadProportion(app, got::add); // before the game starts: privacy not accepted
        LebianSdk.allowPermission(app);
        LebianSdk.getDownloadProportion(app, got::add);
        assertEquals(Collections.singletonList(-4), got);

        launch();
        // The first three Lua queries are expected to answer -1 and then -4, followed by 10 to 100
        // over ten seconds. The callback registered before launch also keeps receiving that
        // progress.
        settings().edit().putBoolean("USE_LEBIAN", false).commit();
        LebianSdk.setGlobalSettingsBoolean(app, "USE_LEBIAN", true);
        LeBianSDK.getDownloadProportion();
        settings().edit().clear().commit();
        LeBianSDK.closeDownload();
        LeBianSDK.getDownloadProportion();
        LeBianSDK.openDownload();
        LeBianSDK.getDownloadProportion();
        LeBianSDK.downloadFullRes(true);
        run(10);
        awaitRets("onDownloadProportion", -1, -4, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100);
        awaitRets("onDownloadResult", 0);
        assertEquals(Arrays.asList(-4, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100), got);
        LeBianSDK.getDownloadProportion();
        // A query after the download has finished adds exactly a thirteenth proportion event, 100.
        await(() -> rets("onDownloadProportion").size() == 13);
        assertEquals(100, (int) rets("onDownloadProportion").get(12));
    }

    @Test
    public void downloadFullResAnswersTheServiceOrTimesOut() {
        launch();
        // Mobile is made active without a broadcast. The download that is allowed on mobile is
        // never served, so the looper's ten seconds must produce the -7 timeout.
        network(ConnectivityManager.TYPE_MOBILE, false);
        LeBianSDK.downloadFullRes(false);
        serve();
        awaitRets("onDownloadResult", 2); // waits for Wi-Fi
        LeBianSDK.downloadFullRes(true); // the service never answers
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        awaitRets("onDownloadResult", 2, -7);
    }

    @Test
    public void sizesAndFilesComeFromTheService() {
        launch();
        assertTrue(LeBianSDK.isSmallPkg());
        LeBianSDK.downloadFullRes(true);
        run(3);
        // After three seconds three steps are done; getTotalSize(true) is the whole pack of ten
        // steps and getTotalSize(false) the remaining seven.
        assertEquals(3 * STEP, LeBianSDK.getCurrentDlSize());
        assertEquals(10 * STEP, LeBianSDK.getTotalSize(true));
        assertEquals(7 * STEP, LeBianSDK.getTotalSize(false));
        LeBianSDK.setResExtracting(true);
        run(2);
        LeBianSDK.setResExtracting(false);
        LeBianSDK.closeDownload();
        run(2);
        // Neither the two seconds of extracting nor the two seconds after closeDownload may add
        // any bytes.
        assertEquals(3 * STEP, LeBianSDK.getCurrentDlSize());
        LeBianSDK.openDownload();
        // Eight more seconds cover the seven remaining steps, after which the package is no longer
        // small.
        run(8);
        assertTrue(LeBianSDK.isDownloadFinished());
        assertFalse(LeBianSDK.isSmallPkg());

        // The first call returns 0 before the service has handled its intent; once served, a
        // second call returns 1 and the file is in the cache path.
        assertEquals(0, LeBianSDK.singleFileDownload("sdkconfig"));
        serve();
        assertEquals(1, LeBianSDK.singleFileDownload("sdkconfig"));
        assertTrue(new File(LeBianSDK.getResCachePath(), "sdkconfig").isFile());
    }

    @Test
    public void backgroundDownloadFollowsTheNetworkAndTheDialog() {
        // Wi-Fi is active before launch, and the broadcast after twiceLoadBackground lets two
        // seconds yield 10 and 20.
        network(ConnectivityManager.TYPE_WIFI, false);
        launch();
        LeBianSDK.getDownloadProportion();
        LeBianSDK.twiceLoadBackground();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // Android's sticky one
        run(2);
        awaitRets("onDownloadProportion", 10, 20);

        // On mobile the download stays paused, and the dialog broadcast comes only in the sixth
        // second: none after five seconds, one after six. Declining it reports -6.
        network(ConnectivityManager.TYPE_MOBILE, true);
        run(1);
        long size = LeBianSDK.getCurrentDlSize();
        run(4);
        assertEquals(size, LeBianSDK.getCurrentDlSize()); // paused
        assertEquals(0, dialogs());
        run(1);
        assertEquals(1, dialogs());
        LebianSdk.unFinishDialogClick(false);
        run(1);
        await(() -> rets("onDownloadProportion").contains(-6));

        network(ConnectivityManager.TYPE_WIFI, true);
        run(3);
        assertTrue(LeBianSDK.getCurrentDlSize() > size); // resumed
        // A second switch to mobile prompts again after six seconds, and accepting it lets the
        // download go on over mobile.
        network(ConnectivityManager.TYPE_MOBILE, true);
        run(1);
        size = LeBianSDK.getCurrentDlSize();
        run(5);
        assertEquals(2, dialogs());
        LebianSdk.unFinishDialogClick(true);
        run(2);
        assertTrue(LeBianSDK.getCurrentDlSize() > size);

        // After the stop, the size stays frozen even when Wi-Fi returns.
        LebianSdk.twiceLoadBackgroundStop();
        run(1);
        size = LeBianSDK.getCurrentDlSize();
        network(ConnectivityManager.TYPE_WIFI, true);
        run(3);
        assertEquals(size, LeBianSDK.getCurrentDlSize());
    }

    @Test
    public void checkRestartsAGoneServiceUntilDestroyed() {
        LebianSdk.appContext = null; // as before any entry point: nothing to cancel
        LebianSdk.destroy();
        launch(); // sets the global settings that let the background download run
        LeBianSDK.twiceLoadBackground();
        // With the start intents cleared, twenty idle seconds must bring a cancel intent followed
        // by a downloadingCheck intent.
        shadowOf(app).clearStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("cancel", false));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("downloadingCheck", false));

        // Once a process named with the ":lebian.dns" suffix is listed as running, twenty more
        // seconds must start nothing.
        ActivityManager.RunningAppProcessInfo dns = new ActivityManager.RunningAppProcessInfo();
        dns.processName = app.getPackageName() + ":lebian.dns";
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(dns));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        // destroy sends a zipCancel intent and then stops the checks for at least forty seconds.
        LebianSdk.destroy();
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("zipCancel", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertNull(shadowOf(app).getNextStartedService());

        // A start after destroy runs again, and so does its stop.
        LeBianSDK.twiceLoadBackground();
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("cancel", false));
        LebianSdk.twiceLoadBackgroundStop();
    }

    @Test
    public void queryUpdateAnswersTheServiceOrTimesOut() {
        launch();
        List<Integer> got = new ArrayList<>();
        // With USE_LEBIAN false the first query is expected to answer -3, and after clearing it
        // the query with "1001" answers 2 within three seconds.
        settings().edit().putBoolean("USE_LEBIAN", false).commit();
        LebianSdk.queryUpdate(app, got::add, null);
        settings().edit().clear().commit();
        LebianSdk.queryUpdate(app, got::add, "1001");
        run(3);
        assertEquals(Arrays.asList(-3, 2), got); // an update, downloading
        LebianSdk.cancelHotUpdateDownload(app);
        run(1);
        // After the cancel, the size must stay fixed for twenty seconds.
        long size = LeBianSDK.getCurrentDlSize();
        run(20);
        assertEquals(size, LeBianSDK.getCurrentDlSize());
        assertEquals(Arrays.asList(-3, 2), got); // the answer ended the timeout

        List<Integer> late = new ArrayList<>();
        // No run() follows, so the service never answers and twenty looper seconds must end this
        // query with -4.
        LebianSdk.queryUpdate(app, late::add, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(Collections.singletonList(-4), late);
    }

    @Test
    public void withoutTheServiceEachCallSaysSo() {
        launch();
        // With the service component removed, the expected answers are -3 for proportion, -5 for
        // download and -2 for update.
        shadowOf(app.getPackageManager()).removeService(new ComponentName(app, "com.galtenor.assetsonly.main.BGService"));
        LeBianSDK.getDownloadProportion();
        LeBianSDK.downloadFullRes(true);
        List<Integer> got = new ArrayList<>();
        LebianSdk.queryUpdate(app, got::add, null);
        awaitRets("onDownloadProportion", -3);
        awaitRets("onDownloadResult", -5);
        assertEquals(Collections.singletonList(-2), got);
    }
}

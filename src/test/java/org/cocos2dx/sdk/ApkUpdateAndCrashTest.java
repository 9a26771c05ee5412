/*
 * Checks NativeAgent's APK download and its crash-report calls against a loopback HTTP server,
 * shadowed external storage and the fields the crash agent records. serve() starts a fresh server
 * on a free port for each call. storage() sets the storage state and free blocks before a
 * download. assertToast() starts a download and waits for the player's toast with the progress
 * dialog closed.
 */
package org.cocos2dx.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;
import com.tencent.bugly.agent.GameAgent;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.cocos2dx.lua.AppTest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The APK update download and the crash-report calls, as the game makes them. */
public class ApkUpdateAndCrashTest extends AppTest {
    /**
     * 3 × 1700 = 5100 bytes, the body served and the exact content the saved file must hold.
     */
    private static final byte[] APK = "apk".repeat(1700).getBytes();

    /** Serves APK on loopback; returns its URL. */
    private static String serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            // The exact body length is sent in the response header.
            exchange.sendResponseHeaders(200, APK.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(APK);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
    }

    private static void storage(int freeBlocks) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1000 total blocks with freeBlocks free and available; storage(1) leaves too little room
        // for the APK.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, freeBlocks, freeBlocks);
    }

    private static void assertToast(String url, String text) {
        NativeAgent.downloadApk(url);
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void downloadSavesTheApkAndStartsItsInstall() throws Exception {
        launch();
        storage(1000);
        NativeAgent.downloadApk(serve());
        // The progress dialog appears during the download and closes once it ends.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在更新", shadowOf(dialog).getTitle());
        ProgressBar bar = (ProgressBar) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
        await(() -> !dialog.isShowing());

        // In the app's own folder: the installer may read it, no other app may replace it.
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "com.zenvolor.hgame.cn.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // Polled because the permissions may be set after the dialog closes; rw-r--r-- lets the
        // owner alone write.
        await(() -> {
            try {
                return "rw-r--r--".equals(PosixFilePermissions.toString(Files.getPosixFilePermissions(apk.toPath())));
            } catch (IOException e) {
                return false;
            }
        });
        // Read after the download, the bar stands at 100.
        assertEquals(100, bar.getProgress());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The install is a VIEW intent of the saved file with the package-archive type.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void downloadErrorsTellThePlayer() throws Exception {
        launch();
        storage(1000);
        // Nothing listens on loopback port 1, so the download fails with the network toast.
        assertToast("http://127.0.0.1:1/game.apk", "下载失败,请检查网络");
        storage(1);
        assertToast(serve(), "sd卡存储空间不足");
        // With storage removed, the download stops with its own toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertToast(serve(), "sd卡不存在");
    }

    @Test
    public void crashCallsReachTheCrashAgent() {
        launch();
        // Launch has already given the agent its app id.
        assertEquals("YOUR_BUGLY_APP_ID", GameAgent.appId);
        NativeAgent.crashSetTag("12");
        NativeAgent.crashLog(4, "tag", "text");
        NativeAgent.crashReportException("Err", "why");
        assertEquals(12, GameAgent.sceneTag);
        // Log level 4 is recorded as LogDebug, followed by the tag and the text.
        assertTrue(GameAgent.logs.contains("<LogDebug><tag>text"));
        // The exception is recorded as 6, an empty field, the name and the reason, joined by bars.
        assertTrue(GameAgent.exceptions.contains("6||Err|why"));
        // The tag is parsed as an int, so "x" throws NumberFormatException.
        assertThrows(NumberFormatException.class, () -> NativeAgent.crashSetTag("x"));
    }
}

// Stands in for the LeBian download service: it serves a resource pack of RES_SIZE bytes, one
// tenth a second on the main looper, records sizes where BwbxUtilHelper reads them and answers
// LebianSdk's intents with the broadcasts LebianSdk's receivers listen for.
package com.galtenor.assetsonly.main;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.galtenor.assetsonly.base.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Results: downloadResInfo "result" 0 started, 1 pack already complete, 2 waiting for Wi-Fi (no
 * noPrompt), 3 downloads closed; updateInfo "result" 1 no update, 2 update found and downloading,
 * 3 update downloaded. Single files are copied from the app's assets into the resource cache.
 */
public class BGService extends Service {
    private static final String ACTION = "com.galtenor.open.action.";
    private static final long RES_SIZE = 40L << 20;
    private static final long STEP = RES_SIZE / 10;
    // State is static: one download per process, whichever service instance got the intent.
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable tick = BGService::tick;
    private static Context app;
    private static int dlsType;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        app = getApplicationContext();
        String action = intent.getAction();
        if ((ACTION + "bwbxdla").equals(action)) {
            download(intent);
        } else if ((ACTION + "gameverchk").equals(action)) {
            if (intent.getBooleanExtra("canceldownloading", false)) {
                handler.removeCallbacks(tick);
            } else if (intent.getBooleanExtra("queryUpdate", false)) {
                boolean found = !prefs("lebian_module_dloadinfo").getBoolean("success", false);
                send("updateInfo", "result", found ? 2 : 1);
                if (found) {
                    start(0);
                }
            }
        } else if ((ACTION + "gamecontrol").equals(action)) {
            control(intent.getIntExtra("type", 0));
        }
        return START_NOT_STICKY;
    }

    private void download(Intent intent) {
        int type = intent.getIntExtra("dlsType", 0);
        if (intent.getBooleanExtra("cancel", false) || intent.getBooleanExtra("zipCancel", false)) {
            handler.removeCallbacks(tick);
        } else if (intent.hasExtra("singleFile")) {
            fetch(intent.getStringExtra("singleFile"));
        } else if (intent.hasExtra("downloadAllControl")) {
            // Closing pauses; opening resumes a pack that was begun.
            if (intent.getBooleanExtra("downloadAllControl", true)) {
                handler.removeCallbacks(tick);
            } else if (prefs("lebian_module_dloadinfo").getLong("total", 0) > 0) {
                start(dlsType);
            }
        } else if (intent.getBooleanExtra("showRemaining", false)) {
            SharedPreferences info = prefs("lebian_module_dloadinfo");
            Intent show = new Intent(getPackageName() + ".action.show_unfinished_dialog");
            show.putExtra("dltype", 0);
            show.putExtra("remainSize", info.getLong("total", RES_SIZE) - info.getLong("downloaded", 0));
            sendBroadcast(show);
        } else if (type == 1 && !intent.getBooleanExtra("noPrompt", false) && !NetworkUtil.isWifi(this)) {
            send("downloadResInfo", "result", 2);
        } else {
            int result = start(type);
            if (type == 1) {
                send("downloadResInfo", "result", result);
            }
        }
    }

    /** Starts or resumes the pack: 0 started, 1 already complete, 3 closed by the game. */
    private static int start(int type) {
        SharedPreferences info = prefs("lebian_module_dloadinfo");
        SharedPreferences game = prefs("lebian_module_gameinfo");
        if (game.getBoolean("closed", false)) {
            return 3;
        }
        if (info.getBoolean("success", false)) {
            return 1;
        }
        if (info.getLong("total", 0) == 0) {
            info.edit().putLong("total", RES_SIZE).commit();
        }
        dlsType = type;
        if (game.getBoolean("showNow", false)) {
            progress((int) (info.getLong("downloaded", 0) * 100 / RES_SIZE));
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
        return 0;
    }

    /** One second of download; none while the game extracts. */
    private static void tick() {
        SharedPreferences info = prefs("lebian_module_dloadinfo");
        long total = info.getLong("total", RES_SIZE);
        long done = info.getLong("downloaded", 0);
        if (!prefs("lebian_module_gameinfo").getBoolean("extracting", false)) {
            // Only the recorded count grows and no bytes are fetched or written, unlike LeBian's
            // service, which downloads the pack over the network.
            done = Math.min(total, done + STEP);
            info.edit().putLong("downloaded", done).commit();
            progress((int) (done * 100 / total));
        }
        if (done < total) {
            handler.postDelayed(tick, 1000);
        } else {
            info.edit().putBoolean("success", true).putBoolean("twload", dlsType == 2).commit();
            send("updateInfo", "result", 3);
        }
    }

    private static void progress(int percent) {
        send("downloadProportionInfo", "proportion", percent);
        send("downloadcomponent.progress", "progress", percent);
    }

    private void fetch(String name) {
        File out = new File(getFilesDir(), "lbres/" + name);
        out.getParentFile().mkdirs();
        try (InputStream in = getAssets().open(name); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            long size = 0;
            for (int n; (n = in.read(buf)) > 0; size += n) {
                os.write(buf, 0, n);
            }
            SharedPreferences info = prefs("lebian_module_dloadinfo");
            info.edit().putLong("lbresSize", info.getLong("lbresSize", 0) + size).commit();
        } catch (IOException e) {
            Log.w("BGService", "singleFile " + name + ": " + e);
        }
    }

    /**
     * 1 restarts the game, 2 quits it. The game's other processes end first; the next start runs
     * with the pack ("updated") when it is complete.
     */
    private void control(int type) {
        prefs("lebian_module_gameinfo").edit().putBoolean("updated", prefs("lebian_module_dloadinfo").getBoolean("success", false)).commit();
        List<ActivityManager.RunningAppProcessInfo> list = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid != Process.myPid() && info.processName.startsWith(getPackageName())) {
                    Process.killProcess(info.pid);
                }
            }
        }
        if (type == 1) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launch);
        } else {
            Process.killProcess(Process.myPid());
        }
    }

    private static void send(String action, String key, int value) {
        app.sendBroadcast(new Intent(ACTION + action).putExtra(key, value));
    }

    private static SharedPreferences prefs(String file) {
        return app.getSharedPreferences(file, Context.MODE_MULTI_PROCESS);
    }
}

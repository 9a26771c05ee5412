/*
 * Holds the game activity in a lazily created singleton and exposes static wrappers over the
 * LebianSdk resource-download library. Each wrapper logs, then forwards to the matching LebianSdk
 * call with the stored activity as its first argument, so initWithActivity must run before any of
 * them. The two asynchronous calls do not return their results; they pass them to
 * NativeAgent.AgentCallback under an event name, with the integer result and an empty string.
 */
package org.cocos2dx.sdk;

import android.util.Log;

import com.galtenor.assetsonly.IDownloadFullResCallback;
import com.galtenor.assetsonly.IDownloadProportionCallback;
import com.galtenor.assetsonly.LebianSdk;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LeBianSDK {
    private static LeBianSDK instance;

    /**
     * This is the activity every static wrapper passes to LebianSdk. It is set only through
     * setActivity.
     */
    private Cocos2dxActivity _activity = null;

    private LeBianSDK() {
    }

    private static final String TAG = "lebian";

    public static LeBianSDK getInstance() {
        if (instance==null) {
            instance = new LeBianSDK();
        }
        return instance;
    }

    /**
     * This is the entry point that must be called before the other static methods, or they pass a
     * null activity.
     */
    public static void initWithActivity(Cocos2dxActivity act) {
        Log.v("LeBianSDK", "initWithActivity");
        LeBianSDK.getInstance().setActivity(act);
    }

    public void setActivity(Cocos2dxActivity act) {
        this._activity = act;
        Log.v("LeBianSDK", "twiceLoadBackground");
    }

    public Cocos2dxActivity getActivity() {
        return _activity;
    }

    public static void setResExtracting(boolean value) {
        Log.v(TAG, "setResExtracting ");
        LebianSdk.setResExtracting(LeBianSDK.getInstance().getActivity(), value);
    }

    public static void twiceLoadBackground() {
        Log.v(TAG, "twiceLoadBackground");
        LebianSdk.twiceLoadBackground(LeBianSDK.getInstance().getActivity());
    }

    public static String getResCachePath() {
        Log.v(TAG, "getResCachePath");
        return LebianSdk.getResCachePath(LeBianSDK.getInstance().getActivity());
    }

    public static boolean isDownloadFinished() {
        Log.v(TAG, "isDownloadFinished");
        return LebianSdk.isDownloadFinished(LeBianSDK.getInstance().getActivity());
    }

    public static int getTotalSize(boolean isAll) {
        Log.v(TAG, "getTotalSize");
        // The cast hands the library's size value back to the caller as an int.
        return (int)LebianSdk.getTotalSize(LeBianSDK.getInstance().getActivity(), isAll);
    }

    public static int getCurrentDlSize() {
        Log.v(TAG, "getCurrentDlSize");
        return (int)LebianSdk.getCurrentDlSize(LeBianSDK.getInstance().getActivity());
    }

    public static void openDownload() {
        Log.v(TAG, "openDownload");
        LebianSdk.openDownload(LeBianSDK.getInstance().getActivity());
    }

    public static void closeDownload() {
        Log.v(TAG, "closeDownload");
        LebianSdk.closeDownload(LeBianSDK.getInstance().getActivity());
    }

    public static boolean isSmallPkg() {
        Log.v(TAG, "isSmallPkg");
        return LebianSdk.isSmallPkg(LeBianSDK.getInstance().getActivity());
    }

    public static int singleFileDownload(String name) {
        Log.v(TAG, "singleFileDownload");
        // The library's int result is returned unchanged.
        return LebianSdk.singleFileDownload(LeBianSDK.getInstance().getActivity(), name);
    }

    /**
     * Returns immediately. Progress arrives later through the callback, each value reported to
     * NativeAgent as "onDownloadProportion".
     */
    public static void getDownloadProportion() {
        IDownloadProportionCallback callback = new IDownloadProportionCallback() {
            @Override
            public void onDownloadProportion(int result) {
                Log.v(TAG, "progress=" + result);
                // The progress value goes in the integer slot, and the string argument is left
                // empty.
                NativeAgent.getInstance().AgentCallback("onDownloadProportion", result, "");
            }
        };

        LebianSdk.getDownloadProportion(LeBianSDK.getInstance().getActivity(), callback);
    }

    /**
     * isFullDl is passed through to the library. The outcome arrives asynchronously and is
     * forwarded as "onDownloadResult".
     */
    public static void downloadFullRes(boolean isFullDl) {
        IDownloadFullResCallback callback = new IDownloadFullResCallback() {
            @Override
            public void onDownloadResult(int result) {
                Log.v(TAG, "onDownloadResult=" + result);
                NativeAgent.getInstance().AgentCallback("onDownloadResult", result, "");
            }
        };

        Log.v(TAG, "downloadFullRes");
        LebianSdk.downloadFullRes(LeBianSDK.getInstance().getActivity(), isFullDl, callback);
    }
}

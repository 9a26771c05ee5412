/*
 * The launcher activity for the Cocos2dx game. Once its own creation is done, it hands itself to
 * the SDK config, the native, account and download bridges and crash reporting, then sets the
 * download library's privacy flag and two global settings. After the window is attached, it tells
 * NativeAgent whether the display has a cutout.
 */
package org.cocos2dx.lua;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowInsets;

import com.galtenor.assetsonly.LebianSdk;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.sdk.BuglyCrashReport;
import org.cocos2dx.sdk.HGameSdkConfig;
import org.cocos2dx.sdk.LeBianSDK;
import org.cocos2dx.sdk.NativeAgent;
import org.cocos2dx.sdk.TianYouSDK;

/**
 * The launcher activity: hands itself to the shell's bridges before the game's Lua side starts.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every bridge gets this activity after super.onCreate has run.
        HGameSdkConfig.getInstance().init(this);
        NativeAgent.initWithActivity(this);
        TianYouSDK.initWithActivity(this);
        LeBianSDK.initWithActivity(this);
        BuglyCrashReport.init();
        LebianSdk.setPrivacyChecked(getApplication());
        LebianSdk.setGlobalSettingsBoolean(this, "TWLOAD_API_CONTROL", true);
        LebianSdk.setGlobalSettingsBoolean(this, "CHOOSE_BY_USER_BWBX_LATER", true);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // getDisplayCutout exists only from API 28; on older devices setHasBang is never called.
        // Root insets are read here because they are available only once the view is attached, and
        // null insets count as no cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
            NativeAgent.setHasBang(insets != null && insets.getDisplayCutout() != null);
        }
    }
}

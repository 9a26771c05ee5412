package org.cocos2dx.lua;

import android.os.Bundle;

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
        HGameSdkConfig.getInstance().init(this);
        NativeAgent.initWithActivity(this);
        TianYouSDK.initWithActivity(this);
        LeBianSDK.initWithActivity(this);
        BuglyCrashReport.init();
        LebianSdk.setPrivacyChecked(getApplication());
    }
}

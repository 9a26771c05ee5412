/*
 * Installs MultiDex through reflection before anything else runs, then hands application startup
 * to TianYouSDK.
 */
package org.cocos2dx.lua;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

import org.cocos2dx.sdk.TianYouSDK;

public class AppApplication extends Application {
    private static final String TAG = "eskyfunsdk";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        try {
            // Looking the class up by name avoids a compile-time dependency; if it is absent, the
            // exception is caught and logged, and startup carries on.
            Class<?> multiDex = Class.forName("android.support.multidex.MultiDex");
            Method method = multiDex.getMethod("install", Context.class);
            method.setAccessible(true);
            method.invoke(null,this);
        }catch (Exception e){
            Log.e(TAG,"attachBaseContext failed");
        }

        Log.v(TAG,"attachBaseContext");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.v(TAG,"AppApplication:onCreate ");

        TianYouSDK.getInstance().applicationOnCreate(this);
    }
}

/*
 * Stand-in for the cocos2d-x engine's activity. The real engine renders with OpenGL and runs Lua on
 * its GL thread; here the GL thread is one worker thread and the GL view is a plain view.
 */
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private static final ExecutorService glThread = Executors.newSingleThreadExecutor();
    private Cocos2dxGLSurfaceView glSurfaceView;

    public void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        if (glSurfaceView == null) {
            glSurfaceView = new Cocos2dxGLSurfaceView(this);
        }
        return glSurfaceView;
    }
}

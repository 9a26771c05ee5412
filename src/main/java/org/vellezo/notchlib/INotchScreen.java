/*
 * Declares a notch-screen helper: a synchronous notch check, an asynchronous lookup that delivers
 * notch rectangles through a callback, and a call that lets an activity draw into the notch area.
 */
package org.vellezo.notchlib;

import android.app.Activity;
import android.graphics.Rect;

import java.util.List;

public interface INotchScreen {
    class NotchScreenInfo {
        public boolean hasNotch;
        public List<Rect> notchRects;
    }

    interface HasNotchCallback {
        void onResult(boolean hasNotch);
    }

    interface NotchSizeCallback {
        void onResult(List<Rect> notchRects);
    }

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }

    // 同步判断是否有刘海屏
    boolean hasNotch(Activity target);

    // 异步获取刘海屏信息
    void getNotchRect(Activity target, NotchSizeCallback callback);

    // 设置使用刘海屏区域
    void setDisplayInNotch(Activity activity);
}

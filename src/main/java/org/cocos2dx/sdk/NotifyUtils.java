/*
 * Handles local notifications and related permissions on top of a singleton that holds the game
 * activity. initNotificationChannel registers the app's single notification channel.
 * isNotificationEnabled and openNotificationSetting check whether notifications are allowed, and
 * the two settings helpers open the system screen that fits the device's API level.
 * canDrawOverlays tests the overlay permission. resumeAlarm re-arms reminders stored in the
 * "syj_hgame_push" preferences, each as a broadcast to AlarmReceiver with action TIMER_ACTION. The
 * static methods that take no Context read the stored activity, so setActivity must be called
 * first.
 */
package org.cocos2dx.sdk;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NotifyUtils {
    private static NotifyUtils instance;
    /**
     * The channel is registered under this ID, and it is the ID to pass to
     * goToNotificationSettings to open this channel's page.
     */
    private static String ANDROID_CHANNEL_ID = "100011";
    /**
     * This is the channel name the user sees in system settings.
     */
    private static String _channel_name = "Game Push";
    /**
     * This is the name of the AppOpsManager field that isNotificationEnabled reads by reflection
     * on old API levels.
     */
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private static final String CHECKOPNOTHROW = "CHECKOPNOTHROW";

    private Cocos2dxActivity _activity = null;

    public static NotifyUtils getInstance() {
        if (instance==null) {
            instance = new NotifyUtils();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void setActivity(Cocos2dxActivity act) {
        // The stored activity serves as the Context for the static helpers that take no Context
        // argument.
        this._activity = act;
    }

    public Cocos2dxActivity getActivity() {
        return _activity;
    }

    /**
     * Returns 1 only when an activity is set and the device is API 26 or newer, where the channel
     * is created. Otherwise it returns 0, because older versions have no channels.
     */
    public int initNotificationChannel(){
        Cocos2dxActivity activity = this._activity;
        if(activity == null){
            return 0;
        }

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // This name is only logged; the channel itself is registered under ANDROID_CHANNEL_ID
        // without the package prefix.
        String channelName = this._activity.getPackageName() + ANDROID_CHANNEL_ID;
        Log.i("cocos2d-x", "_activity.getPackageName() "+channelName);
        //8.0及以上通过channelId创建通知栏，需要在发送通知栏之前将channel创建好
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //                第一步：创建通知渠道
            NotificationChannel notificationChannel = new NotificationChannel(ANDROID_CHANNEL_ID, _channel_name, NotificationManager.IMPORTANCE_HIGH);
            //设定相应的通知渠道属性
            notificationChannel.enableLights(true);

            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true); //设置震动
            // The pattern alternates wait and vibrate times in milliseconds: wait 100, vibrate
            // 200, wait 300, vibrate 400, and so on.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // The full notification content is shown on the lock screen.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            return 1;
        }
        return  0;
    }

    /**
     * On API 26+, a non-null channelId opens that channel's page.
     * Null opens the app-level page. The extras differ by API level: 21–25 use the "app_package"
     * and "app_uid" keys, while 26+ use EXTRA_APP_PACKAGE.
     */
    public static void goToNotificationSettings(String channelId){
        // Links to this app's notification settings.
        Context context = getInstance().getActivity();
        // The settings target is chosen by API level, and each branch below covers the levels its
        // predecessors did not.
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Only the API 28+ branch adds FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if(channelId!= null){
                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
                Log.i("cocos2d-x", "goToNotificationSettings 1111111111111 ");
            }else{
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                Log.i("cocos2d-x", "goToNotificationSettings 2222222222222 ");
            }
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26–27 the intent is the same as the 28+ branch, just without the new-task
            // flag.
            if(channelId!= null) {
                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
                Log.i("cocos2d-x", "goToNotificationSettings 3333333333333 ");
            }else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                Log.i("cocos2d-x", "goToNotificationSettings 4444444444444 ");
            }
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // On API 25 the settings screen reads the package and uid from the plain "app_package"
            // and "app_uid" extras.
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            Log.i("cocos2d-x", "goToNotificationSettings 55555555555 ");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21–24 the extras are the same as on API 25, because the branch above has
            // already taken 25.
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            Log.i("cocos2d-x", "goToNotificationSettings 666666666666 ");
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // Exactly API 19 gets the general app details page, addressed by a "package:" URI with
            // the package name.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            Log.i("cocos2d-x", "goToNotificationSettings 7777777777777 ");
        }
        // The intent is started from the stored activity, so setActivity must have run.
        context.startActivity(intent);
        Log.i("cocos2d-x", "goToNotificationSettings xxxxxxxxxxx ");
    }

    /**
     * Returns 1 when notifications are already enabled. Otherwise it returns 0, opening the
     * settings screen only when showDialog is 1. With notifications off and showDialog 0, the
     * result is 0 and nothing opens.
     */
    public static int openNotificationSetting(int showDialog){
        boolean isNotify = isNotificationEnabled();
        if (isNotify) {
            Log.i("cocos2d-x", "openNotificationSetting 1111111111111111 ");
            return 1;
        }
        if(showDialog == 1){
            Log.i("cocos2d-x", "openNotificationSetting 22222222222222 ");
            gotoSet(getInstance().getActivity());
        }

        return 0;
    }

    public static boolean isNotificationEnabled(){
        Context context = getInstance().getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19+ the support library answers directly for this app.
            boolean isEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            Log.i("cocos2d-x", "isNotificationEnabled 1111111111111111 ");
            return isEnabled;
        } else {
            // if version < Build.VERSION_CODES.KITKAT
            Log.i("cocos2d-x", "isNotificationEnabled 00000000000000 ");
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE,
                        Integer.TYPE, String.class);
                // On older levels the op code comes from a field read by reflection, and
                // checkOpNoThrow asks whether this uid and package may post.
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

                // The field is static, so the argument to get is ignored. Its int value is the op
                // code passed on to checkOpNoThrow.
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) ==  AppOpsManager.MODE_ALLOWED);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any reflection failure is reported as notifications disabled.
            return false;
        }
    }

    private static void gotoSet(Context context) {
        Intent intent = new Intent();
        // API 26+ passes the package in the standard package extra, and API 21–25 use the
        // "app_package"/"app_uid" pair. Older levels open the app details page by package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0引导
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE",
                    context.getPackageName());
            Log.i("cocos2d-x", "gotoSet 11111111111111 ");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // android 5.0-7.0
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            Log.i("cocos2d-x", "gotoSet 222222222222222 ");
        } else {
            // 其他
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            Log.i("cocos2d-x", "gotoSet 3333333333333 ");
        }
        // setFlags replaces any earlier flags, and the new-task flag lets a non-Activity context
        // start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean canDrawOverlays(Context context) {
        // Below API 23 the permission is granted at install time, so the answer is true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return Settings.canDrawOverlays(context);
        } else {
            if (Settings.canDrawOverlays(context)) {
                return true;
            } else {
                // double-check by adding and removing an empty overlay view
                try {
                    WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    if (mgr == null) return false;
                    View viewToAdd = new View(context);
                    WindowManager.LayoutParams lp;
                    // API 26 needs TYPE_APPLICATION_OVERLAY for app overlays, while 23–25 use
                    // TYPE_PHONE.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        lp = new WindowManager.LayoutParams(0
                                , 0
                                , WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                , PixelFormat.TRANSPARENT);
                    } else {
                        lp = new WindowManager.LayoutParams(0
                                , 0
                                , WindowManager.LayoutParams.TYPE_PHONE
                                , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                , PixelFormat.TRANSPARENT);
                    }
                    viewToAdd.setLayoutParams(lp);
                    mgr.addView(viewToAdd, lp);
                    // The probe view is removed at once, so the check leaves nothing on screen.
                    mgr.removeView(viewToAdd);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        }
    }

    /**
     * 恢复通知栏
     */
    public static void resumeAlarm(Context context) {
        Log.i("cocos2d-x", "resumeAlarm 0000000000000000 ");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences sp = context.getSharedPreferences("syj_hgame_push",
                Context.MODE_PRIVATE);
        // count is the last slot index, read from the same preferences file as the per-slot
        // entries.
        int count = sp.getInt("count", 0);

        // The bound is inclusive, so count + 1 slots are read; a count of 2 reads slots 0, 1 and
        // 2.
        for (int i = 0; i <= count; i++) {
            int id = sp.getInt("id_" + i, 0);
            int seconds = sp.getInt("seconds_" + i, 0);
            String title = sp.getString("title_" + i, "");
            String msg = sp.getString("msg_" + i, "");
            // An id of 0 means the slot is empty, since missing keys default to 0. Such slots are
            // skipped.
            if(id == 0) {
                Log.v("cocos2d-x", "resetPush id == 0 |||||| " + i);
                continue;
            }

            Intent intent = null;
            // Both forms name AlarmReceiver explicitly: by class name string on API 26+, and by
            // class literal below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent();
                intent.setAction("TIMER_ACTION");
                intent.setComponent(new ComponentName(context.getPackageName(), "org.cocos2dx.sdk.AlarmReceiver"));
            } else {
                intent = new Intent(context, AlarmReceiver.class);
                intent.setAction("TIMER_ACTION");
            }
            intent.putExtra("title", title);
            intent.putExtra("msg", msg);
            intent.putExtra("id", id);
            // Delivery is also restricted to this app's package.
            intent.setPackage(context.getPackageName());
            // The request code is the reminder id, so each id gets its own PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes the title and message of an existing one with that id.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Each alarm fires the stored number of seconds after this call, not at any earlier
            // planned time. seconds * 1000L multiplies as long, so 3,000,000 seconds gives
            // 3,000,000,000 ms without int overflow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23+ the alarm is exact and still fires while the device is idle.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        Calendar.getInstance().getTimeInMillis() + seconds * 1000L, pendingIntent);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On API 21–22 an alarm clock is used, with the same broadcast PendingIntent
                    // as both the trigger and the show intent.
                    am.setAlarmClock(new AlarmManager.AlarmClockInfo(Calendar.getInstance().getTimeInMillis() + seconds * 1000L,
                            pendingIntent), pendingIntent);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // On API 19–20 the alarm is exact, and below 19 it is a plain wake-up
                        // alarm.
                        am.setExact(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + seconds * 1000L, pendingIntent);
                    } else {
                        am.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + seconds * 1000L, pendingIntent);
                    }
                }
            }
        }
    }
}

/*
 * Drives local notifications the way the game calls them. NativeAgent stores each reminder in the
 * syj_hgame_push preferences and schedules an AlarmManager alarm whose PendingIntent request code
 * is the reminder's id. The tests fire these alarms through the shadow and check the posted
 * notification and what was scheduled again. After cancelAllLocalNotifications, ids restart at 2,
 * so tests begin with it to know their ids. assertShown checks each notification's title, text,
 * channel 100011, app icon and AppActivity content intent. The last test covers the channel, the
 * permission checks and the settings intents.
 */
package org.cocos2dx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.zenvolor.hgame.cn.R;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.AppTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/** Local notifications as the game calls them: register, fire, cancel, reschedule and settings. */
public class NotificationTest extends AppTest {
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static AlarmManager am() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf(am());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Each reminder is kept under keys ending in its id (id_N, seconds_N, title_N, msg_N,
     * starTime_N), plus "count" for the last id given out.
     */
    private static SharedPreferences push() {
        return app().getSharedPreferences("syj_hgame_push", Context.MODE_PRIVATE);
    }

    /** The scheduled alarm with this request code, or null. */
    private static ScheduledAlarm alarm(int requestCode) {
        // Matches on the request code of the alarm's PendingIntent, which equals the notification
        // id; returns the first match.
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Robolectric removes each started intent as it returns it, so each call gives the next one,
     * or null when none is left.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void fire(ScheduledAlarm alarm) {
        alarms().fireAlarm(alarm);
        // The alarm's intent is delivered through the main looper; idling runs the handler before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertShown(int id, String title, String text) {
        Notification n = shadowOf(notifications()).getNotification(id);
        assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("100011", n.getChannelId());
        assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
        assertEquals(AppActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private static void assertAppSettings(Intent settings) {
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app().getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void registeredAlarmFiresAndTheRestAreSetAgain() {
        launch();
        NativeAgent.cancelAllLocalNotifications();
        // Taken before registering, so both the trigger time and the stored start time can be
        // compared against it.
        long now = System.currentTimeMillis();
        NativeAgent.registerLocalNotification(60, "T2", "M2");
        NativeAgent.registerLocalNotification(120, "T3", "M3");
        // After a cancel, two registrations get ids 2 and 3, and count holds the last one, 3.
        assertEquals(3, push().getInt("count", 0));
        assertEquals(3, push().getInt("id_3", 0));
        assertEquals(120, push().getInt("seconds_3", 0));
        assertEquals("T3", push().getString("title_3", null));
        assertEquals("M3", push().getString("msg_3", null));
        assertTrue(push().getLong("starTime_3", 0) >= now);
        ScheduledAlarm first = alarm(2);
        assertEquals(AlarmManager.RTC_WAKEUP, first.type);
        // An exact RTC wakeup alarm allowed while idle, due about now + 60000 ms; the 5 s
        // tolerance covers the time the test takes to run.
        assertTrue(first.allowWhileIdle && Math.abs(first.triggerAtTime - now - 60000) < 5000);

        fire(first);
        assertShown(2, "T2", "M2");
        // A fired entry is kept with its id set to 0 instead of being removed.
        assertEquals(0, push().getInt("id_2", -1));
        // resumeAlarm set the other entry (id 3) again in place of its alarm; it shows under its own id.
        assertEquals(1, alarms().getScheduledAlarms().size());
        fire(alarm(3));
        assertShown(3, "T3", "M3");
        assertEquals(0, push().getInt("id_3", -1));

        // An alarm intent with an empty message, delivered straight to the receiver, posts nothing
        // for id 9.
        Intent empty = new Intent("TIMER_ACTION").putExtra("title", "T").putExtra("msg", "").putExtra("id", 9);
        new AlarmReceiver().onReceive(app(), empty);
        assertNull(shadowOf(notifications()).getNotification(9));
    }

    @Test
    public void alarmServicePostsTheNotification() {
        launch();
        Intent intent = new Intent(app(), AlarmService.class).setAction("TIMER_ACTION")
                .putExtra("title", "ST").putExtra("msg", "SM").putExtra("id", 5);
        // Starting the service with the same extras posts the notification directly, without any
        // alarm.
        AlarmService service = Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1).get();
        assertShown(5, "ST", "SM");
        // The sticky service, restarted after its process was killed, gets a null intent.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
    }

    @Test
    public void cancelledRemindersPostNothingWhenTheirTimeComes() {
        launch();
        NativeAgent.cancelAllLocalNotifications();
        NativeAgent.registerLocalNotification(60, "A", "a");
        NativeAgent.registerLocalNotification(60, "B", "b");
        NativeAgent.registerLocalNotification(120, "C", "c");
        // Cancelling id 2 removes only A's alarm; B (id 3) and C (id 4) stay.
        NativeAgent.cancelAlarmTimer("TIMER_ACTION", 2);
        assertNull(alarm(2));
        fire(alarm(3));
        assertShown(3, "B", "b");
        assertNull(alarm(2)); // resumeAlarm set C again, not A
        assertNotNull(alarm(4));
        // Cancelling all clears posted notifications, the stored preferences and every alarm, so
        // the next registration gets id 2 again.
        NativeAgent.cancelAllLocalNotifications();
        assertEquals(0, shadowOf(notifications()).size());
        assertTrue(push().getAll().isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        NativeAgent.registerLocalNotification(60, "D", "d");
        assertEquals(2, push().getInt("count", 0));
    }

    @Test
    public void bootSetsTheStoredAlarmsAgain() {
        launch();
        NativeAgent.cancelAllLocalNotifications();
        NativeAgent.registerLocalNotification(60, "T2", "M2");
        NativeAgent.registerLocalNotification(120, "T3", "M3");
        fire(alarm(2));
        NativeAgent.registerLocalNotification(180, "T4", "M4");
        // Drops every alarm, as a reboot does, while the stored preferences remain.
        am().cancelAll();
        // Sent explicitly to BootReceiver so only that receiver handles it.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app(), BootReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the stored alarms that have not fired are set again, the newest (id 4) too.
        assertEquals(2, alarms().getScheduledAlarms().size());
        assertNotNull(alarm(3));
        fire(alarm(4));
        assertShown(4, "T4", "M4");
        assertEquals(0, push().getInt("id_4", -1));
    }

    @Test
    public void settingsAndPermissionChecks() {
        launch();
        // Returns 1 and creates channel 100011 as a side effect.
        assertEquals(1, NotifyUtils.getInstance().initNotificationChannel());
        assertNotNull(notifications().getNotificationChannel("100011"));
        // While notifications are enabled, both calls return 1, and opening settings starts no
        // activity.
        assertEquals(1, NativeAgent.checkPushPermission(1));
        assertEquals(1, NativeAgent.openNotificationSetting(1));
        assertNull(started());

        // Once notifications are disabled, openNotificationSetting returns 0 and opens the app's
        // notification settings instead.
        shadowOf(notifications()).setNotificationsEnabled(false);
        assertFalse(NotifyUtils.isNotificationEnabled());
        assertEquals(0, NativeAgent.openNotificationSetting(1));
        assertAppSettings(started());
        NotifyUtils.goToNotificationSettings(null);
        assertAppSettings(started());
        // With a channel id, the channel settings page opens instead of the app page.
        NotifyUtils.goToNotificationSettings("100011");
        Intent channel = started();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        assertEquals("100011", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        // Android 7.1's settings page reads the package from "app_package".
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            NotifyUtils.goToNotificationSettings(null);
        } finally {
            // Restored in finally so a failure inside the call cannot leave SDK 25 set for later
            // tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals(app().getPackageName(), started().getStringExtra("app_package"));

        // canDrawOverlays follows the shadowed setting both ways.
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(NotifyUtils.canDrawOverlays(app()));
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(NotifyUtils.canDrawOverlays(app()));
    }
}

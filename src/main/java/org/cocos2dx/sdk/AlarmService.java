/*
 * Does the same job as AlarmReceiver for a "TIMER_ACTION" start intent: it reads title, msg and id
 * extras and posts a high-priority notification that opens AppActivity, on the "Game Push" channel
 * from Android O on. Unlike the receiver it keeps no preference state and leaves the saved push
 * entries untouched. It refuses binding, so it is used only by being started. It also holds a
 * helper that opens the system screen for granting this package the draw-over-other-apps
 * permission.
 */
package org.cocos2dx.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import org.cocos2dx.lua.AppActivity;
import org.vellezo.notchlib.utils.RomUtils;

public class AlarmService extends Service {
  private static final String TAG = "cocos2dx";
  /**
   * Fetched on the first start command with a non-empty message and reused for later commands
   * while the service lives.
   */
  private NotificationManager _notificationManager;
  String _channel_name = "Game Push";
  String ANDROID_CHANNEL_ID = "100011";
  /**
   * 懸浮窗 權限
   */
  private void getOverlayPermission(){
    // The "package:" data URI opens the overlay permission screen for this app rather than the
    // general list.
    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
    intent.setData(Uri.parse("package:"+getPackageName()));
    startActivity(intent);
  }
  @Override
  public int onStartCommand(Intent intent, int flags, int id) {
      // A sticky service restarted after its process was killed gets a null intent.
      if(intent == null || !"TIMER_ACTION".equals(intent.getAction())){
          // Other actions fall through to the default return without posting anything.
          return super.onStartCommand(intent, flags, id);
      }
      String title = intent.getStringExtra("title");
    String msg = intent.getStringExtra("msg");
      // A missing id reads as 0 and becomes the notification id.
      int contentId = intent.getIntExtra("id",0);
      if(msg!=null&&!msg.equals("")){
          if(_notificationManager==null)
              _notificationManager  = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
          Log.e("AlarmService","onStartCommand 0000000 "+title+" contentId: "+contentId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
          // Recreating a channel under an ID that already exists registers no second channel, so
          // doing this on each command adds nothing new.
          NotificationChannel notificationChannel = new NotificationChannel(ANDROID_CHANNEL_ID, _channel_name, NotificationManager.IMPORTANCE_HIGH);
          notificationChannel.enableLights(true);
          notificationChannel.setLightColor(Color.GREEN);
          notificationChannel.enableVibration(true);
          notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
          notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
          notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
          _notificationManager.createNotificationChannel(notificationChannel);
          NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());

          Intent activityIntent = new Intent(getApplicationContext(), AppActivity.class);
          activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          // All notifications share request code 0, so FLAG_UPDATE_CURRENT keeps a single
          // PendingIntent; CLEAR_TOP with SINGLE_TOP reuses a running AppActivity rather than
          // starting another.
          PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
          mBuilder.setContentIntent(pi);
          boolean lollipopOrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
          // getIdentifier gives 0 for a missing drawable; the alternative icon is taken only when
          // its id is positive.
          int iconId = getResources().getIdentifier("icon", "drawable", getPackageName());
          // some ROMs need a white status bar icon
          if (lollipopOrNewer && RomUtils.isOther()) {
            int whiteIconId = getResources().getIdentifier("ic_stat_access_alarm", "drawable", getPackageName());
            if(whiteIconId>0) {
              iconId = whiteIconId;
              Log.i(TAG, "setStyleBasic "+iconId+"useWhiteIcon 1111111   ||");
            }
          }
          mBuilder.setSmallIcon(iconId);
          mBuilder.setAutoCancel(true);
          mBuilder.setContentTitle(title);
          mBuilder.setContentText(msg);
          mBuilder.setTicker(title);
          mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
          mBuilder.setPriority(Notification.PRIORITY_HIGH);
          mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
          // On O and later a notification must name a created channel, here the one registered
          // above.
          mBuilder.setChannelId(ANDROID_CHANNEL_ID);
          Notification _notification = mBuilder.build();
          Log.v("cocos2dx"," onStartCommand 1111111111111");
          // The same id replaces the earlier notification, so repeated commands with one id show a
          // single entry.
          _notificationManager.notify(intent.getIntExtra("id", 0), _notification);
        }else {
           // Before API 26 channels do not exist, so this branch builds the same notification
           // without one.
           NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
           Intent activityIntent = new Intent(getApplicationContext(), AppActivity.class);
           activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
           PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
           mBuilder.setContentIntent(pi);
           boolean lollipopOrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
           int iconId = getResources().getIdentifier("icon", "drawable", getPackageName());
           if (lollipopOrNewer && RomUtils.isOther()) {
             int whiteIconId = getResources().getIdentifier("ic_stat_access_alarm", "drawable", getPackageName());
             if(whiteIconId>0) {
               iconId = whiteIconId;
               Log.i(TAG, "setStyleBasic "+iconId+"useWhiteIcon 1111111   ||");
             }
           }
           mBuilder.setSmallIcon(iconId);
           mBuilder.setAutoCancel(true);
           mBuilder.setContentTitle(title);
           mBuilder.setContentText(msg);
           mBuilder.setTicker(title);
           mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
           mBuilder.setPriority(Notification.PRIORITY_HIGH);
           mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
          Notification _notification = mBuilder.build();
          Log.v("cocos2dx"," onStartCommand 22222222222");
          _notificationManager.notify(intent.getIntExtra("id", 0), _notification);
        }
      }
      // Nothing here calls stopSelf, so the service stays started after posting; the default
      // return value from Service decides whether Android restarts it after its process is killed.
      return super.onStartCommand(intent, flags, id);

  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null refuses binding, so clients can only start this service.
    return null;
  }
}

/*
 * Turns a "TIMER_ACTION" broadcast carrying title, msg and id extras into a high-priority
 * notification that opens AppActivity when tapped. On Android O and later it first registers the
 * "Game Push" channel and ties the notification to it, while older versions build the same
 * notification without a channel. After posting, a positive id clears a slot in the
 * "syj_hgame_push" preferences, the store BootReceiver reads to re-arm alarms, and then calls
 * NotifyUtils.resumeAlarm.
 */
package org.cocos2dx.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import org.cocos2dx.lua.AppActivity;
import org.vellezo.notchlib.utils.RomUtils;

public class AlarmReceiver extends BroadcastReceiver{
	private static final String TAG = "cocos2dx";
	/**
	 * Looked up lazily on the first broadcast whose message is non-empty.
	 */
	private NotificationManager _notificationManager;
	String ANDROID_CHANNEL_ID = "100011";
	String _channel_name = "Game Push";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("AlarmReceiver","onReceive 00000000000000 "+intent.getAction());
		// Any other action is ignored, so only intents built with this action string, as
		// BootReceiver builds them, produce a notification.
		if(!"TIMER_ACTION".equals(intent.getAction())){
			return;
		}
		String title = intent.getStringExtra("title");
		String msg = intent.getStringExtra("msg");
		// A missing id reads as 0, which both names the notification and skips the preference
		// cleanup below.
		int contentId = intent.getIntExtra("id",0);
		// A null or empty message posts nothing and also skips the cleanup.
		if(msg!=null&&!msg.equals("")){
			if(_notificationManager==null)
				_notificationManager  = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if(context.getApplicationContext()==null)
				return;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				// Android keeps the first channel created under an ID, so repeating this on every
				// alarm registers no duplicate channel.
				NotificationChannel notificationChannel = new NotificationChannel(ANDROID_CHANNEL_ID, _channel_name, NotificationManager.IMPORTANCE_HIGH);
				notificationChannel.enableLights(true);
				notificationChannel.setLightColor(Color.GREEN);
				notificationChannel.enableVibration(true);
				notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
				_notificationManager.createNotificationChannel(notificationChannel);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext());

				Intent activityIntent = new Intent(context.getApplicationContext(), AppActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Request code 0 with FLAG_UPDATE_CURRENT means every alarm notification shares
				// one PendingIntent; CLEAR_TOP with SINGLE_TOP reuses an AppActivity already in
				// the task instead of stacking another.
				PendingIntent pi = PendingIntent.getActivity(context.getApplicationContext(), 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(pi);
				boolean lollipopOrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
				// getIdentifier returns 0 when no drawable has that name, which is why the
				// alternative icon below replaces this one only when its id is positive.
				int iconId = context.getApplicationContext().getResources().getIdentifier("icon", "drawable", context.getApplicationContext().getPackageName());
				// some ROMs need a white status bar icon
				if (lollipopOrNewer && RomUtils.isOther()) {
					int whiteIconId = context.getApplicationContext().getResources().getIdentifier("ic_stat_access_alarm", "drawable", context.getApplicationContext().getPackageName());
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
				String packageName = context.getApplicationContext().getPackageName();
				String channelName = packageName+ANDROID_CHANNEL_ID;
				mBuilder.setChannelId(ANDROID_CHANNEL_ID);
				Notification _notification = mBuilder.build();
				Log.v("cocos2dx"," AlarmReceiver 1111111111111 "+channelName);
				// Posting under the intent's id replaces any notification already shown with that
				// id, so alarms sharing an id leave a single entry.
				_notificationManager.notify(intent.getIntExtra("id", 0), _notification);
			}else {
				// Before API 26 notification channels do not exist, so this branch repeats the
				// builder steps without one.
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext());

				Intent activityIntent = new Intent(context.getApplicationContext(), AppActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pi = PendingIntent.getActivity(context.getApplicationContext(), 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(pi);
				boolean lollipopOrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
				int iconId = context.getApplicationContext().getResources().getIdentifier("icon", "drawable", context.getApplicationContext().getPackageName());
				if (lollipopOrNewer && RomUtils.isOther()) {
					int whiteIconId = context.getApplicationContext().getResources().getIdentifier("ic_stat_access_alarm", "drawable", context.getApplicationContext().getPackageName());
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
				Log.v("cocos2dx"," AlarmReceiver 22222222222222222");
				_notificationManager.notify(intent.getIntExtra("id", 0), _notification);
			}
			// Runs after either branch has posted its notification.
			if(contentId>0){
				SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("syj_hgame_push", Context.MODE_PRIVATE);
				// Example: with contentId 3 and "id_3" holding 3, this reads 3 and the write below
				// sets "id_3" to 0, which BootReceiver treats as an entry to skip.
				int actionID = sharedPreferences.getInt("id_"+contentId,0);
				if(actionID>0){
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("id_"+actionID,0);
					// commit stores the change synchronously, before NotifyUtils.resumeAlarm is
					// called.
					editor.commit();
					Log.v("cocos2dx"," AlarmReceiver remove id ::: "+actionID);
				}
				NotifyUtils.resumeAlarm(context.getApplicationContext());
			}
		}
	}
}

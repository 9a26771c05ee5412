/*
 * Re-arms every saved push alarm when its broadcast arrives, whatever the action. It walks the
 * "syj_hgame_push" preferences by index, builds a "TIMER_ACTION" broadcast to AlarmReceiver for
 * each live entry, and schedules it with the most precise AlarmManager call the running API level
 * offers.
 */
package org.cocos2dx.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver{
	  private static final String TAG = "BootReceiver";

	  /**
	   * 处理意图 --当开机相应该自定义广播时，将立即被调用
	   */
	  @Override
	  public void onReceive(Context context, Intent intent) {

	    Log.d(TAG, "onReceive()--Action:" + intent.getAction());
	    resetPush(context);
	  }
	  private void resetPush(Context ctx){
		  AlarmManager alarmMgr = (AlarmManager) (ctx.getSystemService(Context.ALARM_SERVICE));
		  SharedPreferences sharedPreferences = ctx.getSharedPreferences("syj_hgame_push", Context.MODE_PRIVATE);
		  int count = sharedPreferences.getInt("count", 0);

		  // Indices run from 0 through count inclusive, so a count of 2 visits three slots: 0, 1
		  // and 2.
		  for(int i=0;i<=count;i++){
			  int id = sharedPreferences.getInt("id_"+i,0);
			  int seconds = sharedPreferences.getInt("seconds_"+i,0);
			  String title = sharedPreferences.getString("title_"+i, "");
			  String msg = sharedPreferences.getString("msg_"+i, "");
			  if (id == 0) continue; // no entry, or its alarm has fired
			  Intent intent;
			  // From O on, manifest receivers no longer get implicit broadcasts, so the receiver
			  // is named as an explicit component.
			  if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				  intent = new Intent();
				  intent.setAction("TIMER_ACTION");
				  intent.setComponent(new ComponentName(ctx.getPackageName(), "org.cocos2dx.sdk.AlarmReceiver"));
			  }else{
				  intent = new Intent(ctx, AlarmReceiver.class);
				  intent.setAction("TIMER_ACTION");
			  }
			  intent.putExtra("title", title);
			  intent.putExtra("msg", msg);
			  intent.putExtra("id", id);
			  intent.setPackage(ctx.getPackageName());
			  // The entry's id is the request code, so each id gets its own PendingIntent and
			  // re-arming the same id replaces its earlier alarm.
			  PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0
				  // The delay counts from now, not from the original schedule: seconds_i of 60
				  // fires about 60000 ms after this broadcast, and the long cast keeps 1000 *
				  // seconds from overflowing int.
				  alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 1000 * (long) (seconds), pendingIntent);
				  Log.v("NativeAgent","resetPush 11111111111111111111111111");
			  } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				  alarmMgr.setAlarmClock(new AlarmManager.AlarmClockInfo(Calendar.getInstance().getTimeInMillis() + 1000 * (long) (seconds)
						  , pendingIntent), pendingIntent);
				  Log.v("NativeAgent","resetPush 222222222222222222222222");
			  } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				  alarmMgr.setExact(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 1000 * (long) (seconds), pendingIntent);
				  Log.v("NativeAgent","resetPush 3333333333333333333");
			  } else {
				  alarmMgr.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 1000 * (long) (seconds), pendingIntent);
				  Log.v("NativeAgent","resetPush 4444444444444444444");
			  }
		  }
	  }
}

/*
 * Bridges a Cocos2d-x Lua game to Android. A lazily created singleton holds the game activity, the
 * registered Lua callback handle and a few flags, while static entry points called from Lua read
 * device and locale data, schedule and cancel local notifications through AlarmManager, and
 * forward crash-report calls to BuglyCrashReport. Results go back to Lua as JSON strings posted to
 * the GL thread; clipboard, dialogs and touch settings are posted to the UI thread.
 * initWithActivity has to run first, since most statics dereference the stored activity.
 * registerScriptHandler has to run before any callback can reach Lua. A static broadcast receiver
 * keeps the latest battery level cached for cheap reads.
 */
package org.cocos2dx.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAgent
{
	/**
	 * Request code passed to requestPermissions in getMicrophonePermission, so the activity's
	 * permission-result callback sees 101 for the microphone request.
	 */
	private static int PERMISSION_MICROPHONE_CAMERA = 101;
	/**
	 * Static flag that is only stored by setHasBang and returned by hasBang; nothing else in this
	 * class reads it.
	 */
	private static boolean _hasBang = false;
	
	/**
	 * Caches the battery charge as a fraction from 0 to 1, updated from every
	 * ACTION_BATTERY_CHANGED intent it receives.
	 */
	static class BatteryReceiver extends BroadcastReceiver{
		/**
		 * Stays 0 until the first battery intent arrives; getBatteryLevel and getBatteryLevelEx
		 * read it directly without any other query.
		 */
		public float sBatteryLevel = 0f;
		
		@Override
        public void onReceive(Context context, Intent intent){
			// Shares one path with the sticky intent fed in at registration, so both update the
			// level the same way.
			setBatteryLevelByIntent(intent);
        }
		
		public void setBatteryLevelByIntent(Intent batteryIntent)
        {
            if (batteryIntent != null){
                // Divides level by scale as a float and clamps the result to 0..1; for example
                // level 75 and scale 100 give 0.75, and a missing level extra gives 0. A null
                // intent leaves the previous value in place.
                sBatteryLevel = Math.min(Math.max((float) batteryIntent.getIntExtra("level", 0) / batteryIntent.getIntExtra("scale", 1), 0), 1.0f);
            }
        }
    }
	
	static void registerBatteryLevelReceiver(Context context){   
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver returns the last one
		// at once; passing it on fills the level without waiting for the next battery change.
		Intent batteryIntent = context.registerReceiver(sBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        sBatteryReceiver.setBatteryLevelByIntent(batteryIntent);
	}
	
	static void unregisterBatteryLevelReceiver(Context context){   
		// The platform throws IllegalArgumentException if this receiver was not registered on this
		// context first.
		context.unregisterReceiver(sBatteryReceiver);
    }
	
	private static BatteryReceiver sBatteryReceiver = new BatteryReceiver();
	/**
	 * Created by the first getInstance call and then kept for the life of the process.
	 */
	private static NativeAgent instance;
	
	/** 当前游戏的Activity **/
	private Cocos2dxActivity _activity = null;
	/** 回调函数的ScriptHandlerId **/
	private int _scriptHandlerId = 0;
	/** 检查更新返回信息 **/
	private int _checkVersionRet = -1;
	/** 检查更新ret类型 **/
	private int _checkVersionType = 0;
	/**
	 * Source of alarm ids. Each id is also the PendingIntent request code and the key suffix in
	 * the push preferences; cancelAllLocalNotifications puts it back to 1.
	 */
	private int _alarmCount = 1;
	/**
	 * Set from outside through setOppoadid. When it is non-empty, setGameEvent passes it on for
	 * the eventCreateRole event.
	 */
	private String _oppoadid = "";
	
	/**
	 * Keeps initSDK from sending eventInitGame more than once per process.
	 */
	private boolean _sendInitEvent = false;
	/**
	 * Filled by the static deviceToken callback; it stays empty until that callback runs.
	 */
	private String _deviceToken = "";
	/**
	 * Sent to Lua as the ret value of the NativeAgentVersion event each time a script handler is
	 * registered.
	 */
	private int _nativeAgentVersion = 6;
	
	public static NativeAgent getInstance()
	{
		if (instance == null)
		{
			instance = new NativeAgent();
		}
		
		return instance;
	}
	
	/**
	 * Also hands the activity to NotifyUtils and creates its notification channel, so a valid
	 * activity must be passed before any notification work starts.
	 */
	public void setActivity(Cocos2dxActivity activity)
	{
		_activity = activity;
		NotifyUtils.getInstance().setActivity(activity);
		NotifyUtils.getInstance().initNotificationChannel();
	}
	
	public Cocos2dxActivity getActivity()
	{
		return _activity;
	}
	
	public String getOppoadid() {
        return _oppoadid;
    }
	
	public void setOppoadid(String _oppoadid) {
        this._oppoadid = _oppoadid;
    }
	
	
	public int getCheckVersionType() {
		return _checkVersionType;
	}
	
	public void setCheckVersionType(int checkVersionType) {
		_checkVersionType = checkVersionType;
	}
	
	public int getCheckVersionRet() {
		return _checkVersionRet;
	}

	public void setCheckVersionRet(int checkVersionRet) {
		_checkVersionRet = checkVersionRet;
	}
	
	public int getNativeAgentVersion() {
		return _nativeAgentVersion;
	}

	public void setNativeAgentVersion(int nativeAgentVersion) {
		_nativeAgentVersion = nativeAgentVersion;
	}
	
	public boolean isSendInitEvent() {
		return _sendInitEvent;
	}
	
	public void setSendInitEvent(boolean sendInitEvent) {
		_sendInitEvent = sendInitEvent;
	}
	
	public void resetAlarmCount()
    {
        _alarmCount = 1;
    }
	
	/**
	 * Increments before returning, so each call uses up one id. After a reset the first call
	 * returns 2, then 3, and so on.
	 */
	public int getAlarmCount() {
        _alarmCount = _alarmCount + 1;
        return _alarmCount;
    }
	
	public int getScriptHandlerId()
	{
		return _scriptHandlerId;
	}
	
	/**
	 * Releases the old Lua function reference before replacing it. Passing 0 therefore both
	 * releases the handle and turns off every callback path, because each of them checks for a
	 * non-zero id.
	 */
	public void setScriptHandlerId(int scriptHandlerId)
	{
		if (_scriptHandlerId != 0)
		{
			Cocos2dxLuaJavaBridge.releaseLuaFunction(_scriptHandlerId);
		}
		
		_scriptHandlerId = scriptHandlerId;
	}
	
	public String getDeviceToken() {
        Log.v("NativeAgent", "getDeviceToken token = " + _deviceToken);
        return _deviceToken;
    }
	
	public void setDeviceToken(String deviceToken) {
        this._deviceToken = deviceToken;
    }
	
    /**
     * Static entry that stores the token on the singleton; the ret argument is not used.
     */
    public static void deviceToken(int ret, String deviceToken) {
        Log.v("NativeAgent", "deviceToken = " + deviceToken);
        getInstance().setDeviceToken(deviceToken);
		onCheckDeviceToken();
    }
    
	/**
	 * Same as AgentCallback, but param is nested as a JSON object, e.g.
	 * {"event":"E","ret":0,"param":{...}}. Nothing is sent when no handler or activity is set, and
	 * the handler id is read when the runnable runs on the GL thread, where the Lua state lives.
	 */
	public void AgentCallbackEx(final String event, final int ret, final JSONObject retParam) throws JSONException
    {
        Log.v("NativeAgent", "AgentCallbackEx: event = " + event);
        if (_scriptHandlerId != 0 && _activity != null)
        {
            _activity.runOnGLThread(new Runnable() {   
	            @Override
				public void run() {
					try{
						JSONObject object = new JSONObject();
				        object.put("event", event);
				        object.put("ret", ret);
						object.put("param", retParam);					
				        String json = object.toString();
				        Log.v("NativeAgent", "AgentCallback: json = " + json);
				        
				        // JSON errors and Lua call failures are caught and only printed, so a bad
				        // payload never reaches the caller.
				        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_scriptHandlerId, json);
					}
					catch (Exception e) {
			          e.printStackTrace();
		        	}
				}
			});
        }
    }
	
	/**
	 * Sends a flat payload such as {"event":"NativeAgentVersion","ret":6,"param":""} to the
	 * registered Lua function on the GL thread. The call is dropped silently when no handler or
	 * activity is set.
	 */
	public void AgentCallback(final String event, final int ret, final String param)
    {
        Log.v("NativeAgent", "AgentCallback: event = " + event);
        if (_scriptHandlerId != 0 && _activity != null)
        {
            _activity.runOnGLThread(new Runnable() {   
	            @Override
				public void run() {
					try{
						JSONObject object = new JSONObject();
				        object.put("event", event);
				        object.put("ret", ret);
				        object.put("param", param);
				        String json = object.toString();
				        Log.v("NativeAgent", "AgentCallback: json = " + json);
				        
				        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_scriptHandlerId, json);
					}
					catch (Exception e) {
			          e.printStackTrace();
		        	}
				}
			});
        }
    }
	
	/**
	 * Uses a different payload shape (moduleName, funcName, ret, param) on the same Lua handler,
	 * so the Lua side can route the call to a module function instead of an event.
	 */
	public void callLuaState(final int ret, final String moduleName, final String funcName, final JSONObject param)
    {
        if(_scriptHandlerId != 0 && _activity != null)
        {
            _activity.runOnGLThread(new Runnable() {   
	            @Override
				public void run() {
					try{
						JSONObject object = new JSONObject();
				        object.put("moduleName", moduleName);
						object.put("funcName", funcName);
				        object.put("ret", ret);
				        object.put("param", param);
				        String json = object.toString();
				        Log.v("NativeAgent", "callLuaState: json = " + json);
				        
				        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_scriptHandlerId, json);
					}
					catch (Exception e) {
			          e.printStackTrace();
		        	}
				}
			});
        }
    }
	
	/**
	 * Expects str to hold code (int), msg and data (object); a missing key or bad JSON throws
	 * JSONException before anything is sent. For example {"code":0,"msg":"ok","data":{}} becomes
	 * callLuaState(0, moduleName, funcName, {}).
	 */
	public void updateCallback(final String moduleName, final String funcName, String str) throws JSONException {
        final JSONObject jsonObject = new JSONObject(str);
        final int code = jsonObject.getInt("code");
        final String msg = jsonObject.getString("msg");
        final JSONObject data = jsonObject.getJSONObject("data");

        getInstance().callLuaState(code, moduleName, funcName, data);
    }
	
	/**
	 * Stores the handler and then reports the agent version right away. That report is only sent
	 * if initWithActivity has already set the activity.
	 */
	public static void registerScriptHandler(int scriptHandlerId)
    {
    	Log.v("NativeAgent", "registerScriptHandler");
		getInstance().setScriptHandlerId(scriptHandlerId);
        getInstance().AgentCallback("NativeAgentVersion", getInstance().getNativeAgentVersion(), "");
    }
	
	public static void unregisterScriptHandler()
    {
    	Log.v("NativeAgent", "unregisterScriptHandler");
		getInstance().setScriptHandlerId(0);
    }

    public static boolean hasBang() {
        return _hasBang;
    }

    public static void setHasBang(boolean hasBang) {
        _hasBang = hasBang;
    }
	
	// 判断是否是折叠屏
    public static boolean isFoldDisplay() 
	{
		// Needs initWithActivity to have run, because the activity's resources are read with no
		// null check.
		Cocos2dxActivity activity = getInstance().getActivity();
        String prefix = "config_lidControlsDisplayFold";
        Resources res = activity.getResources();
        // Looks up a framework boolean resource by name. getIdentifier returns 0 when the device
        // does not define it, and the method then answers false.
        int id = res.getIdentifier(prefix,"bool","android");
        if (id > 0) {
            return activity.getResources().getBoolean(id);
        }
        return false;
    }
	
	// 拷贝至粘贴板
	public static void clipboard(final String text)
	{
		final Cocos2dxActivity activity = getInstance().getActivity();
        if (activity != null)
        {
            // Posted to the UI thread, which is where the clipboard service is used; nothing is
            // posted when no activity is set.
            activity.runOnUiThread(new Runnable() {    
	            @Override
				public void run() 
				{
					ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText(null, text);
					
                    clipboardManager.setPrimaryClip(clipData);
				}
			});
        }
	}
	
	// 获取app名字
	public static String getAppName()
	{
		String retStr = "";
		try
		{   
			Activity activity = getInstance().getActivity();
			// Reads the application label as a resource id. If the label is not a resource,
			// labelRes is 0, getString throws, and the catch returns an empty string.
			int labelRes = activity.getPackageManager().getPackageInfo( activity.getPackageName(), 0).applicationInfo.labelRes;
			retStr = activity.getResources().getString(labelRes);
		}
		catch (Exception e) 
		{
			retStr = "";
			e.printStackTrace();
		}
		return retStr;
	}
	
	// 获取OS版本
	public static String getOSVersion()
	{
		String retStr = "";
		try
		{   
			// Release string of the platform, for example "13".
			retStr = android.os.Build.VERSION.RELEASE;
		}
		catch (Exception e) 
		{
			retStr = "";
			e.printStackTrace();
		}
		Log.v("NativeAgent", "getOSVersion = " + retStr);
		return retStr;
	}
	
	// 获取puid 格式 语言_国家
	public static String getLocaleIdentifier()
	{
        String puid="";
        try{
	        Locale _loc=Locale.getDefault();
	        // Builds language_country from the default locale, for example "zh_CN"; a locale
	        // without a country gives "en_".
	        puid=_loc.getLanguage() + "_" + _loc.getCountry();
		}
		catch (Exception e) 
		{
			puid = "";
			e.printStackTrace();
		}
		Log.v("NativeAgent", "getLocaleIdentifier = " + puid);
        return puid;
    }
	
	// 获取手机语言代码
	public static String getPhoneLanguageCode()
	{
		String lgStr = "";
		try
		{   
			Locale _loc=Locale.getDefault();
			// Gives the same value as getLanguageCode; both read the default locale's language.
			lgStr = _loc.getLanguage();
		}
		catch (Exception e) 
		{
			lgStr = "";
			e.printStackTrace();
		}
		Log.v("NativeAgent", "getPhoneLanguageCode = " + lgStr);
		return lgStr;
	}
	
	public static String getCountryCode()
	{
		String ret = "";
		try
		{
			Locale _loc=Locale.getDefault();
			// Returns an empty string when the default locale carries no country.
			ret = _loc.getCountry();
		}
		catch (Exception e)
		{
			ret = "";
			e.printStackTrace();
		}

		Log.v("NativeAgent", "getCountryCode = " + ret);
		return ret;
	}
	
	public static String getLanguageCode()
	{
		String ret = "";
		try
		{
			Locale _loc=Locale.getDefault();
			ret = _loc.getLanguage();
		}
		catch (Exception e)
		{
			ret = "";
			e.printStackTrace();
		}

		Log.v("NativeAgent", "getLanguageCode = " + ret);
		return ret;
	}
	
	// 获取货币代码
	public static String getCurrencyCode()
	{
		String ret = "";
		try
		{
			Locale _loc=Locale.getDefault();
			// Currency.getInstance throws IllegalArgumentException for a locale without a country,
			// such as plain "en"; the catch then returns an empty string. For en_US the result is
			// "USD".
			Currency currency = Currency.getInstance(_loc);
			ret = currency.getCurrencyCode();
		}
		catch (Exception e)
		{
			ret = "";
			e.printStackTrace();
		}

		Log.v("NativeAgent", "currencyCode = " + ret);
		return ret;
	}
	
	// 获取设备型号
	public static String getDeviceModel()
    {
		String model = "";
		try
		{   
			model = android.os.Build.MODEL;
		}
		catch (Exception e) 
		{
			model = "";
			e.printStackTrace();
		}
		Log.v("NativeAgent", "getDeviceModel model = " + model);
		return model;
    }
	
	// 获取设备ID
	public static String getDeviceId()
    {
		// Tries three sources in turn. IMEI is returned with no suffix, then the serial number
		// plus "_sn", then a generated UUID plus "_uuid"; for example no IMEI and serial "abc123"
		// give "abc123_sn". Below GINGERBREAD with no IMEI the result stays null.
		String id = getIMEI();
		if(TextUtils.isEmpty(id) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			id = getSerialno();
			// isEmpty also covers the null that getSerialno returns when its reflection call
			// fails.
			if(TextUtils.isEmpty(id))
            {
                id = IDUtil.getDeviceUUID(getInstance().getActivity()) + "_uuid";
            }
            else
            {
                id = id + "_sn";
            }
		}
		Log.v("NativeAgent", "getDeviceId id = " + id);
		
		return id;
    }
	
	// 获取app包名
	public static String getAppPackage()
    {
        Context context = getInstance().getActivity();
        // Needs a set activity; it is dereferenced with no null check.
        String id = context.getPackageName();
        Log.v("NativeAgent", "getAppPackage package = " + id);
        return id;
    }
	
	// 获取渠道ID
	public static String getChannelID()
    {
		// Delegates to the TianYouSDK singleton and only logs the value it returns.
		String id = TianYouSDK.getInstance().getChannelID();
		Log.v("NativeAgent", "getChannelID id = " + id);
		
		return id;
    }
	
	// 获取平台ID
	public static String getPlatformID()
	{
		String id = TianYouSDK.getInstance().getPlatformID();
		Log.v("NativeAgent", "getPlatformID id = " + id);
		
		return id;
	}
	
	// 获取广告code
	public static String getAdCode()
    {
		String id = "";
		Log.v("NativeAgent", "getAdCode id = " + id);
		
		return id;
    }
	
	public static String getFreeDiskSpace()
    {
		File pathFile = Environment.getExternalStorageDirectory();
		// Measures the volume that holds external storage, not internal app storage.
		StatFs sf = new StatFs(pathFile.getAbsolutePath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		// Both factors are long, so the product cannot overflow int. For example 1,000,000 free
		// blocks of 4096 bytes gives "4096000000" bytes.
		long size = availCount * blockSize;
		String result = String.valueOf(size);
		
		Log.v("NativeAgent", "getFreeDiskSpace space = " + result);
		return result;
    }
	
	public static void registerLocalNotification(int delay, final String title, final String msg)
    {
        final Cocos2dxActivity activity = getInstance().getActivity();
        if (activity != null)
        {
            // A new id for each call. Because it is also the request code, earlier pending alarms
            // are not replaced; FLAG_UPDATE_CURRENT only refreshes extras when the same code is
            // used again.
            int alarmCount =  getInstance().getAlarmCount();

            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(android.content.Context.ALARM_SERVICE);
            Intent intent;
            // Both branches target AlarmReceiver explicitly with action TIMER_ACTION;
            // cancelAlarmTimer rebuilds the O-style form to find the same PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent();
                intent.setAction("TIMER_ACTION");
                intent.setComponent(new ComponentName(activity.getPackageName(), "org.cocos2dx.sdk.AlarmReceiver"));
            } else {
                intent = new Intent(activity, AlarmReceiver.class);
                intent.setAction("TIMER_ACTION");
            }

            intent.putExtra("title", title);
            intent.putExtra("msg", msg);
            intent.putExtra("id", alarmCount);
            intent.setPackage(activity.getPackageName());
            PendingIntent sender = PendingIntent.getBroadcast(activity, alarmCount, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // delay is in seconds, and multiplying by 1000L keeps the sum in long, e.g. delay 3600
            // fires 3,600,000 ms after now. The API ladder picks exact-while-idle from M, an alarm
            // clock on 21 and 22, setExact on KitKat, and plain set below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + delay* 1000L, sender);
                Log.v("NativeAgent", "registerLocalNotification 11111111111111111111111111");
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(Calendar.getInstance().getTimeInMillis() + delay* 1000L, sender), sender);
                Log.v("NativeAgent", "registerLocalNotification 222222222222222222222222");
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + delay* 1000L, sender);
                Log.v("NativeAgent", "registerLocalNotification 3333333333333333333");
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + delay* 1000L, sender);
                Log.v("NativeAgent", "registerLocalNotification 4444444444444444444");
            }

            // Saves each alarm's id, delay, title, text and start time under id-suffixed keys, and
            // count holds the newest id. cancelAllLocalNotifications later uses count as the upper
            // bound of its loop.
            SharedPreferences preferences = activity.getSharedPreferences("syj_hgame_push", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putInt("count", alarmCount);
            edit.putInt("id_" + alarmCount, alarmCount);
            edit.putInt("seconds_" + alarmCount, delay);
            edit.putString("title_" + alarmCount, title);
            edit.putString("msg_" + alarmCount, msg);
            edit.putLong("starTime_" + alarmCount, Calendar.getInstance().getTimeInMillis());
            Log.v("NativeAgent", "registerLocalNotification success");
            // commit writes the keys synchronously, so they are on disk before this method
            // returns.
            edit.commit();
        }
    }
	
	public static void cancelAlarmTimer(String action, int alarmId)
	{
		Cocos2dxActivity activity = getInstance().getActivity();
        if (activity != null)
        {
            try {
				// Extras are not part of PendingIntent matching, so leaving out title, msg and id
				// still finds the alarm that was built with them.
				Intent intent = new Intent();
				intent.setAction(action);
				intent.setComponent(new ComponentName(activity.getPackageName(), "org.cocos2dx.sdk.AlarmReceiver"));
				intent.setPackage(activity.getPackageName());
				// The PendingIntent is looked up as registerLocalNotification built it (action,
				// receiver, package, request code alarmId), and cancel removes the alarm that matches it.
				PendingIntent alarmIntent = PendingIntent.getBroadcast(activity, alarmId, intent, 0);
				AlarmManager alarmManager = (AlarmManager) activity.getSystemService(android.content.Context.ALARM_SERVICE);
				alarmManager.cancel(alarmIntent);
				// id 0 keeps resumeAlarm and BootReceiver from setting it again.
				activity.getSharedPreferences("syj_hgame_push", Context.MODE_PRIVATE).edit().putInt("id_" + alarmId, 0).commit();
                Log.v("NativeAgent", "cancelAlarmTimer success alarmId " + alarmId);
            } catch (Exception e) {
                // A failure is logged with its stack trace and not rethrown, so the loop in
                // cancelAllLocalNotifications goes on with the next id.
                Log.e("NativeAgent", "cancelAlarmTimer failed alarmId " + alarmId, e);
            }
        }
    }

	public static void cancelAllLocalNotifications()
	{
		Cocos2dxActivity activity = getInstance().getActivity();
		if (activity != null)
		{
			// The next alarm id restarts at 2. Notifications already shown are removed, each stored
			// alarm is cancelled and every key in the push preferences is erased.
			getInstance().resetAlarmCount();
			NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();

			SharedPreferences preferences = activity.getSharedPreferences("syj_hgame_push", Context.MODE_PRIVATE);
			// count is the newest id handed out, or 0 if none is stored. With count 5 the loop
			// tries ids 0 through 5, which covers every id from 2 upward that this class can have
			// issued.
			int pushCount = preferences.getInt("count", 0);
			for (int i = 0; i <= pushCount; i++) {
				cancelAlarmTimer("TIMER_ACTION", i);
			}
			SharedPreferences.Editor edit = preferences.edit();
			// clear runs after the loop, so the id_N zero markers that cancelAlarmTimer wrote are
			// erased as well.
			edit.clear();
			edit.commit();
		}
	}
	
	public static void downloadApk(final String url)
    {
		Log.v("NativeAgent", "downloadApk");
		Cocos2dxActivity activity = NativeAgent.getInstance().getActivity();
        if (activity != null)
        {
        	// DownloadApk shows a dialog, so it is built and shown on the UI thread.
        	activity.runOnUiThread(new Runnable() {
	            @Override
				public void run() {
					DownloadApk download = new DownloadApk(activity, url);
					download.showDownloadDialog();
				}
			});
        }
    }
		
	/**
	 * Call this before any other static in this class. It sets the activity together with its
	 * notification channel, then starts battery tracking.
	 */
	public static void initWithActivity(Cocos2dxActivity activity)
    {
		Log.v("NativeAgent", "initWithActivity");
        NativeAgent.getInstance().setActivity(activity);
		NativeAgent.registerBatteryLevelReceiver(activity);
    }
	
	public static void uninitWithActivity(Cocos2dxActivity activity)
    {

    }
	
	/**
	 * -1 is the initial value and means no result yet, so nothing is sent. A result of 1 sends the
	 * stored type as ret and any other result is sent as is; for example ret 1 with type 3 sends
	 * 3, and ret 0 sends 0.
	 */
	public static void onCheckVersionResult()
    {
    	if (getInstance().getScriptHandlerId() != 0)
        {
            int versionRet = getInstance().getCheckVersionRet();
            int versionType = getInstance().getCheckVersionType();
            if (versionRet != -1) {
                if(versionRet == 1){
                    getInstance().AgentCallback("SDKCheckVersionResult", versionType, "");
                } else {
                    getInstance().AgentCallback("SDKCheckVersionResult", versionRet, "");
                }
            }
        }
    }
	
	public static void onCheckDeviceToken()
    {

    }
	
	public static void initChannelCallback() {
    }
	
	public static void setSdkUrl(String url) {

    }
	
	public static void setPluginParams(String key, String url) {
    }
	
	public static boolean isYOOZOO() {
        return false;
    }
	
	/**
	 * Sends eventInitGame only once, then reports any check-version result stored before Lua was
	 * ready, so it is not lost.
	 */
	public static void initSDK()
    {
    	Log.v("NativeAgent", "initSDK");
		if (!getInstance().isSendInitEvent())
		{
			setGameEvent("eventInitGame");
			getInstance().setSendInitEvent(true);
		}

		onCheckVersionResult();
        onCheckDeviceToken();
    }

	public static int getExitType()
    {
    	Log.v("NativeAgent", "getExitType");
        return 1503;
    }
	
	public static void exit()
    {
    	Log.v("NativeAgent", "exit");
        Cocos2dxActivity activity = NativeAgent.getInstance().getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable() {    
	            @Override
				public void run() {

					
				}
			});
        }
    }

	/**
	 * finish runs first, then System.exit(0) ends the process at once on the UI thread.
	 */
	public static void exitGame()
    {
    	Log.v("NativeAgent", "exitGame");
        Cocos2dxActivity activity = NativeAgent.getInstance().getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable() {   
	            @Override
				public void run() {
					getInstance().getActivity().finish();
					System.exit(0);
				}
			});
        }
    }
	
	public static void login()
    {
    	Log.v("NativeAgent", "login");
        Cocos2dxActivity activity = NativeAgent.getInstance().getActivity();
        if(activity != null)
        {
            activity.runOnUiThread(new Runnable() {    
	            @Override
				public void run() {

					
				}
			});
        }
    }
	
	public static int getLogoutType()
    {
    	Log.v("NativeAgent", "getLogoutType");

        return 0;
    }

	public static void logout()
    {
    	Log.v("NativeAgent", "logout");
        Cocos2dxActivity activity = NativeAgent.getInstance().getActivity();
        if(activity != null)
        {
            activity.runOnUiThread(new Runnable() {    
	            @Override
				public void run() {

				}
			});
        }
    }
	
	public static void pay(int delay, String gameOrderID, String goodsName, String describe, String extendParam)
    {
    	Log.v("NativeAgent", "pay");
    }

	public static void retryPay()
    {
        
    }
	
	public static boolean hasForum()
    {
        Log.v("NativeAgent", "hasForum");
        return false;
    }
	
	public static void openForum()
    {
    	Log.v("NativeAgent", "openForum");
        Cocos2dxActivity activity = NativeAgent.getInstance().getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable() {    
	            @Override
				public void run() {

				}
			});
        }
    }
	
	public static boolean hasService()
    {
    	Log.v("NativeAgent", "hasService");
        return false;
    }
	
	public static void openService()
    {
    	Log.v("NativeAgent", "openService");
        Cocos2dxActivity activity = NativeAgent.getInstance().getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable() {    
	            @Override
				public void run() {

				}
			});
        }
    }
	
	public static boolean hasCenter()
    {
    	Log.v("NativeAgent", "hasCenter");
        return false;
    }
	
	public static void openCenter()
    {
    	Log.v("NativeAgent", "openCenter");
        Cocos2dxActivity activity = NativeAgent.getInstance().getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable() {
	            @Override
				public void run() {

				}
			});
        }
    }
	
	public static int hasGuest()
    {
    	Log.v("NativeAgent", "hasChannelGuestAccount");
        return 0;
    }
	
	public static void bindGuest()
    {
    	Log.v("NativeAgent", "hasChannelGuestAccount");
        Cocos2dxActivity activity = NativeAgent.getInstance().getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable() {    
	            @Override
				public void run() {

				}
			});
        }
    }

	public static boolean hasToolBar()
    {
        Log.v("NativeAgent", "hasToolBar");
        return false;
    }
	
	public static void showToolBar()
    {
    	Log.v("NativeAgent", "showToolBar");
        Cocos2dxActivity activity = NativeAgent.getInstance().getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable() {    
	            @Override
				public void run() {

				}
			});
        }
    }

	public static void hideToolBar()
    {
    	Log.v("NativeAgent", "hideToolBar");
		Cocos2dxActivity activity = NativeAgent.getInstance().getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable() {    
	            @Override
				public void run() {

				}
			});
        }
    }
	
	public static boolean hasTranslate()
    {
    	Log.v("NativeAgent", "hasTranslate");
        return false;
    }

	public static void translateWithText(final String textId, final String source, final String target, final String sourceText, final String untranslatedText, final String extension)
    {
		Log.v("NativeAgent", "translateWithText");
		Log.v("NativeAgent", "textId:" + textId + "EVVV" );
		Log.v("NativeAgent", "source:" + source + "EVVV" );
		Log.v("NativeAgent", "target:" + target + "EVVV" );
		Log.v("NativeAgent", "sourceText:" + sourceText + "EVVV");
		Log.v("NativeAgent", "untranslatedText:" + untranslatedText + "EVVV" );
		Log.v("NativeAgent", "extension:" + extension + "EVVV" );
		
        Cocos2dxActivity activity = NativeAgent.getInstance().getActivity();
        if (activity != null)
        {
        	activity.runOnUiThread(new Runnable() {
	            @Override
				public void run() {

				}
			});
        }
    }
	
	/**
	 * Dispatches by event name on the UI thread. Of the names listed, only eventCreateRole acts,
	 * and only when an ad id is stored; other names do nothing after the log line.
	 */
	public static void setGameEvent(final String eventName)
    {
    	Log.v("NativeAgent", "setGameEvent");
        Cocos2dxActivity activity = NativeAgent.getInstance().getActivity();
        if (activity != null)
        {
        	activity.runOnUiThread(new Runnable() {    
	            @Override
				public void run() {
                    if (eventName.equals("eventInitGame")) {
                        
                    } else if ( eventName.equals("eventCheckversionStart")) {

                    } else if (eventName.equals("eventCheckversionSucceed")) {

                    } else if (eventName.equals("eventCheckversionFailed")) {

                    } else if (eventName.equals("eventEnterLogin")) {


                    } else if (eventName.equals("eventLogin")) {	

                    } else if (eventName.equals("eventLogout")) {

                    } else if (eventName.equals("eventCreateRole")) {
                        Log.v("NativeAgent", "setGameEvent_eventCreateRole");
                        String oppoadid = getInstance().getOppoadid();
                        // An empty id is skipped, so the ad-id event is only sent once setOppoadid
                        // has supplied a value.
                        if (!oppoadid.isEmpty()) {
                            setOPPOAdIdEvent(oppoadid);
                        }
                    } else if (eventName.equals("eventEnterGame")){

                    } else if (eventName.equals("eventExitGame")) {

                    } else if (eventName.equals("eventLevelup")) {

                    } else if (eventName.equals("eventEnterHome")) {

                    }
				}
			});
        }
    }

	public static void setGameCustomEvent(final String eventName, final String eventParam)
    {
    	Log.v("NativeAgent", "setGameCustomEvent");
        Cocos2dxActivity activity = NativeAgent.getInstance().getActivity();
        if (activity != null)
        {
        	activity.runOnUiThread(new Runnable() {
	            @Override
				public void run() {

				}
			});
        }
    }

	public static void setOPPOAdIdEvent(final String adId)
    {
        Log.v("NativeAgent", "setOPPOAdIdEvent");
        Cocos2dxActivity activity = NativeAgent.getInstance().getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }
	
	/**
	 * Compares against known keys with equals on nKey, so nKey must not be null.
	 */
	public static void setGameData(String nKey, String strValue)
    {
    	Log.v("NativeAgent", "setGameData");
        if (nKey.equals("gameUserID")) {

        } else if (nKey.equals("gameUserName")) {
			
        } else if (nKey.equals("gameUserLevel")) {
			
        } else if (nKey.equals("serverId")) {
			
        } else if (nKey.equals("serverName")) {
			
        } else if (nKey.equals("createTime")){
			
        } 
    }
	
	public static void adTrackEvent(final String eventName, final String eventParam, final String extra)
    {
		Log.v("NativeAgent", "adTrackEvent");
    }
	
	public static void reviewApp(String appId)
    {

    }
	
	// 崩溃-玩家标识码
	public static void crashSetUserId(String userId)
	{
		// Each crash helper below passes its arguments straight to BuglyCrashReport.
		BuglyCrashReport.setUserId(userId);
	}
	
	// 崩溃-设置标签
	public static void crashSetTag(String tag)
	{
		BuglyCrashReport.setTag(tag);
	}
	
	// 崩溃-添加用户数据
	public static void crashAddValue(String keyStr, String valueStr)
	{
		BuglyCrashReport.addValue(keyStr, valueStr);
	}
	
	
	// 崩溃-删除用户数据
	public static void crashRemoveValue(String keyStr)
	{
		BuglyCrashReport.removeValue(keyStr);
	}
	
	// 崩溃-设置渠道
	public static void crashSetAppChannel(String appChannel)
	{
		BuglyCrashReport.setAppChannel(appChannel);
	}
	
	// 崩溃-设置版本
	public static void crashSetAppVersion(String appVersion)
	{
		BuglyCrashReport.setAppVersion(appVersion);
	}
	
	
	// 崩溃-log打印
	public static void crashLog(int logLayout, String tag, String logStr)
	{
		BuglyCrashReport.printLog(logLayout, tag, logStr);
	}
	
	// 崩溃-报告错误
	public static void crashReportException(String name, String reason)
	{
		// Fixed values 6 and an empty string fill the first two arguments; only name and reason
		// come from the caller.
		BuglyCrashReport.reportException(6, "", name, reason);
	}
	
	// 崩溃-测试Native崩溃
	public static void crashReportTestNativeCrash()
	{
		BuglyCrashReport.testNativeCrash();
	}
	
	// 设置是否多点触控
	public static void setMultipleTouchEnabled(final int show)
    {
		final Cocos2dxActivity activity = NativeAgent.getInstance().getActivity();
		if(activity != null)
		{
			activity.runOnUiThread(new Runnable() {    
		        @Override
		        public void run()
		        {
		            // Only 1 turns multi-touch on; 0, 2 or any other value turns it off.
		            activity.getGLSurfaceView().setMultipleTouchEnabled(show == 1);
		        }
		    });
		}
	}
	
	// 电量
	public static float getBatteryLevel()
	{
        // Fraction 0 to 1 from the cached receiver; 0 until the first battery intent is seen.
        return sBatteryReceiver.sBatteryLevel;
    }
	
	public static String getNetworkType()
	{
        ConnectivityManager  connectMgr = (ConnectivityManager)getInstance().getActivity().getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo  mobNetInfo = connectMgr.getActiveNetworkInfo();
        // Stays "NotAvailable" when no network is active or connected, and also for connected
        // types other than Wi-Fi and mobile.
        String netType = "NotAvailable";
        
        if (mobNetInfo != null && mobNetInfo.isConnected())
    	{
    		if (mobNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
    			netType = "WIFI";
    		}
    		else if(mobNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
    		{
    			// Starts from the platform subtype name, so a subtype the switch does not list
    			// returns that raw name.
    			netType = mobNetInfo.getSubtypeName();
    			int subType = mobNetInfo.getSubtype();
    			Log.e("cocos2d-x", "Network getSubtypeName : " + netType);
    			
                // Maps known radio types to generations, e.g. NETWORK_TYPE_LTE gives "4G" and HSPA
                // gives "3G".
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        netType = "5G";
                        break;
                    default:
                        // 中国移动 联通 电信 三种3G制式
                        if (netType.equalsIgnoreCase("TD-SCDMA")
                                || netType.equalsIgnoreCase("WCDMA")
                                || netType.equalsIgnoreCase("CDMA2000")) {
                            netType = "3G";
                        } 
                        break;
                }
                Log.e("cocos2d-x", "Network getSubtype : " + subType);
    		}
    	}
        Log.e("cocos2d-x", "Network Type : " + netType);
        return netType;
	}
	
	//获取内存信息
	public static int getTotalMemorySize()
    {
    	int totalSize = 0;
    	
    	ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
    	ActivityManager am = (ActivityManager)getInstance().getActivity().getSystemService(Context.ACTIVITY_SERVICE);
    	am.getMemoryInfo(outInfo);
    	// totalMem is in bytes and is divided by 1,000,000, so the result is decimal megabytes;
    	// for example 8,000,000,000 bytes gives 8000.
    	totalSize = (int) (outInfo.totalMem/1000000);
    	
        Log.i("cocos2d-x", "getTotalMemorySize " + totalSize);
        return totalSize;
    }

    public static int getMemory()
    {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo(); // Debug.MemoryInfo是专门用来存储内存快照的类
        Debug.getMemoryInfo(memoryInfo); // 获取当前应用的内存快照
        // Integer division, so for example 153,600 kB of total PSS gives 150.
        int mem = memoryInfo.getTotalPss() / 1024; // 取出总内存，单位是 kb, 需要转换成MB

        return mem;
    }
   
    public static String getIMEI()
    {
        String imei = null;
        TelephonyManager tm = (TelephonyManager)getInstance().getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
        {
        	try 
            {
        		// The device id is read only with READ_PHONE_STATE granted, and any Throwable from
        		// the read is ignored, so the method never throws here.
        		if(getInstance().getActivity().checkPermission(Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED)
                {
                    imei = tm.getDeviceId();
                }
            } 
        	catch (Throwable e) 
            {
            }
        }
        
        // Null and empty both come back as null, so callers get either a trimmed id or null.
        if (TextUtils.isEmpty(imei)) {
            return null;
        }

        return imei.trim();
    }

	public static String getSerialno()
    {
        String serial = "";
        try 
        {
            // Calls the hidden SystemProperties.get through reflection. A failed lookup returns
            // null, while a missing property comes back as an empty string.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("get", String.class);
            serial = (String) method.invoke(null, "ro.serialno");
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            return null;
        }
        
        if (serial != null)
        {
        	return serial;
        }
        else
        {
        	return "";
        }
    }

    //-----------------------sdk相关调用---------------------

    public static String callStrSdkFunc(String funcName, String moduleName, String obj) throws JSONException {
        {
        	// Empty obj skips parsing; a non-empty obj must be a valid JSON object, or
        	// JSONException reaches the caller. The return value is an empty string for every
        	// input that parses.
        	JSONObject jsonParam = null;
            if (!obj.equals("")) {
                jsonParam = new JSONObject(obj);
            }

            return "";
        }
    }

    public static boolean callBoolSdkFunc(String funcName, String moduleName, String obj) throws JSONException {
        {
             {
            	 // Same parsing rule as callStrSdkFunc; after parsing, the result is false.
            	 JSONObject jsonParam = null;
                 if (!obj.equals("")) {
                     jsonParam = new JSONObject(obj);
                 }

                 return false;
             }
        }
    }

    public static void callSdkFunc(String funcName, String moduleName, String obj) throws JSONException {
    	// Same parsing rule; malformed JSON in obj is the only way this method throws.
    	JSONObject jsonParam = null;
        if (!obj.equals("")) {
					jsonParam = new JSONObject(obj);
        }
    }

	public static int getBatteryLevelEx()
	{
		// Converts the cached fraction to a whole percent, rounded down; for example 0.75 gives 75
		// and a full battery gives 100.
		return (int)Math.floor(sBatteryReceiver.sBatteryLevel * 100);
    }

	public static int checkPushPermission(int type)
	{
		// Returns 0 before initWithActivity and 1 after it, whatever type is passed.
		if(getInstance().getActivity() == null ){
			return 0;
		}

		Log.i("cocos2d-x", "checkPushPermission 00000 ");
		return 1;
	}

	public static int openNotificationSetting(int type)
	{
		if(getInstance().getActivity() == null ){
			return 0;
		}
		Log.i("cocos2d-x", "openNotificationSetting 00000 ");
		// Returns NotifyUtils' result unchanged, after the same activity check as
		// checkPushPermission.
		return NotifyUtils.getInstance().openNotificationSetting(type);
	}

	public static int getMicrophonePermission()
	{
		Activity activity = getInstance().getActivity();
		// Returns 1 when RECORD_AUDIO is already granted. Otherwise it starts a request and
		// returns 0 at once; the user's answer arrives later in the activity's permission callback
		// under code 101.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {

				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_MICROPHONE_CAMERA);
			} else {
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_MICROPHONE_CAMERA);
			}

			return 0;
		}
		return 1;
	}

	public static void shareWeb(String title, String content, String backUrl, String picUrl, String shareUrl){
	}

	public static void shareImage(String title, String content, String image){
	}

	public static void shareText(String title, String content, String appName){
	}

	public static void setApplicationIconBadgeNumber(int number){

	}
}

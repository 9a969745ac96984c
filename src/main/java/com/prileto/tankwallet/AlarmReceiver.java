/*
 * Schedules local notifications for the Unity game with AlarmManager and posts them when the alarm
 * broadcast arrives. Unity calls the public Register and Unregister. Register stores each
 * notification in the "Notification" preferences under its id. That same id serves as the
 * PendingIntent request code and the notification id for every firing and cancel. Alarms do not
 * survive a reboot, so the boot broadcast reloads the stored entries and schedules them again
 * without saving. A non-repeating alarm marks its entry disabled when it fires, so it is not
 * rescheduled later.
 */
package com.prileto.tankwallet;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver
{
	/**
	 * LoadAllNotification scans ids from 0 up to this count, so only ids 0 to 9 are restored after
	 * boot; another id still fires until a reboot but is never rescheduled.
	 */
	static final int NotificationCount = 10;
	//period(ms). 24h
	static final long RepeatInterval = AlarmManager.INTERVAL_DAY;
	
	/**
	 * Holder for one notification's fields, passed into the alarm intent and stored in
	 * preferences.
	 */
	static class BleachNotification
	{
		public BleachNotification(int id, String name, String title, String content, long triggerMillis, boolean repeat)
		{
			this.Id = id;
			this.Name = name;
			this.Title = title;
			this.Content = content;
			// A repeating time in the past moves forward by whole days, while a one-shot time is
			// kept as given, even if it has already passed.
			this.TriggerMillis = repeat ? GetNextRepeatTime(triggerMillis) : triggerMillis;
			this.Repeat = repeat;
		}
		
		private long GetNextRepeatTime(long time)
		{
			long now = System.currentTimeMillis();
            // Adds whole intervals until the time is not before now: a time 30 hours ago becomes 6
            // hours ago, then 18 hours from now, keeping the same time of day.
            while(time < now)
                time += RepeatInterval;
            return time;
		}
		public int Id;
		public String Name;
		public String Title;
		public String Content;
		public long TriggerMillis;
		public boolean Repeat;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		Log.d("Unity", "Bleach: onReceive......................" + action);
		
		//boot system
		if(action != null && action.equals(Intent.ACTION_BOOT_COMPLETED))
		{
			//reregister all notification
			ArrayList<BleachNotification> bnList = LoadAllNotification(context);
			for(BleachNotification bn : bnList)
			{
				// Stored entries are already saved, so isSave is false; repeating ones get their
				// next future daily time from the constructor.
				Register(context, bn, false);
			}
		}
		//alarm manager
		else
		{
			//not repeat, set as disabled in SharedPreferences
			if(!intent.getBooleanExtra("repeat", true))
			{
				// A missing repeat extra counts as repeating, so only one-shot alarms get here;
				// disabling a fired one-shot keeps the boot path from scheduling it again, and -1
				// means the id extra was absent.
				int id = intent.getIntExtra("id", -1);
				if(id != -1)
					DisableNotification(context, id);
			}

			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
	        ApplicationInfo applicationInfo = null;
	        try
	        {
	            PackageManager packageManager = context.getPackageManager();
	            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        }
	        catch (PackageManager.NameNotFoundException e)
	        {
	        	Log.d("Unity", "Bleach: onReceive failed, reason: get applicationInfo failed.");
	        }
	        
	        // The small icon is the application's own icon from its ApplicationInfo; auto cancel
	        // removes the notification once it is tapped.
	        Notification.Builder builder = new Notification.Builder(context);
	        builder.setSmallIcon(applicationInfo.icon);
	        builder.setContentTitle(intent.getStringExtra("title"));
	        builder.setContentText(intent.getStringExtra("content"));
	        builder.setWhen(System.currentTimeMillis());
	        builder.setAutoCancel(true);
	        
	        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	        // Tapping opens the app's launch activity; every notification uses request code 0 for
	        // this PendingIntent.
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	        builder.setContentIntent(pendingIntent);
	        
	        Notification notification = builder.build();

	        // Posting under the alarm id means a later firing of the same id replaces the shown
	        // notification, and Unregister can remove it with nm.cancel(id).
	        nm.notify(intent.getIntExtra("id", 0), notification);
	        
	        Log.d("Unity", "Bleach: notify succeed!");
		}
	} 
	
	/**
	 * Entry point for Unity: fires the given number of seconds from now, then daily when repeat is
	 * true, and saves the entry for restore after boot; needs UnityPlayer.currentActivity to be
	 * set.
	 */
	public static void Register(int id, String name, String title, String content, int seconds, boolean repeat)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.SECOND, seconds);
		long triggerMillis = cal.getTimeInMillis();

   		BleachNotification bn = new BleachNotification(id, name, title, content, triggerMillis, repeat);

   		Register(UnityPlayer.currentActivity, bn, true); 		
	}

	// After a restart no Unity activity exists, so the boot path hands in the receiver's Context.
	private static void Register(Context context, BleachNotification bn, boolean isSave)
	{
	    Intent intent = new Intent(context, AlarmReceiver.class);
	    intent.putExtra("name", bn.Name);
	    intent.putExtra("title", bn.Title);
	    intent.putExtra("content", bn.Content);
	    intent.putExtra("id", bn.Id);
	    intent.putExtra("repeat", bn.Repeat);
	    // The request code is the notification id, and FLAG_CANCEL_CURRENT drops any earlier
	    // PendingIntent for that id, so registering an id again replaces its alarm and extras.
	    PendingIntent pi = PendingIntent.getBroadcast(context, bn.Id, intent,  PendingIntent.FLAG_CANCEL_CURRENT);  
	    AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);  
	     
	    // RTC_WAKEUP uses wall-clock time and wakes the device; a repeating alarm recurs every 24
	    // hours from TriggerMillis.
	    if(bn.Repeat)
	    	am.setRepeating(AlarmManager.RTC_WAKEUP, bn.TriggerMillis, RepeatInterval, pi);
	    else
	    	am.set(AlarmManager.RTC_WAKEUP, bn.TriggerMillis, pi);  
	    

	    if(isSave)
	    	SaveNotification(bn);
	}
	
	public static void Unregister(int id)
	{
		Activity activity = UnityPlayer.currentActivity;
	    // Same target class and request code as in Register; PendingIntent matching ignores
	    // extras, so this addresses the alarm set for this id.
	    Intent intent = new Intent(activity, AlarmReceiver.class);
	    PendingIntent pi = PendingIntent.getBroadcast(activity, id, intent,  PendingIntent.FLAG_CANCEL_CURRENT);  
	    AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);  
        am.cancel(pi);
        
   	 	NotificationManager nm = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
   	 	// Also removes the notification if it is showing, then marks the stored entry disabled so
   	 	// a reboot does not restore it.
   	 	nm.cancel(id);
        
   	 	DisableNotification(activity, id);
        Log.d("Unity", "Bleach: Cancel, id: " + id);
	}
	
	private static void DisableNotification(Context context, int id)
	{
       SharedPreferences sp = context.getSharedPreferences("Notification", Activity.MODE_PRIVATE);
   	   SharedPreferences.Editor editor = sp.edit();
   	   String key = String.valueOf(id);
   	   // -1 marks the entry disabled; its other fields stay stored, but LoadAllNotification skips
   	   // it.
   	   editor.putInt(key, -1);
   	   editor.commit();
	}
	
	private static void SaveNotification(BleachNotification bn)
	{
       // Writes through the Unity activity rather than a passed Context; key id holds 1 for
       // enabled, and the fields sit under the id plus a suffix, for example "3title".
       SharedPreferences sp = UnityPlayer.currentActivity.getSharedPreferences("Notification", Activity.MODE_PRIVATE);
   	   SharedPreferences.Editor editor = sp.edit();
   	   String key = String.valueOf(bn.Id);
   	   editor.putInt(key, 1);
   	   
   	   editor.putString(key + "name", bn.Name);
   	   editor.putString(key + "title", bn.Title);
   	   editor.putString(key + "content", bn.Content);
   	   editor.putLong(key + "triggerTime", bn.TriggerMillis);
   	   editor.putBoolean(key + "repeat", bn.Repeat);
   	   
   	   // commit writes synchronously, so the entry is stored before Register returns.
   	   editor.commit();
	}
	
     private static ArrayList<BleachNotification> LoadAllNotification(Context context)
     {
       ArrayList<BleachNotification> notificationList = new ArrayList<BleachNotification>();
       SharedPreferences sp = context.getSharedPreferences("Notification", Activity.MODE_PRIVATE);
       for(int i = 0; i < NotificationCount; i++)
       {
         String key = String.valueOf(i);
         int enabled = sp.getInt(key, -1);
         if(enabled == -1)
           continue;
         
         // Missing fields fall back to empty text, time 0 and non-repeating; a repeating entry's
         // stored time is advanced to its next future day by the constructor.
         BleachNotification bn = new BleachNotification(i, sp.getString(key + "name", ""), sp.getString(key + "title", ""), sp.getString(key + "content", ""), sp.getLong(key + "triggerTime", 0), sp.getBoolean(key + "repeat", false));
         notificationList.add(bn);
       }

       return notificationList;
     }
}

package dk.jaltator.notifications;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Posts a notification for an alarm broadcast, using the activity class name, subtitle and ID
 * carried in the intent extras.
 */
public class NotificationAlarmReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Get the extra message data
		Bundle bundle = intent.getExtras();

		// Extras must hold "contextClassName"; without them getString is called on a null bundle
		// and the receiver throws.
		Log.d(AndroidNotificationsPlugin.TAG, "Received alarm");

		// Create component name from the activity class name passed in the extras
		ComponentName comp = new ComponentName(context.getPackageName(), bundle.getString("contextClassName"));
		Intent notificationIntent = new Intent().setComponent(comp);

		// The pending intent (the class to start on click)
		// Request code 0 with FLAG_UPDATE_CURRENT means every alarm shares one pending intent,
		// whose extras are replaced by the latest one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Create notification
		Notification note = new NotificationCompat.Builder(context)
			.setDefaults(Notification.DEFAULT_ALL)
			.setContentTitle(context.getResources().getString(getIdentifier(context, "string", "app_name")))
			.setContentText(bundle.getString("subtitle"))
			.setSmallIcon(getIdentifier(context, "drawable", "ic_stat_gcm"))
			.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
			.setAutoCancel(true)
			.setContentIntent(pendingIntent)
			.build();

		// Get message id
		int notificationId = bundle.getInt("ID");

		// Show the notification
		if(!isActive(context)) {
			// The notification is posted only when isActive reports the app is not in the
			// foreground.
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Alarms that reuse an ID replace the earlier notification rather than adding a new
            // one.
            notificationManager.notify(notificationId, note);
        }
	}
    
    
    /*
	 * Check if the application is alive and in the foreground
	 */
	public boolean isActive(Context context)
    {
    	// Every path below assigns the result, so this starting value is never returned as is.
    	boolean isActive = true;
    	
    	// Any failure, including the class not being present, falls through to the catch and
    	// counts as not active.
    	try {
            // Try to get the Unity Player activity
    		Field unityPlayerActivityField = Class.forName("com.unity3d.player.UnityPlayer").getField("currentActivity");
    		
    		// getField throws instead of returning null when the field is missing, so the catch
    		// covers that case.
    		if (unityPlayerActivityField == null) {
    			Log.d(AndroidNotificationsPlugin.TAG, "Application NOT is alive");
    			isActive = false;
    		} else {
    			Log.d(AndroidNotificationsPlugin.TAG, "Application is alive");
    			
				ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
		        // Only the single top task is compared; an empty task list throws and is reported
		        // as not active.
		        String packageName = taskInfo.get(0).topActivity.getPackageName();
		        String curPackageName = context.getPackageName();
		        
		        if (curPackageName.equals(packageName)) {
		            Log.d(AndroidNotificationsPlugin.TAG, "Application is in foreground");
		            isActive = true;
		        } else {
		            Log.d(AndroidNotificationsPlugin.TAG, "Application is in background");
		            isActive = false;
		        }
    		}
    	} catch (Exception e) {
    		Log.d(AndroidNotificationsPlugin.TAG, "got an exception: " + e.getMessage());
    		
    		Log.d(AndroidNotificationsPlugin.TAG, "Application not active");
    		isActive = false;
    	}

    	return isActive;
    }
    
	/*
	 * Get the resource identifier for a given resource type and name
	 */
    private static int getIdentifier(Context context, String type, String name)
	{
    	String packageName = context.getPackageName();
    	Resources res = context.getResources();
    	
    	// A fully qualified "package:type/name" string is passed, so the type and package
    	// arguments stay null; an unknown name yields 0.
    	return res.getIdentifier(packageName + ":" + type + "/" + name, null, null);
	}
}

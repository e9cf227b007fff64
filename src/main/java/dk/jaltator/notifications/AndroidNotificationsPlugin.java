/*
 * Schedules a one-shot alarm, keyed by the caller's id, that later broadcasts to
 * NotificationAlarmReceiver. The broadcast carries the activity's class name, the subtitle and the
 * id as extras. The plugin only sets the alarm, so what the notification shows and whether it is
 * posted are decided when the alarm fires.
 */
package dk.jaltator.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import dk.jaltator.player.Plugin;

/**
 * Schedules local notifications: an alarm that NotificationAlarmReceiver turns into a notification.
 */
public class AndroidNotificationsPlugin extends Plugin {
	public final static String TAG = "dk.jaltator.notifications.AndroidNotificationsPlugin";

	public void scheduleNotification(int id, int secondsFromNow, String subtitle) {
		Log.d(TAG, "scheduleNotification " + id + " in " + secondsFromNow + "s");
		Activity activity = getActivity();
		Intent intent = new Intent(activity, NotificationAlarmReceiver.class);
		intent.putExtra("contextClassName", activity.getClass().getName());
		intent.putExtra("subtitle", subtitle);
		intent.putExtra("ID", id);
		// One pending intent per id, so alarms with other ids stay set.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP counts from wall-clock time and wakes the device when due. The 1000L makes
		// the product a long, so large delays do not overflow int; for example, 60 seconds becomes
		// now + 60000 ms.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + secondsFromNow * 1000L, alarmIntent);
	}
}

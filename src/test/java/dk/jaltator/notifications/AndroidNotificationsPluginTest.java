/*
 * Schedules notifications through AndroidNotificationsPlugin and fires their alarms by hand. The
 * test checks whether a notification is posted and what it shows. One id keeps one notification,
 * and a later subtitle replaces the earlier one. Nothing is posted while the player is the running
 * task's top activity.
 */
package dk.jaltator.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import dk.jaltator.player.Host;
import dk.jaltator.player.TactilePlayerActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AndroidNotificationsPluginTest
{
	/**
	 * Each test sets this field before calling the helpers below.
	 */
	private TactilePlayerActivity activity;

	/** Schedules a notification through the plugin, then lets its alarm go off. */
	private void scheduleAndFire(int id, String subtitle)
	{
		ShadowAlarmManager alarms = shadowOf((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE));
		// The alarm's trigger time must lie between 60000 ms after the time before the call and
		// 60000 ms after the time after it.
		long before = System.currentTimeMillis();
		Host.plugin(AndroidNotificationsPlugin.class).scheduleNotification(id, 60, subtitle);
		// This is the earliest pending alarm, which here is the one just set.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
		alarms.fireAlarm(alarm);
		// Firing only queues the broadcast, so the main looper is idled to run
		// NotificationAlarmReceiver.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowNotificationManager notifications()
	{
		return shadowOf((NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void anAlarmInTheBackgroundPostsTheNotificationOnceForItsId()
	{
		activity = Host.start().get();
		scheduleAndFire(7, "Your lives are full");
		// The same id is used twice, so the second alarm's notification replaces the first under
		// id 7.
		scheduleAndFire(7, "Your lives are full again");

		assertEquals(1, notifications().size());
		Notification notification = notifications().getNotification(7);
		assertEquals("Tactile Player", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your lives are full again", notification.extras.getString(Notification.EXTRA_TEXT));
		// The notification opens the activity whose class was sent with the alarm.
		assertEquals(TactilePlayerActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void anAlarmWhileThePlayerIsInFrontPostsNothing()
	{
		activity = Host.start().get();
		// A fake running task whose top activity is the player stands for the player being in
		// front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(activity, TactilePlayerActivity.class);
		shadowOf((ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		scheduleAndFire(7, "Your lives are full");
		assertEquals(0, notifications().size());
	}
}

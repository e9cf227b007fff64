/*
 * Runs the player from a script of one command per line, taking both Unity's part and the host's.
 * Each line is split into words. The first word is either a lifecycle or system command (pause,
 * resume, alarm, push and so on) or a plug-in class name followed by a method and its arguments.
 * After each step the main looper is idled, and after alarm and push the active notifications are
 * printed. Plug-in calls are matched by name and argument count, and their arguments are converted
 * from text.
 */
package dk.jaltator.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import dk.jaltator.gcm.GCMIntentService;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays Unity's part and the host's. It starts TactilePlayerActivity, then runs the
 * steps of the file named by -Dcalls, printing the log, each message to Unity and each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerExample
{
	/**
	 * A word is either the text inside double quotes, without the quotes, or a run of non-space
	 * characters. For example, push "Lives full" level=3 gives [push, Lives full, level=3].
	 */
	private static final Pattern ARG = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	@Test
	public void run() throws Exception
	{
		// Log lines go to standard output, in between the echoed steps and the answers.
		ShadowLog.stream = System.out;
		ActivityController<TactilePlayerActivity> controller = Robolectric.buildActivity(TactilePlayerActivity.class).setup();
		// The script path comes from the calls system property, or from examples/calls.txt if that
		// is not set.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt"))))
		{
			List<String> words = new ArrayList<String>();
			Matcher m = ARG.matcher(line.trim());
			while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
			// Blank lines and lines whose first word starts with # are skipped.
			if (words.isEmpty() || words.get(0).startsWith("#")) continue;
			System.out.println("> " + line.trim());
			String command = words.get(0);
			step(controller, words);
			// Idling runs whatever the step posted, such as receivers, before the next line.
			shadowOf(Looper.getMainLooper()).idle();
			if (command.equals("alarm") || command.equals("push")) printNotifications(controller.get());
		}
	}

	private void step(ActivityController<TactilePlayerActivity> controller, List<String> words) throws Exception
	{
		Activity activity = controller.get();
		String command = words.get(0);
		if (command.equals("pause")) controller.pause();
		else if (command.equals("resume")) controller.resume();
		else if (command.equals("stop")) controller.stop();
		else if (command.equals("restart")) controller.restart();
		else if (command.equals("newIntent")) controller.newIntent(new Intent());
		else if (command.equals("back")) activity.onBackPressed();
		else if (command.equals("destroy")) controller.destroy();
		else if (command.equals("result"))
		{
			ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			// OK gives RESULT_OK; any other word gives RESULT_CANCELED.
			int resultCode = words.get(1).equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
			// The intent that was started also serves as the result's data.
			shadowOf(activity).receiveResult(started.intent, resultCode, started.intent);
		}
		else if (command.equals("alarm"))
		{
			ShadowAlarmManager alarms = shadowOf((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE));
			// This fires the earliest alarm still pending.
			alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		}
		else if (command.equals("push"))
		{
			Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", words.get(1));
			// A third word becomes the payload; without one, the push has no payload extra.
			if (words.size() > 2) message.putExtra("payload", words.get(2));
			activity.sendBroadcast(message);
			shadowOf(Looper.getMainLooper()).idle();
			// The receiver's start is only recorded, so the service is built from that intent and
			// run here.
			Intent started = shadowOf(activity.getApplication()).getNextStartedService();
			Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
		}
		else call(words);
	}

	private void printNotifications(Context context)
	{
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification shown : manager.getActiveNotifications())
		{
			Bundle extras = shown.getNotification().extras;
			System.out.println("notification " + shown.getId() + ": " + extras.get(Notification.EXTRA_TITLE) + " - " + extras.get(Notification.EXTRA_TEXT));
		}
	}

	private void call(List<String> words) throws Exception
	{
		// The first word is looked up as a registered plug-in class name, the second is the
		// method, and the rest are its arguments.
		Plugin plugin = PluginManager.instance().getPlugin(words.get(0));
		List<String> args = words.subList(2, words.size());
		if (plugin == null)
		{
			System.out.println("no plugin " + words.get(0));
			return;
		}
		for (Method method : plugin.getClass().getMethods())
		{
			// The first public method with this name and number of parameters is used, so among
			// overloads with the same count, the one getMethods returns first wins.
			if (!method.getName().equals(words.get(1)) || method.getParameterTypes().length != args.size()) continue;
			Object[] values = new Object[args.size()];
			for (int i = 0; i < values.length; i++)
			{
				Class<?> type = method.getParameterTypes()[i];
				String arg = args.get(i);
				// Parameters of type int, float or boolean are parsed from the text; every other
				// type gets the string itself. For example, "5" becomes 5 for an int.
				// Boolean.valueOf gives false for any text except "true", ignoring case.
				values[i] = type == int.class ? Integer.valueOf(arg) : type == float.class ? Float.valueOf(arg) : type == boolean.class ? Boolean.valueOf(arg) : arg;
			}
			Object answer = method.invoke(plugin, values);
			// Only methods that return a value print an answer line.
			if (method.getReturnType() != void.class) System.out.println("= " + answer);
			return;
		}
		System.out.println("no method " + words.get(1) + " with " + args.size() + " arguments");
	}
}

/*
 * Sends GCM intents through the manifest's receiver into GCMIntentService, just as the platform
 * would deliver them. It checks the notifications that push messages create and the log lines that
 * registration intents produce. The deliver helper chains the broadcast, the receiver that starts
 * the service, and a synchronous run of the service.
 */
package dk.jaltator.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import dk.jaltator.player.Host;
import dk.jaltator.player.R;
import dk.jaltator.player.TactilePlayerActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	/** Delivers a GCM intent to the manifest's receiver, as Android would, then runs the service it starts. */
	private void deliver(Intent intent)
	{
		// The broadcast queues the receiver on the main looper. Idling the looper runs it, and the
		// receiver then asks for the service to start.
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only records a started service, so the service is built from that intent and
		// its handleIntent is run here. With no pending start, getNextStartedService gives null.
		Robolectric.buildIntentService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
	}

	private void push(String alert, String payload)
	{
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", alert);
		// The payload extra is left out when it is null, so a test can check that it is absent
		// rather than empty.
		if (payload != null) message.putExtra("payload", payload);
		deliver(message);
	}

	private Notification notification(int id)
	{
		return shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void aPushMessageBecomesANotificationThatOpensThePlayer()
	{
		push("A new level is out", "level=42");
		// The first push after launch is posted under id 1.
		Notification notification = notification(1);
		assertEquals("Tactile Player", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("A new level is out", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_stat_gcm, notification.getSmallIcon().getResId());
		assertNotNull(notification.getLargeIcon());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// The saved intent is the one the notification opens. It must target the player, mark that
		// the notification launched it, and carry the push payload.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(TactilePlayerActivity.class.getName(), opens.getComponent().getClassName());
		assertTrue(opens.getBooleanExtra("LaunchedFromNotification", false));
		assertEquals("level=42", opens.getStringExtra("payload"));
	}

	@Test
	public void eachMessageGetsTheNextIdAndOnlyItsOwnPayload()
	{
		// Three pushes get ids 1, 2 and 3 in order. The second has no payload, which shows that no
		// payload carries over from the first.
		push("First", "level=1");
		push("Second", null);
		push("Third", "level=3");
		assertEquals("level=1", shadowOf(notification(1).contentIntent).getSavedIntent().getStringExtra("payload"));
		assertFalse(shadowOf(notification(2).contentIntent).getSavedIntent().hasExtra("payload"));
		assertEquals("Third", notification(3).extras.getString(Notification.EXTRA_TEXT));
		assertEquals("level=3", shadowOf(notification(3).contentIntent).getSavedIntent().getStringExtra("payload"));
	}

	@Test
	public void registrationAndErrorsAreLoggedAndARetryAsksForTheManifestsSenderId()
	{
		String registration = "com.google.android.c2dm.intent.REGISTRATION";
		deliver(new Intent(registration).putExtra("registration_id", "reg-1"));
		deliver(new Intent(registration).putExtra("unregistered", "reg-1"));
		// SERVICE_NOT_AVAILABLE is logged as recoverable and ACCOUNT_MISSING as a plain error.
		deliver(new Intent(registration).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		deliver(new Intent(registration).putExtra("error", "ACCOUNT_MISSING"));

		assertEquals(Arrays.asList("Device registered: regId = reg-1", "Device unregistered: regId = reg-1",
				"Received recoverable error: SERVICE_NOT_AVAILABLE", "Received error: ACCOUNT_MISSING"), Host.log("dk.jaltator.gcm.GCMIntentService"));
		// Only the recoverable error schedules a retry, logged by the base service with the sender
		// id declared in the manifest.
		assertEquals(Arrays.asList("Registration to retry for senders 123456789012"), Host.log("GCMBaseIntentService"));
	}
}

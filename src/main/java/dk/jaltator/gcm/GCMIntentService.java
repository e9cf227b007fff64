/*
 * Handles push messages delivered through GCM by posting a notification that opens
 * TactilePlayerActivity, attaching the message's payload when there is one. Registration and error
 * callbacks only log. A counter kept in SharedPreferences gives each notification its own id, and
 * it is bumped after each post so notifications stack instead of replacing each other. Icons and
 * the title string are looked up by name at runtime rather than through R fields. The nested
 * Receiver directs GCM broadcasts to this service.
 */
package dk.jaltator.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMBroadcastReceiver;

import dk.jaltator.player.TactilePlayerActivity;

public class GCMIntentService extends GCMBaseIntentService {
    private final static String TAG = "dk.jaltator.gcm.GCMIntentService";

    @Override
    protected String[] getSenderIds(Context context) {
        // Registers with exactly one sender id, taken from Utils.getSenderId.
        return new String[] {Utils.getSenderId(context)};
    }

    /**
     * Method called on device registered
     * */
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
    }

    /**
     * Method called on device unregistered
     * */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered: regId = " + registrationId);
    }

    /**
     * Method called on Receiving a new message
     * */
    @Override
    protected void onMessage(Context context, final Intent intent) { 
        Log.i(TAG, "Received push message in background");
        // The "alert" extra becomes the notification text; it is null if the message has none.
        String message = intent.getStringExtra("alert");
        String payload = null;
        // Payload stays null when the extra is missing, and then no payload extra is put on the
        // launch intent.
        if (intent.hasExtra("payload")) payload = intent.getStringExtra("payload");
        generateNotification(context, message, payload);
    }

    /**
     * Method called on Error
     * */
    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        
        return super.onRecoverableError(context, errorId);
    }

    
    private static SharedPreferences getPreferences(Context context) {
		// One private preferences file, named by TAG, holds the notification counter.
		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    } 
    
    private static int getIdentifier(final Context context, final String type, final String identifier) {
		final String packageName = context.getPackageName();
		final Resources res = context.getResources();
		// For type "string", name "app_name" and package p the key is "p:string/app_name"; because
		// the full name carries type and package, the last two arguments can be null. A missing
		// resource yields 0.
		final String key = packageName + ":" + type + "/" + identifier;
		return res.getIdentifier(key, null, null);
    }
    
    private static String getStringFromIdentifier(final Context context, final String identifier) {
		final Resources res = context.getResources();
		// If the string resource does not exist the id is 0 and getString throws
		// Resources.NotFoundException.
		return res.getString(getIdentifier(context, "string", identifier));
    }
	
    private static void generateNotification(Context context, String message, String payload) {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	SharedPreferences prefs = getPreferences(context);
    	
    	Intent notificationIntent = new Intent(context, TactilePlayerActivity.class);
		// Starting an activity from a service context requires a new task.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra("LaunchedFromNotification", true);
		if (payload != null) {
			notificationIntent.putExtra("payload", payload);
		}
        // The counter starts at 1 when nothing has been stored yet.
        int notificationId = prefs.getInt("notificationId", 1);
    	// The id is the request code, so each notification keeps a PendingIntent with its own payload.
    	PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, 0);
		
    	// The title comes from the app_name string, the small icon from ic_stat_gcm and the large
    	// icon from app_icon; auto-cancel removes the notification when it is tapped.
    	Notification notification = new NotificationCompat.Builder(context)
			.setDefaults(Notification.DEFAULT_ALL)
			.setContentTitle(getStringFromIdentifier(context, "app_name"))
			.setContentText(message)
			.setSmallIcon(getIdentifier(context, "drawable", "ic_stat_gcm"))
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getIdentifier(context, "drawable", "app_icon")))
			.setAutoCancel(true)
			.setContentIntent(contentIntent)
			.build();
    	
        // Reusing the counter as the notification id means each post adds a notification rather
        // than replacing the previous one.
        manager.notify(notificationId, notification);
        
        SharedPreferences.Editor editor = prefs.edit();
        // After the first message the stored value is 2, so the next message uses id 2, and so on;
        // commit writes synchronously.
        editor.putInt("notificationId", notificationId+1); 
        editor.commit();
    }
    
	public static class Receiver extends GCMBroadcastReceiver {
		@Override
		protected String getGCMIntentServiceClassName(Context context) {
			// TAG equals this service's fully qualified class name, so it doubles as the class
			// name GCM needs.
			return TAG;
		}
	}
}

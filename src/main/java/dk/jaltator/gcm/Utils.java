package dk.jaltator.gcm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class Utils {
	private final static String TAG = "dk.jaltator.gcm.Utils";

	public static String getSenderId(Context context) {
		String senderId = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// The manifest names it with GCMSenderId, through a string resource so that it stays text.
			senderId = ai.metaData.getString("GCMSenderId");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Failed to get GCM Sender Id. Message: " + e.getMessage());
		}
		// Null when the package cannot be looked up; that failure is only logged, so callers must
		// cope with a missing sender id.
		return senderId;
	}
}

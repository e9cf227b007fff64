/*
 * On every resume, decides whether to register the HockeyApp update manager and crash manager,
 * using the debuggable flag and manifest meta-data: HockeyAppUpdatesEnabled (default false),
 * HockeyAppCrashesEnabled (default true) and HockeyAppAppId. Updates are registered only for
 * debuggable builds with updates enabled, with an expiry 30 days after the build time taken from
 * the APK's classes.dex entry. Crash reporting is registered for every non-debuggable build and
 * for debuggable builds only when enabled. Without an app id neither manager is registered.
 */
package dk.jaltator.hockeysdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import dk.jaltator.player.Plugin;

import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;
import net.hockeyapp.android.UpdateManagerListener;

public class HockeySDKPlugin extends Plugin {
	private final static String TAG = "dk.jaltator.hockeysdk.HockeySDKPlugin"; 
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Updates are checked before crashes on each resume.
		checkForUpdates(getActivity());
		checkForCrashes(getActivity());
	}
	
	private boolean isDebuggable(Context context) {
		boolean debuggable = false;
		try {
		    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		    // When the package lookup fails the build counts as not debuggable.
		    if ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
		        debuggable = true;
		    }
		} catch (PackageManager.NameNotFoundException e) {
		    Log.e(TAG, "Unexpected NameNotFoundException: " + e.getMessage());
		}
		return debuggable;
	}
	
	private boolean isHockeyAppUpdatesEnabled(Context context) {
		boolean enabled = false;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// Absent key means updates are off.
			enabled = bundle.getBoolean("HockeyAppUpdatesEnabled", false);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Failed to get HockeyApp App Updates Enabled. Message: " + e.getMessage() + ", Stack: " + e.getStackTrace());
		}
		return enabled;
	}
	
	private boolean isHockeyAppCrashesEnabled(Context context) {
		boolean enabled = false;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// Absent key means crash reporting is on.
			enabled = bundle.getBoolean("HockeyAppCrashesEnabled", true);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Failed to get HockeyApp App Updates Enabled. Message: " + e.getMessage() + ", Stack: " + e.getStackTrace());
		}
		return enabled;
	}
	
	private String getHockeyAppAppId(Context context) {
		String appId = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// Null when the key is absent; both callers then skip registration.
			appId = bundle.getString("HockeyAppAppId");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Failed to get HockeyApp App Id. Message: " + e.getMessage() + ", Stack: " + e.getStackTrace());
		}
		return appId;
	}
	
	private void checkForCrashes(Context context) {
		// A release build always gets here; a debuggable build only if crashes are enabled, e.g.
		// debuggable with no key uses the default true and still registers.
		if (!isDebuggable(context) || isHockeyAppCrashesEnabled(context)) {
			String appId = getHockeyAppAppId(context);
			if (appId != null) {
				Log.i(TAG, "Registering HockeyApp crash manager");
				CrashManager.register(context, appId);
			}
		} else {
			// Both checks run again here only to build the log line.
			Log.d(TAG, "Not registering HockeyApp crash manager. isDebuggable: " + isDebuggable(context) + ", isHockeyAppCrashesEnabled:" + isHockeyAppCrashesEnabled(context));
		}
	}
	
	private Date getExpiryDate(Activity activity) {
		// Get the build time of the app by simply getting the modified time of the classes.dex file in its package.
		Date date;
		try {
		    ApplicationInfo ai = activity.getPackageManager().getApplicationInfo( activity.getPackageName(), 0 );
		    // sourceDir is the path of the installed APK, opened as a zip to read entry times.
		    ZipFile zf = new ZipFile(ai.sourceDir);
		    ZipEntry ze = zf.getEntry("classes.dex");
		    long time = ze.getTime();
		    // The L suffix keeps the sum in long: 30 days is 2,592,000,000 ms, above the int
		    // maximum of 2,147,483,647.
		    date = new Date(time + 30L*24*60*60*1000);    // 30 days after build
		}
		catch( Exception e ) {
		    Log.d(TAG, "Failed to get build time. Build will expire now!");
		    // Any failure, including a missing classes.dex entry giving null, falls back to now,
		    // so the build counts as already expired.
		    date = new Date();
		}
		return date;
	}
	
	private void checkForUpdates(final Activity activity) {
		// Both conditions are required here, unlike the crash check, which accepts any
		// non-debuggable build.
		if (isHockeyAppUpdatesEnabled(activity) && isDebuggable(activity)) {
			String appId = getHockeyAppAppId(activity);
			if (appId != null) {
				// Final so the anonymous listener can capture it; computed once per registration.
				final Date expireTime = getExpiryDate(activity);
				Log.i(TAG, "Registering HockeyApp update manager. Build expires " + expireTime.toString());
				UpdateManager.register(activity, appId, new UpdateManagerListener() {
					@Override
					public Date getExpiryDate() { 
						return expireTime; 
					}
				});
			}
		} else {
			Log.d(TAG, "Not registering HockeyApp update manager. isDebuggable: " + isDebuggable(activity) + ", isHockeyAppUpdatesEnabled:" + isHockeyAppUpdatesEnabled(activity));
		}
	}
}

/*
 * Exposes device and package details to callers and forwards activity lifecycle events through
 * UnitySendMessage to the "ActivityManager" target. The isLaunching flag keeps the resume that
 * comes with launch from being forwarded, so only later resumes are reported. New intents are
 * always forwarded. Version lookups fall back to -1 or an empty string when the package cannot be
 * found.
 */
package dk.jaltator.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import dk.jaltator.player.Plugin;

public class ActivityPlugin extends Plugin {
	private final static String TAG = "dk.jaltator.activity.ActivityPlugin"; 
	/**
	 * True until the first onResume has finished, so it marks the resume that belongs to launch.
	 */
	private boolean isLaunching = true;
	
	@Override 
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume: " + isLaunching);
		// On the first resume the flag is still true and nothing is sent; the next line clears it,
		// so the second and every later resume is forwarded.
		if (!isLaunching) UnitySendMessage("ActivityManager", "onResume", "");
		isLaunching = false;								 
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent");
		UnitySendMessage("ActivityManager", "onNewIntent", "");
	}
	
	public String getManufacturer() {
		Log.d(TAG, "getManufacturer");
		return Build.MANUFACTURER;
	}
	
	public String getPackageName() {
		Log.d(TAG, "getPackageName");
		return getActivity().getPackageName();
	}
	
	public int getPackageVersionCode() {
		Log.d(TAG, "getPackageVersionCode");
		int versionCode;
		try {
			// Flags 0 ask for no extra package data; only the version fields are read.
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getPackageName(), 0);
		    versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		    Log.e(TAG, "could not find application package " + getPackageName());
		    // -1 lets callers tell a failed lookup from a real version code.
		    versionCode = -1;
		}
		return versionCode;
	}
	
	public String getPackageVersionName() {
		Log.d(TAG, "getPackageVersionName");
		String versionName;
		try {
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getPackageName(), 0);
		    versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		    Log.e(TAG, "could not find application package " + getPackageName());
		    versionName = "";
		}
		return versionName;
	}
	
	public String uniqueGlobalDeviceIdentifier() {
		Log.d(TAG, "uniqueGlobalDeviceIdentifier");
		// Reads ANDROID_ID from secure settings through the base context's content resolver.
		return Settings.Secure.getString(getActivity().getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
	}
}

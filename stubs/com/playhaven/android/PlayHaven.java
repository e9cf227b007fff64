// Stand-in for the PlayHaven (Upsight) SDK, an ad network that serves no content here: it logs
// how it is set up.
package com.playhaven.android;

import android.content.Context;
import android.util.Log;

import com.playhaven.android.compat.UnityCompat;

public class PlayHaven
{
	private static final String TAG = "PlayHaven";

	public static void setVendorCompat(Context context, UnityCompat compat)
	{
		Log.i(TAG, "vendor compat " + compat.getClass().getSimpleName());
	}

	public static void configure(Context context, String token, String secret, String projectNumber) throws PlayHavenException
	{
		Log.i(TAG, "configured token=" + token + " secret=" + secret);
	}

	public static void setLogLevel(String level)
	{
		Log.i(TAG, "log level " + level);
	}
}

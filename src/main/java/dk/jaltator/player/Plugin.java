/*
 * Base class for the plugins that PluginManager builds by reflection and feeds with the host
 * activity's lifecycle events. Every lifecycle hook is an empty default, so a subclass overrides
 * only the events it needs. Messages reach Unity through UnityPlayer.UnitySendMessage, and the
 * activity comes from UnityPlayer.currentActivity. runSafelyOnUiThread posts work to that
 * activity's UI thread and turns an exception into a log line and, if asked, a Unity message.
 */
package dk.jaltator.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class Plugin
{
	public void UnitySendMessage(String go, String m)
	{
		// The two-argument form always sends an empty string as the parameter.
		UnitySendMessage(go, m, "");
	}

	public void UnitySendMessage(String go, String m, String p)
	{
		UnityPlayer.UnitySendMessage(go, m, p);
	}

	public Activity getActivity()
	{
		return UnityPlayer.currentActivity;
	}
	
	protected void onCreate(Bundle savedInstanceState) {}
	protected void onNewIntent(Intent intent) {}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {}
	protected void onStart() {}
	protected void onStop() {}
	protected void onDestroy() {}
	protected void onRestart() {}
	protected void onPause() {}
	protected void onResume() {}
	protected void onBackPressed() {}
	protected void onSaveInstanceState(Bundle savedInstanceState) {}
	protected void onRestoreInstanceState(Bundle savedInstanceState) {}
	protected void onConfigurationChanged(Configuration newConfig) {}
	
	protected void runSafelyOnUiThread(final Runnable r)
	{
		this.runSafelyOnUiThread(r, null, null);
	}

	/**
	 * The runnable runs later on the UI thread, not inside this call, so its exceptions never
	 * reach the caller; getActivity() must be non-null here or this call throws.
	 */
	protected void runSafelyOnUiThread(final Runnable r, final String go, final String m)
	{
		this.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					r.run();
				}
				catch (Exception e)
				{
				    // Report the exception back to Unity
				    if (go != null && m != null) {
				    	// The parameter is the exception's message, which is null for exceptions
				    	// created without one.
				    	Plugin.this.UnitySendMessage(go, m, e.getMessage());
				    }
				    
					Log.e(TAG,"Exception running command on UI thread: " + e.getMessage());
				}
			}
		});
	}

	private static final String TAG = "dk.jaltator.player.Plugin";
}

/*
 * Host activity that extends Unity's native activity and forwards every overridden lifecycle event
 * to the PluginManager singleton. Most overrides call super first, so Unity has handled the event
 * before any plugin sees it. onSaveInstanceState reverses that order, so plugins write to the
 * bundle before super saves it. The first onCreate is what loads the plugins.
 */
package dk.jaltator.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerNativeActivity;

public class TactilePlayerActivity extends UnityPlayerNativeActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// super runs before plugin loading, which reads manifest metadata through
		// UnityPlayer.currentActivity.
		super.onCreate(savedInstanceState);
		// The manager is static, so after a recreation this onCreate reaches plugins already
		// loaded for an earlier activity, and new instances are made only for names not yet
		// present.
		PluginManager.instance().onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		PluginManager.instance().onNewIntent(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		PluginManager.instance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		PluginManager.instance().onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		PluginManager.instance().onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		PluginManager.instance().onDestroy();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		PluginManager.instance().onRestart();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		PluginManager.instance().onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		PluginManager.instance().onResume();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		PluginManager.instance().onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Plugins run first so whatever they put into the bundle is already there when super saves
		// the state.
		PluginManager.instance().onSaveInstanceState(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		PluginManager.instance().onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		PluginManager.instance().onConfigurationChanged(newConfig);
	}
	
	protected static final String TAG = "dk.jaltator.player.TactilePlayerActivity";
	
}

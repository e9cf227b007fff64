/*
 * Checks ActivityPlugin in a started player. Unity hears of resumes after the first one and of new
 * intents. Package and device queries return the manifest values and the ANDROID_ID setting. When
 * the package cannot be found, the version queries return -1 and "".
 */
package dk.jaltator.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import dk.jaltator.player.Host;
import dk.jaltator.player.TactilePlayerActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityPluginTest
{
	@Test
	public void tellsUnityOfLaterResumesAndNewIntentsAndAnswersQueries()
	{
		// Written before start, so the plugin's device identifier query reads this ANDROID_ID
		// value.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2c9a");
		ActivityController<TactilePlayerActivity> controller = Host.start();
		ActivityPlugin plugin = Host.plugin(ActivityPlugin.class);
		// The resume during setup sends nothing to Unity; only later resumes do.
		assertEquals(Collections.emptyList(), Host.unityMessages());

		controller.pause().resume().newIntent(new Intent());
		assertEquals(Arrays.asList("ActivityManager.onResume()", "ActivityManager.onNewIntent()"), Host.unityMessages());
		assertEquals("dk.jaltator.player", plugin.getPackageName());
		assertEquals(1, plugin.getPackageVersionCode());
		assertEquals("1.0", plugin.getPackageVersionName());
		assertEquals(Build.MANUFACTURER, plugin.getManufacturer());
		assertEquals("3f2c9a", plugin.uniqueGlobalDeviceIdentifier());
	}

	@Test
	public void aPackageThatCannotBeFoundHasNoVersion()
	{
		Host.start();
		// Removing the package after start makes the plugin's version lookup fail, and it then
		// falls back to the values below.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("dk.jaltator.player");
		ActivityPlugin plugin = Host.plugin(ActivityPlugin.class);
		assertEquals(-1, plugin.getPackageVersionCode());
		assertEquals("", plugin.getPackageVersionName());
	}
}

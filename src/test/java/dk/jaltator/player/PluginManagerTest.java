/*
 * Checks PluginManager. It builds the plug-ins and activity proxies named in the manifest's
 * meta-data, logs and skips the ones that fail or repeat, and relays every activity event to them.
 * The test adds its own entries to the package meta-data before each start. RecordingPlugin and
 * Proxy record into one static list, because the manager creates them from class names.
 */
package dk.jaltator.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest
{
	/**
	 * The list is static because the manager creates the recorders by reflection, and it is
	 * cleared before each test.
	 */
	static final List<String> events = new ArrayList<String>();

	/**
	 * Overrides every Plugin callback that is relayed, so the test can see that each event
	 * arrives.
	 */
	public static class RecordingPlugin extends Plugin
	{
		@Override protected void onCreate(Bundle savedInstanceState) { events.add("onCreate"); }
		@Override protected void onNewIntent(Intent intent) { events.add("onNewIntent"); }
		@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) { events.add("onActivityResult"); }
		@Override protected void onStart() { events.add("onStart"); }
		@Override protected void onStop() { events.add("onStop"); }
		@Override protected void onDestroy() { events.add("onDestroy"); }
		@Override protected void onRestart() { events.add("onRestart"); }
		@Override protected void onPause() { events.add("onPause"); }
		@Override protected void onResume() { events.add("onResume"); }
		@Override protected void onBackPressed() { events.add("onBackPressed"); }
		@Override protected void onSaveInstanceState(Bundle savedInstanceState) { events.add("onSaveInstanceState"); }
		@Override protected void onRestoreInstanceState(Bundle savedInstanceState) { events.add("onRestoreInstanceState"); }
		@Override protected void onConfigurationChanged(Configuration newConfig) { events.add("onConfigurationChanged"); }
	}

	/** Another plug-in's activity proxy: static callbacks, some of them left out. */
	public static class Proxy
	{
		/**
		 * Only these three callbacks exist. The manager must skip the ones a proxy lacks without
		 * failing.
		 */
		public static void onCreate(Bundle savedInstanceState) { events.add("proxy onCreate"); }
		public static void onActivityResult(int requestCode, int resultCode, Intent data) { events.add("proxy onActivityResult " + requestCode); }
		public static void onResume() { events.add("proxy onResume"); }
	}

	@Before
	public void declarePlugins()
	{
		// Each key is a class name and each value is its kind. Lowercase "tactileplayerplugin" is
		// still treated as a plug-in, as the log line for java.lang.Object shows. Each bad entry
		// produces its own log line.
		events.clear();
		Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("dk.jaltator.player").applicationInfo.metaData;
		metaData.putString(RecordingPlugin.class.getName(), "TactilePlayerPlugin");
		metaData.putString("dk.jaltator.NoSuchPlugin", "TactilePlayerPlugin");
		metaData.putString("java.lang.Object", "tactileplayerplugin");
		metaData.putString(Proxy.class.getName(), "UnityPlayerActivityProxy");
		metaData.putString("dk.jaltator.NoSuchProxy", "UnityPlayerActivityProxy");
	}

	@Test
	public void startCreatesTheManifestPluginsAndRelaysEventsToThem()
	{
		// The manifest's own plug-ins load alongside the test's entries.
		ActivityController<TactilePlayerActivity> controller = Host.start();
		for (String name : new String[] { "dk.jaltator.activity.ActivityPlugin", "dk.jaltator.gameanalytics.GameAnalyticsPlugin",
				"dk.jaltator.hockeysdk.HockeySDKPlugin", "dk.jaltator.upsight.UpsightPlugin",
				"dk.jaltator.SupersonicAdsSource.SupersonicAdsPlugin", "dk.jaltator.notifications.AndroidNotificationsPlugin" })
			assertNotNull(name, PluginManager.instance().getPlugin(name));

		controller.pause().resume();
		// Only the second resume reaches Unity; the first, during setup, sends nothing.
		assertEquals(Arrays.asList("ActivityManager.onResume()"), Host.unityMessages());
	}

	@Test
	public void pluginsThatCannotLoadAreLoggedAndSkipped()
	{
		Host.start();
		Plugin loaded = Host.plugin(RecordingPlugin.class);
		assertNotNull(loaded);
		assertNull(PluginManager.instance().getPlugin("dk.jaltator.NoSuchPlugin"));
		assertNull(PluginManager.instance().getPlugin("java.lang.Object"));
		// A class that is not in the manifest is never created.
		assertNull(PluginManager.instance().getPlugin("dk.jaltator.NotInTheManifest"));
		List<String> log = Host.log("dk.jaltator.player.PluginManager");
		assertTrue(log.contains("Failed to load plugin: dk.jaltator.NoSuchPlugin. Exception: java.lang.ClassNotFoundException: dk.jaltator.NoSuchPlugin"));
		assertTrue(log.contains("Failed to load Tactile Player Plugin: java.lang.Object. Class instance did not inherit from dk.jaltator.player.Plugin!"));
		assertTrue(log.contains("Failed to load Prime31 Activiy Proxy Plugin: dk.jaltator.NoSuchProxy. Could get class for plugin name!"));

		// A second activity names the same classes again: each is kept once.
		Robolectric.buildActivity(TactilePlayerActivity.class).create();
		// A second activity's create reads the manifest again. The repeat is logged and skipped,
		// and the first instance stays registered.
		assertTrue(Host.log("dk.jaltator.player.PluginManager").contains("Tactile Player Plugin named " + RecordingPlugin.class.getName() + " included twice - skipping"));
		assertSame(loaded, Host.plugin(RecordingPlugin.class));
	}

	@Test
	public void everyActivityEventReachesPluginsAndProxies()
	{
		ActivityController<TactilePlayerActivity> controller = Host.start();
		TactilePlayerActivity activity = controller.get();
		Bundle state = new Bundle();
		// The events that the controller cannot drive are called on the activity directly below.
		controller.newIntent(new Intent()).pause().saveInstanceState(state).stop().restart();
		activity.onRestoreInstanceState(state);
		activity.onActivityResult(7, Activity.RESULT_OK, null);
		activity.onConfigurationChanged(new Configuration());
		activity.onBackPressed();
		controller.destroy();

		// A set is compared, so order and repeats are ignored; onResume, for example, arrives more
		// than once.
		assertEquals(new HashSet<String>(Arrays.asList("onCreate", "onNewIntent", "onActivityResult", "onStart", "onStop", "onDestroy",
				"onRestart", "onPause", "onResume", "onBackPressed", "onSaveInstanceState", "onRestoreInstanceState", "onConfigurationChanged",
				"proxy onCreate", "proxy onActivityResult 7", "proxy onResume")), new HashSet<String>(events));
	}

	@Test
	public void runSafelyOnUiThreadReportsAnExceptionToUnity()
	{
		Host.start();
		Plugin plugin = Host.plugin(RecordingPlugin.class);
		// Records the thread each run happens on.
		final List<Thread> ranOn = new ArrayList<Thread>();
		Runnable failing = new Runnable()
		{
			@Override
			public void run()
			{
				ranOn.add(Thread.currentThread());
				throw new IllegalStateException("boom");
			}
		};
		// With no parameter, the message is logged with empty parentheses.
		plugin.UnitySendMessage("Game", "noParameter");
		// The exception's message is sent to Game.onError as its parameter.
		plugin.runSafelyOnUiThread(failing, "Game", "onError");
		// Without a target, a failure reaches no Unity message.
		plugin.runSafelyOnUiThread(failing);

		// Both runs happened on the main thread.
		assertEquals(Arrays.asList(Looper.getMainLooper().getThread(), Looper.getMainLooper().getThread()), ranOn);
		assertEquals(Arrays.asList("Game.noParameter()", "Game.onError(boom)"), Host.unityMessages());
	}
}

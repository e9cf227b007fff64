/*
 * Robolectric tests that drive UpsightPlugin against the stubbed PlayHaven SDK and check what it
 * reports to Unity. Each test starts the player activity through Host and gets the plugin instance
 * from it. It then reads back what Host gathers: the "PlayHaven" log lines and the messages sent
 * to Unity. A shown placement is checked as an activity started for result. Results are fed back
 * through Robolectric's ShadowActivity, which is how they reach the plugin's result handling.
 */
package dk.jaltator.upsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.playhaven.android.view.FullScreen;

import dk.jaltator.player.Host;
import dk.jaltator.player.TactilePlayerActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UpsightPluginTest
{
	@Test
	public void aPreloadedPlacementIsShownAndItsResultReachesUnity()
	{
		TactilePlayerActivity activity = Host.start().get();
		UpsightPlugin plugin = Host.plugin(UpsightPlugin.class);
		plugin.init("token", "secret", false);
		assertEquals(Arrays.asList("open request sent for dk.jaltator.player", "vendor compat UnityCompat",
				"configured token=token secret=secret", "open request sent for dk.jaltator.player"), Host.log("PlayHaven"));

		plugin.preloadPlacement("more_games");
		assertTrue(plugin.isPreloading("more_games"));
		assertFalse(plugin.isDisplayable("more_games"));
		// Showing while the preload is still pending is expected to start FullScreen with the
		// plugin's request code.
		plugin.showPlacement("more_games");
		ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(UpsightPlugin.REQUEST_CODE, shown.requestCode);
		assertEquals(FullScreen.class.getName(), shown.intent.getComponent().getClassName());

		// The result data is the intent that carried the placement extra, which lets the plugin
		// see which placement was closed.
		shadowOf(activity).receiveResult(shown.intent, Activity.RESULT_OK, shown.intent);
		assertFalse(plugin.isPreloading("more_games"));
		assertEquals(Arrays.asList("UpsightAndroidManager.didDismissContent(more_games)"), Host.unityMessages());
	}

	@Test
	public void unknownNamesFailedResultsAndResultsWithoutAPlacement()
	{
		TactilePlayerActivity activity = Host.start().get();
		UpsightPlugin plugin = Host.plugin(UpsightPlugin.class);
		assertFalse(plugin.isPreloading("never_preloaded"));
		assertFalse(plugin.isDisplayable("never_preloaded"));
		// A name that was never preloaded is expected to report didFail(never_preloaded), the
		// first message below.
		plugin.showPlacement("never_preloaded");

		plugin.preloadPlacement("more_games");
		plugin.showPlacement("more_games");
		Intent shown = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A cancelled result is expected to give didFail(more_games), the second message below.
		shadowOf(activity).receiveResult(shown, Activity.RESULT_CANCELED, shown);
		plugin.showPlacement("more_games");
		// This result data has no placement extra, yet the expected messages still end with
		// didDismissContent(more_games).
		shadowOf(activity).receiveResult(shown, Activity.RESULT_OK, new Intent());

		assertEquals(Arrays.asList("UpsightAndroidManager.didFail(never_preloaded)", "UpsightAndroidManager.didFail(more_games)",
				"UpsightAndroidManager.didDismissContent(more_games)"), Host.unityMessages());
	}
}

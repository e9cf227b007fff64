/*
 * Checks GameAnalyticsPlugin against the GameAnalytics library by reading the library's
 * "GameAnalytics" log. A session starts only after initialize, stops on pause and starts again on
 * resume, and events are queued into the current session.
 */
package dk.jaltator.gameanalytics;

import static org.junit.Assert.assertEquals;

import com.gameanalytics.android.GameAnalytics;

import dk.jaltator.player.Host;
import dk.jaltator.player.TactilePlayerActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameAnalyticsPluginTest
{
	@Before
	public void noSessionsYet()
	{
		// The library counts sessions in static fields, which survive from one Robolectric test to
		// the next. Resetting them makes each test's sessions number from 1.
		ReflectionHelpers.setStaticField(GameAnalytics.class, "sessions", 0);
		ReflectionHelpers.setStaticField(GameAnalytics.class, "session", 0);
	}

	@Test
	public void sessionsFollowTheActivityOnceInitializedAndEventsReachThem()
	{
		ActivityController<TactilePlayerActivity> controller = Host.start();
		GameAnalyticsPlugin plugin = Host.plugin(GameAnalyticsPlugin.class);
		plugin.initialize("game-key", "game-secret", "1.2");
		plugin.setDebugLogEnabled(true);
		// As the expected log shows, enabling the debug log sets level 0 and disabling it sets
		// level 1.
		plugin.setDebugLogEnabled(false);
		plugin.newDesignEvent("level:start");
		plugin.newDesignEvent("level:score", 2.5f);
		plugin.newBusinessEvent("gold_pack", "USD", 199);
		// The pause stops session 1, and the resume starts session 2 with the same game key and
		// build.
		controller.pause().resume();

		assertEquals(Arrays.asList("initialise gameKey=game-key secretKey=game-secret build=1.2",
				"session 1 started for game game-key build 1.2",
				"debug log level 0",
				"debug log level 1",
				"queued session 1: design level:start",
				"queued session 1: design level:score value=2.5",
				"queued session 1: business gold_pack currency=USD amount=199",
				"session 1 stopped",
				"session 2 started for game game-key build 1.2"), Host.log("GameAnalytics"));
	}

	@Test
	public void aResumeBeforeInitializeStartsNoSession()
	{
		// Without initialize, neither the resume in setup nor this later one logs anything to the
		// library.
		Host.start().pause().resume();
		assertEquals(Collections.emptyList(), Host.log("GameAnalytics"));
	}
}

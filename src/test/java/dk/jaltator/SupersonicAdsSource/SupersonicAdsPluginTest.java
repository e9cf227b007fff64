/*
 * Drives SupersonicAdsPlugin inside a started player and checks two things. The first is what
 * reaches the SDK, read from the "SupersonicAds" log. The second is what the plugin sends back to
 * Unity, read from the "Unity" log. Callbacks are invoked on the plugin directly, and their JSON
 * parameters are parsed back out of the logged message text.
 */
package dk.jaltator.SupersonicAdsSource;

import static org.junit.Assert.assertEquals;

import dk.jaltator.player.Host;
import dk.jaltator.player.TactilePlayerActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SupersonicAdsPluginTest
{
	/** The JSON parameter of the n-th message to Unity, which must go to the given method. */
	private static JSONObject parameter(int n, String method) throws Exception
	{
		// Messages are logged as "gameObject.method(parameter)". The text before the first '('
		// names the target, and everything between that '(' and the final character is the JSON.
		// For example, "SuperSonicAndroidManager.onInitFail({...})" yields the target
		// "SuperSonicAndroidManager.onInitFail".
		String message = Host.unityMessages().get(n);
		assertEquals("SuperSonicAndroidManager." + method, message.substring(0, message.indexOf('(')));
		return new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
	}

	@Test
	public void brandConnectAndTheLifecycleReachTheSdkAndItsAnswersReachUnity() throws Exception
	{
		ActivityController<TactilePlayerActivity> controller = Host.start();
		SupersonicAdsPlugin plugin = Host.plugin(SupersonicAdsPlugin.class);
		// The level entry in the extra-parameters JSON must reach the SDK as text, next to the
		// SDKPluginType that the plugin adds.
		plugin.initializeBrandConnect("app-key", "user-1", false, "{\"level\":\"3\"}");
		plugin.showBrandConnect();
		// Each lifecycle step must be forwarded to the SDK. The expected log lists them in this
		// order, after the resume that setup already caused.
		controller.pause().stop().restart().resume();
		plugin.release();

		// The first "applictionResumed" comes from the resume inside Host.start, before
		// initializeBrandConnect. The last line shows that release reaches the SDK.
		assertEquals(Arrays.asList("applictionResumed", "initializeBrandConnect key=app-key user=user-1 {SDKPluginType=Unity, level=3}",
				"showBrandConnect", "applictionPaused", "applictionStopped", "applicationRestarted", "applictionResumed", "release"),
				Host.log("SupersonicAds"));
		// Message 0 is the init answer. Message 1 is noMoreOffers, which answers showBrandConnect.
		// Message 2 is the ActivityManager notice from the later resume; the first resume sent
		// none.
		assertEquals(Arrays.asList("SuperSonicAndroidManager.noMoreOffers()", "ActivityManager.onResume()"), Host.unityMessages().subList(1, 3));
		JSONObject init = parameter(0, "onInitSuccess");
		// The three counts sum to zero, and the object has exactly these three keys.
		assertEquals(0, init.getInt("availableAds") + init.getInt("firstAdCredit") + init.getInt("totalCredits"));
		assertEquals(3, init.length());
	}

	@Test
	public void extraParametersComeFromTheJsonAsTextWithTheUnityPluginType()
	{
		Host.start();
		SupersonicAdsPlugin plugin = Host.plugin(SupersonicAdsPlugin.class);
		plugin.showOfferWall("app-key", "user-1", false, "");
		plugin.showOfferWall("app-key", "user-1", false, null);
		plugin.showOfferWall("app-key", "user-1", false, "{\"SDKPluginType\":\"Other\",\"coins\":50,\"bonus\":{\"x\":1}}");
		plugin.showOfferWall("app-key", "user-1", false, "coins=50");
		plugin.initializeBrandConnect("app-key", "user-1", false, "{coins:");

		List<String> log = Host.log("SupersonicAds");
		// subList(1, …) skips the "applictionResumed" entry that comes from starting the activity.
		assertEquals(Arrays.asList("showOfferWall key=app-key user=user-1 {SDKPluginType=Unity}", "showOfferWall key=app-key user=user-1 {SDKPluginType=Unity}",
				"showOfferWall key=app-key user=user-1 {SDKPluginType=Unity, bonus={\"x\":1}, coins=50}", "showOfferWall key=app-key user=user-1 {SDKPluginType=Unity}",
				"initializeBrandConnect key=app-key user=user-1 {SDKPluginType=Unity}"), log.subList(1, log.size()));
	}

	@Test
	public void callbacksReachUnityAsJson() throws Exception
	{
		Host.start();
		SupersonicAdsPlugin plugin = Host.plugin(SupersonicAdsPlugin.class);
		plugin.onAdFinished("spring", 5);
		plugin.onInitFail("no network");

		// Each callback sends one message, so their order gives the index: onAdFinished is message
		// 0 and onInitFail is message 1.
		assertEquals("spring", parameter(0, "onAdFinished").getString("campaignName"));
		assertEquals(5, parameter(0, "onAdFinished").getInt("receivedCredits"));
		assertEquals("no network", parameter(1, "onInitFail").getString("description"));
		assertEquals(1, parameter(1, "onInitFail").length());
	}
}

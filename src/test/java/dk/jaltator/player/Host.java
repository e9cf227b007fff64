package dk.jaltator.player;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: starts TactilePlayerActivity with a new PluginManager (Robolectric keeps static
 * state from one test to the next) and reads what the log holds.
 */
public class Host
{
	public static ActivityController<TactilePlayerActivity> start()
	{
		// PluginManager is a static singleton; clearing it makes the next activity create fresh
		// plugins instead of reusing those from an earlier start.
		ReflectionHelpers.setStaticField(PluginManager.class, "_instance", null);
		return Robolectric.buildActivity(TactilePlayerActivity.class).setup();
	}

	public static <T extends Plugin> T plugin(Class<T> pluginClass)
	{
		return pluginClass.cast(PluginManager.instance().getPlugin(pluginClass.getName()));
	}

	public static List<String> log(String tag)
	{
		List<String> messages = new ArrayList<String>();
		// Only the message is kept; the tag and level are dropped.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
		return messages;
	}

	/** The messages that reached Unity, as "gameObject.method(parameter)". */
	public static List<String> unityMessages()
	{
		return log("Unity");
	}
}

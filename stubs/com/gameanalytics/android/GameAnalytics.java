// Stand-in for the GameAnalytics SDK, whose server can't be had here: it keeps the keys and build
// from initialise, opens and closes sessions, and queues and logs each event with its session.
package com.gameanalytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GameAnalytics
{
	private static final String TAG = "GameAnalytics";
	private static String gameKey;
	private static String secretKey;
	private static String build;
	private static int sessions = 0;
	private static int session = 0;
	private static final List<String> queue = new ArrayList<String>();

	public static void initialise(Context context, String secretKey, String gameKey, String build)
	{
		GameAnalytics.secretKey = secretKey;
		GameAnalytics.gameKey = gameKey;
		GameAnalytics.build = build;
		Log.i(TAG, "initialise gameKey=" + gameKey + " secretKey=" + secretKey + " build=" + build);
	}

	public static void setDebugLogLevel(int level)
	{
		Log.i(TAG, "debug log level " + level);
	}

	public static void startSession(Context context)
	{
		if (session != 0) return;
		session = ++sessions;
		Log.i(TAG, "session " + session + " started for game " + gameKey + " build " + build);
	}

	public static void stopSession()
	{
		if (session == 0) return;
		Log.i(TAG, "session " + session + " stopped");
		session = 0;
	}

	public static void newDesignEvent(String eventId)
	{
		queue("design " + eventId);
	}

	public static void newDesignEvent(String eventId, float value)
	{
		queue("design " + eventId + " value=" + value);
	}

	public static void newBusinessEvent(String itemId, String currency, int amount)
	{
		queue("business " + itemId + " currency=" + currency + " amount=" + amount);
	}

	/**
	 * Events are only kept in this list and logged, and are never sent or cleared, unlike the real
	 * SDK, which posts its queued events to the GameAnalytics servers.
	 */
	private static void queue(String event)
	{
		String entry = "session " + session + ": " + event;
		queue.add(entry);
		Log.i(TAG, "queued " + entry);
	}
}

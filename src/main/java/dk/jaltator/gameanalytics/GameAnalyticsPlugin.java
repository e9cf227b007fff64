/*
 * Forwards analytics calls to the GameAnalytics library and ties its sessions to the activity
 * lifecycle. initialize must run first: it starts a session and sets a flag so that later resumes
 * start new sessions.
 */
package dk.jaltator.gameanalytics;

import android.util.Log;

import com.gameanalytics.android.GameAnalytics;

import dk.jaltator.player.Plugin;

public class GameAnalyticsPlugin extends Plugin {
	private final static String TAG = "dk.jaltator.gameanalytics.GameAnalyticsPlugin"; 
	/**
	 * Stays false until initialize runs, so onResume starts no session before the library is set
	 * up.
	 */
	private boolean initialized = false;
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		if (initialized) {		
			GameAnalytics.startSession(getActivity());
		}  
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		// Runs on every pause, also before initialize has been called.
		GameAnalytics.stopSession();
	}
	
	public void setDebugLogEnabled(boolean verboseEnabled) {
		Log.d(TAG, "setDebugLogEnabled");
		// 0 = verbose debug logging, 1 = release logging
		int debugLogLevel = 1;
		if (verboseEnabled) debugLogLevel = 0;
		GameAnalytics.setDebugLogLevel(debugLogLevel);
	}
	
	public void initialize(String gameKey, String gameSecret, String build) {
		Log.d(TAG, "initialize");
		GameAnalytics.initialise(getActivity(), gameSecret, gameKey, build);
		GameAnalytics.startSession(getActivity());
		// Set after the first session starts, so only resumes after this point start sessions.
		initialized = true;
	}
	
	public void newDesignEvent(String eventID) {
		Log.d(TAG, "newDesignEvent");
		GameAnalytics.newDesignEvent(eventID);
	}
	
	public void newDesignEvent(String eventID, float eventValue) {
		Log.d(TAG, "newDesignEvent");
		GameAnalytics.newDesignEvent(eventID, eventValue);
	}
	
	public void newBusinessEvent(String itemID, String currency, int transactionAmount) {
		Log.d(TAG, "newBusinessEvent");
		GameAnalytics.newBusinessEvent(itemID, currency, transactionAmount);
	}
}

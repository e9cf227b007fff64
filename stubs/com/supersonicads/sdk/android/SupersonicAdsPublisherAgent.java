// Stand-in for the Supersonic ads SDK, an ad network that serves no ads here: it keeps the
// listener given to initializeBrandConnect, answers it, and logs each call it gets.
package com.supersonicads.sdk.android;

import android.app.Activity;
import android.util.Log;

import com.supersonicads.sdk.android.listeners.OnBrandConnectStateChangedListener;

import java.util.Map;
import java.util.TreeMap;

public class SupersonicAdsPublisherAgent
{
	private static final String TAG = "SupersonicAds";
	private static SupersonicAdsPublisherAgent instance;
	private OnBrandConnectStateChangedListener listener;

	public static synchronized SupersonicAdsPublisherAgent getInstance(Activity activity)
	{
		if (instance == null) instance = new SupersonicAdsPublisherAgent();
		return instance;
	}

	/**
	 * Calls onInitSuccess at once on the caller's thread, with zero ads and credits, whereas the
	 * real SDK answers only after reaching its ad server.
	 */
	public void initializeBrandConnect(Activity activity, String applicationKey, String applicationUserId, OnBrandConnectStateChangedListener listener, Map<String, String> extraParameters)
	{
		Log.i(TAG, "initializeBrandConnect key=" + applicationKey + " user=" + applicationUserId + " " + new TreeMap<String, String>(extraParameters));
		this.listener = listener;
		// No ads are served here.
		listener.onInitSuccess(new BrandConnectParameters(0, 0, 0));
	}

	public void showBrandConnect(Activity activity)
	{
		Log.i(TAG, "showBrandConnect");
		if (listener != null) listener.noMoreOffers();
	}

	public void showOfferWall(Activity activity, String applicationKey, String applicationUserId, Map<String, String> extraParameters)
	{
		Log.i(TAG, "showOfferWall key=" + applicationKey + " user=" + applicationUserId + " " + new TreeMap<String, String>(extraParameters));
	}

	public void applictionResumed()
	{
		Log.i(TAG, "applictionResumed");
	}

	public void applictionPaused()
	{
		Log.i(TAG, "applictionPaused");
	}

	public void applicationRestarted(Activity activity)
	{
		Log.i(TAG, "applicationRestarted");
	}

	public void applictionStopped(Activity activity)
	{
		Log.i(TAG, "applictionStopped");
	}

	public void release()
	{
		Log.i(TAG, "release");
		listener = null;
	}
}

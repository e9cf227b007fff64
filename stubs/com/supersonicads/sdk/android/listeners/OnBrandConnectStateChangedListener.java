// Stand-in for the Supersonic ads SDK's brand connect listener.
package com.supersonicads.sdk.android.listeners;

import com.supersonicads.sdk.android.BrandConnectParameters;

public interface OnBrandConnectStateChangedListener
{
	void onInitSuccess(BrandConnectParameters params);

	void onInitFail(String description);

	void onAdFinished(String campaignName, int receivedCredits);

	void noMoreOffers();
}

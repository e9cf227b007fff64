// Stand-in for the Supersonic ads SDK's brand connect state: the ads and credits on offer.
package com.supersonicads.sdk.android;

public class BrandConnectParameters
{
	private final int availableAds;
	private final int firstAdCredit;
	private final int totalCredits;

	BrandConnectParameters(int availableAds, int firstAdCredit, int totalCredits)
	{
		this.availableAds = availableAds;
		this.firstAdCredit = firstAdCredit;
		this.totalCredits = totalCredits;
	}

	public int getAvailableAds()
	{
		return availableAds;
	}

	public int getFirstAdCredit()
	{
		return firstAdCredit;
	}

	public int getTotalCredits()
	{
		return totalCredits;
	}
}

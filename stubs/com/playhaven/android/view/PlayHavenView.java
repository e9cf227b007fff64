// Stand-in for the PlayHaven (Upsight) SDK's content view: only its dismiss type is named here.
package com.playhaven.android.view;

public class PlayHavenView
{
	/**
	 * This stub has no constants, unlike the SDK's DismissType.
	 */
	public enum DismissType
	{
	}
}

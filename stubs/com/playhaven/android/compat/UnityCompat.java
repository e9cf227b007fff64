// Stand-in for the PlayHaven (Upsight) SDK's marker for a Unity game.
package com.playhaven.android.compat;

public class UnityCompat
{
	public UnityCompat(String version)
	{
	}
}

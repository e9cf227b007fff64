// Stand-in for Unity's player (the engine is not rebuilt here): it keeps the current activity and
// logs each message sent to a game object, so that it can be read.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String parameter)
	{
		Log.i("Unity", gameObject + "." + methodName + "(" + parameter + ")");
	}
}

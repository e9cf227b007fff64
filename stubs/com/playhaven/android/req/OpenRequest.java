// Stand-in for the PlayHaven (Upsight) SDK's open request: there is no server, so it is logged.
package com.playhaven.android.req;

import android.content.Context;
import android.util.Log;

public class OpenRequest
{
	public void send(Context context)
	{
		Log.i("PlayHaven", "open request sent for " + context.getPackageName());
	}
}

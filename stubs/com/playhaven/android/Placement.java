// Stand-in for the PlayHaven (Upsight) SDK's placement. The network serves no content here, so a
// preload fails once the main thread takes it up; the placement keeps its tag, listener and state.
package com.playhaven.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

public class Placement implements Parcelable
{
	private final String placementTag;
	private PlacementListener listener;
	private boolean loading;

	public Placement(String placementTag)
	{
		this.placementTag = placementTag;
	}

	public String getPlacementTag()
	{
		return placementTag;
	}

	public void setListener(PlacementListener listener)
	{
		this.listener = listener;
	}

	// No content is ever served here, so there is no model and nothing to display.
	public Object getModel()
	{
		return null;
	}

	public boolean isEmpty()
	{
		return !loading;
	}

	public boolean isLoading()
	{
		return loading;
	}

	public boolean isLoaded()
	{
		return false;
	}

	public boolean isDisplayable()
	{
		return false;
	}

	public void reset()
	{
		loading = false;
	}

	public void preload(Context context)
	{
		loading = true;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				loading = false;
				if (listener != null) listener.contentFailed(Placement.this, new PlayHavenException("no content for " + placementTag));
			}
		});
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(placementTag);
	}

	public static final Parcelable.Creator<Placement> CREATOR = new Parcelable.Creator<Placement>()
	{
		@Override
		public Placement createFromParcel(Parcel in)
		{
			return new Placement(in.readString());
		}

		@Override
		public Placement[] newArray(int size)
		{
			return new Placement[size];
		}
	};
}

/*
 * Holds five on/off flags of the server as AtomicBooleans and carries them between processes as a
 * Parcelable. Setters keep related flags in step: setStarted clears activated and paused, and
 * setActivated(false) clears paused. Both the write and the read use one byte per flag in the same
 * fixed order, and CREATOR depends on that order when IServer returns flags.
 */
package com.privenex.screenshield.server;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicBoolean;

public class Flags implements Parcelable
{
	public static String TAG = Flags.class.getSimpleName();

	private AtomicBoolean mGlobalActivation;
	private AtomicBoolean mActivated;
	private AtomicBoolean mPaused;
	private AtomicBoolean mPausedByApp;
	private AtomicBoolean mStarted;

	public Flags()
	{
		// A new instance starts with every flag false.
		reset();
	}
	public Flags(Parcel in)
	{
		readFromParcel(in);
	}

	public void reset()
	{
		mActivated = new AtomicBoolean(false);
		mStarted = new AtomicBoolean(false);
		mGlobalActivation= new AtomicBoolean(false);
		mPausedByApp = new AtomicBoolean(false);
		mPaused = new AtomicBoolean(false);
	}

	public boolean globalActivation()
	{
		return mGlobalActivation.get();
	}

	public void setGlobalActivation(boolean activated)
	{
		mGlobalActivation.set(activated);
	}

	public boolean isActivated()
	{
		return mActivated.get();
	}

	public void setActivated(boolean activated)
	{
		mActivated.set(activated);
		// Deactivating also clears paused, so paused cannot stay set on an inactive state through
		// this setter.
		if(!activated) setPaused(false);
	}

	public boolean isStarted()
	{
		return mStarted.get();
	}

	public void setStarted(boolean starting)
	{
		mStarted.set(starting);
		// Any call, with true or with false, clears paused and activated.
		setPaused(false);
		setActivated(false);
	}
	public void setPaused(boolean paused)
	{
		mPaused.set(paused);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Byte order is started, activated, globalActivation, pausedByApp, paused; readFromParcel
		// must read in the same order, and any nonzero byte is read back as true.
		dest.writeByte((byte) (mStarted.get() ? 1 : 0));
		dest.writeByte((byte) (mActivated.get() ? 1 : 0));
		dest.writeByte((byte) (mGlobalActivation.get() ? 1 : 0));
		dest.writeByte((byte) (mPausedByApp.get() ? 1 : 0));
		dest.writeByte((byte) (mPaused.get() ? 1 : 0));
	}

	public void readFromParcel(Parcel in)
	{
		mStarted = new AtomicBoolean(in.readByte() != 0);
		mActivated = new AtomicBoolean(in.readByte() != 0);
		mGlobalActivation = new AtomicBoolean(in.readByte() != 0);
		mPausedByApp = new AtomicBoolean(in.readByte() != 0);
		mPaused = new AtomicBoolean(in.readByte() != 0);
	}

	public static final Creator<Flags> CREATOR = new Creator<Flags>()
	{
		@Override
		public Flags[] newArray(int size)
		{
			return new Flags[size];
		}

		@Override
		public Flags createFromParcel(Parcel parcel)
		{
			// Builds the object from the parcel alone, so every field comes from the five bytes.
			return new Flags(parcel);
		}
	};

}

/*
 * Binder interface through which a client reads the server's log text and its Flags. Stub is the
 * receiving side: onTransact checks the interface token, calls the subclass's getServerLog or
 * flags, and writes the result to the reply. The Flags result is preceded by an int, 1 when
 * present and 0 when null. Unmatched codes go to Binder's default handling.
 */
package com.privenex.screenshield.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServer extends IInterface
{
	public String getServerLog();

	public Flags flags();

	/**
	 * Local-side IPC implementation stub class.
	 */
	abstract class Stub extends Binder implements IServer
	{
		private static final String DESCRIPTOR = "com.privenex.screenshield.server.IServer";

		/**
		 * Construct the stub and attach it to the interface.
		 */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException
		{
			switch (code)
			{
			case INTERFACE_TRANSACTION:
			{
				// The interface query answers with the descriptor and does not check a token.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getServerLog:
			{
				// enforceInterface throws a SecurityException when the caller's token is not this
				// descriptor.
				data.enforceInterface(DESCRIPTOR);
				String result = this.getServerLog();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_flags:
			{
				data.enforceInterface(DESCRIPTOR);
				Flags result = this.flags();
				reply.writeNoException();
				if (result != null)
				{
					reply.writeInt(1);
					// The flag value 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE; the reader
					// must read the marker int and then use Flags.CREATOR.
					result.writeToParcel(reply, 1);
				}
				else
				{
					reply.writeInt(0);
				}
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * flags uses the first call code and getServerLog the next one; any proxy must send these
		 * same numbers.
		 */
		static final int TRANSACTION_getServerLog = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_flags = IBinder.FIRST_CALL_TRANSACTION + 0;
	}
}

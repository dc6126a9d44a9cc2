/*
 * Defines a Binder interface with a single call, downloadAdv, which passes a list and an int from
 * one component to another, possibly across processes. Proxy writes the interface token, the list
 * and then the int into a Parcel and transacts with code TRANSACTION_downloadAdv. Stub.onTransact
 * checks the token, reads the values back in that same order and calls the concrete downloadAdv.
 * asInterface returns the local object when the binder lives in the same process, and otherwise
 * wraps the binder in a Proxy.
 */
package com.dalmeto.wenyi;

public interface IWenyiService extends android.os.IInterface {
	public static abstract class Stub extends android.os.Binder implements com.dalmeto.wenyi.IWenyiService {
		private static final java.lang.String DESCRIPTOR = "com.dalmeto.wenyi.IWenyiService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static com.dalmeto.wenyi.IWenyiService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// queryLocalInterface finds this object only when the constructor attached it under
			// the same DESCRIPTOR, so callers in the same process skip Parcel marshalling.
			android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.dalmeto.wenyi.IWenyiService))) {
				return ((com.dalmeto.wenyi.IWenyiService) iin);
			}
			return new com.dalmeto.wenyi.IWenyiService.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_downloadAdv: {
				// Throws SecurityException if the token written by writeInterfaceToken does not
				// match DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				java.util.List _arg0;
				java.lang.ClassLoader cl = (java.lang.ClassLoader) this.getClass().getClassLoader();
				_arg0 = data.readArrayList(cl);
				int _arg1;
				_arg1 = data.readInt();
				this.downloadAdv(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.dalmeto.wenyi.IWenyiService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void downloadAdv(java.util.List imageUrlList, int showTimes) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeList(imageUrlList);
					_data.writeInt(showTimes);
					mRemote.transact(Stub.TRANSACTION_downloadAdv, _data, _reply, 0);
					// Rethrows here any exception the remote side wrote in place of
					// writeNoException.
					_reply.readException();
				} finally {
					// Both parcels come from the pool via obtain, so they go back in finally even
					// when transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		static final int TRANSACTION_downloadAdv = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	public void downloadAdv(java.util.List imageUrlList, int showTimes) throws android.os.RemoteException;
}

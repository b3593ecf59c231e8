/*
 * Defines a binder interface for ten remote operations that pass strings, string lists, a boolean
 * and an int. The nested Stub is the receiving side: a subclass implements the methods, and
 * onTransact unpacks each incoming Parcel and calls them. Its Proxy is the calling side: it packs
 * the arguments into a Parcel and sends them through an IBinder. asInterface picks one of these
 * two paths for a given binder. Both sides must agree on DESCRIPTOR, on the transaction codes and
 * on the order of arguments within each Parcel, because nothing else in the Parcel marks which
 * value is which.
 */
package net.fentarex.gnav;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method returns void, so a call gives back only success or a RemoteException (or a rethrown
 * remote exception). It carries no result value.
 */
public interface ZArchiverServiceConnect extends IInterface {
	public void Compress(String sName, String sParam, String sDir) throws RemoteException;

	public void Extract(String sName, String sParam, String sDir) throws RemoteException;

	public void ArcOpen(String sFile, String sParam, String sDir) throws RemoteException;

	public void ArcList(String sName, String szArc) throws RemoteException;

	public void Copy(String sPathIn, String sPathTo, List<String> lsFiles) throws RemoteException;

	public void Remove(String sPath, List<String> lsFiles) throws RemoteException;

	public void AddFiles(String sName, String sParam, String sDir) throws RemoteException;

	public void DelFiles(String sName, String sParam, String sDir) throws RemoteException;

	public void GUIStatus(boolean bVis) throws RemoteException;

	public void pwdEntered(int iPID) throws RemoteException;

	public static abstract class Stub extends Binder implements ZArchiverServiceConnect {
		/**
		 * This string is written as the interface token by Proxy and checked by enforceInterface
		 * in onTransact. It is also returned for INTERFACE_TRANSACTION and used as the key for the
		 * same-process lookup in asInterface.
		 */
		private static final String DESCRIPTOR = "net.fentarex.gnav.ZArchiverServiceConnect";
		/**
		 * Each code is FIRST_CALL_TRANSACTION plus the method's index. The dispatch in onTransact
		 * and the calls in Proxy both use these constants, so inserting a method in the middle
		 * shifts every later code for any peer that expects the old numbering.
		 */
		static final int TRANSACTION_Compress = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_Extract = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_ArcOpen = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_ArcList = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_Copy = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_Remove = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_AddFiles = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_DelFiles = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_GUIStatus = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_pwdEntered = (IBinder.FIRST_CALL_TRANSACTION + 9);

		/**
		 * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface on this
		 * binder returns the Stub itself and asInterface can skip marshalling in the same process.
		 */
		public Stub() {
			this.attachInterface(this, Stub.DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder. If the binder lives in this process and is one of these
		 * objects, its implementation is returned and calls run directly with no Parcel. Otherwise
		 * the binder is wrapped in a new Proxy that marshals every call.
		 */
		public static ZArchiverServiceConnect asInterface(IBinder obj) {
			ZArchiverServiceConnect ret = null;
			if (obj != null) {
				IInterface iIf = obj.queryLocalInterface(Stub.DESCRIPTOR);
				if (iIf != null && iIf instanceof ZArchiverServiceConnect) ret = (ZArchiverServiceConnect) iIf;
				else ret = new Proxy(obj);
			}
			return ret;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int iTransCode, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean bRet;
			switch (iTransCode) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(Stub.DESCRIPTOR);
					bRet = true;
					break;
				}
				case TRANSACTION_Compress: {
					data.enforceInterface(Stub.DESCRIPTOR);
					String sName = data.readString();
					String sParam = data.readString();
					String sDir = data.readString();
					Compress(sName, sParam, sDir);
					reply.writeNoException();
					bRet = true;
					break;
				}
				case TRANSACTION_Extract: {
					data.enforceInterface(Stub.DESCRIPTOR);
					String sName = data.readString();
					String sParam = data.readString();
					String sDir = data.readString();
					Extract(sName, sParam, sDir);
					reply.writeNoException();
					bRet = true;
					break;
				}
				case TRANSACTION_ArcOpen: {
					data.enforceInterface(Stub.DESCRIPTOR);
					String sFile = data.readString();
					String sParam = data.readString();
					String sDir = data.readString();
					ArcOpen(sFile, sParam, sDir);
					reply.writeNoException();
					bRet = true;
					break;
				}
				case TRANSACTION_ArcList: {
					data.enforceInterface(Stub.DESCRIPTOR);
					String sName = data.readString();
					String szArc = data.readString();
					ArcList(sName, szArc);
					reply.writeNoException();
					bRet = true;
					break;
				}
				case TRANSACTION_Copy: {
					data.enforceInterface(Stub.DESCRIPTOR);
					String sPathIn = data.readString();
					String sPathTo = data.readString();
					// createStringArrayList yields null when the sender wrote a null list with
					// writeStringList, so Copy and Remove implementations can receive null for
					// lsFiles.
					List<String> lsFiles = data.createStringArrayList();
					Copy(sPathIn, sPathTo, lsFiles);
					reply.writeNoException();
					bRet = true;
					break;
				}
				case TRANSACTION_Remove: {
					data.enforceInterface(Stub.DESCRIPTOR);
					String sPath = data.readString();
					List<String> lsFiles = data.createStringArrayList();
					Remove(sPath, lsFiles);
					reply.writeNoException();
					bRet = true;
					break;
				}
				case TRANSACTION_AddFiles: {
					data.enforceInterface(Stub.DESCRIPTOR);
					String sName = data.readString();
					String sParam = data.readString();
					String sDir = data.readString();
					AddFiles(sName, sParam, sDir);
					reply.writeNoException();
					bRet = true;
					break;
				}
				case TRANSACTION_DelFiles: {
					data.enforceInterface(Stub.DESCRIPTOR);
					String sName = data.readString();
					String sParam = data.readString();
					String sDir = data.readString();
					DelFiles(sName, sParam, sDir);
					reply.writeNoException();
					bRet = true;
					break;
				}
				case TRANSACTION_GUIStatus: {
					data.enforceInterface(Stub.DESCRIPTOR);
					// The boolean travels as an int: Proxy writes 1 or 0, and any nonzero value
					// reads as true.
					boolean bVis = data.readInt() != 0;
					GUIStatus(bVis);
					reply.writeNoException();
					bRet = true;
					break;
				}
				case TRANSACTION_pwdEntered: {
					data.enforceInterface(Stub.DESCRIPTOR);
					int iPID = data.readInt();
					pwdEntered(iPID);
					reply.writeNoException();
					bRet = true;
					break;
				}
				default:
					bRet = super.onTransact(iTransCode, data, reply, flags);
					break;
			}

			return bRet;
		}

		/**
		 * Client side of the interface. Every method follows the same steps: obtain two pooled
		 * Parcels, write the token and the arguments, transact with flags 0, read the reply's
		 * exception status, and recycle both Parcels in finally so they go back to the pool even
		 * if transact throws.
		 */
		private static class Proxy implements ZArchiverServiceConnect {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.mRemote;
			}

			/**
			 * Returns the same descriptor that the Stub enforces on each incoming call.
			 */
			public String getInterfaceDescriptor() {
				return Stub.DESCRIPTOR;
			}

			@Override
			public void Compress(String sName, String sParam, String sDir) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeString(sName);
					_data.writeString(sParam);
					_data.writeString(sDir);
					// Flags 0 make this a synchronous call: the thread blocks until the remote
					// onTransact has returned and filled _reply.
					this.mRemote.transact(TRANSACTION_Compress, _data, _reply, 0);
					// Rethrows any exception that the remote side wrote into the reply. After
					// writeNoException it simply returns.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void Extract(String sName, String sParam, String sDir) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeString(sName);
					_data.writeString(sParam);
					_data.writeString(sDir);
					this.mRemote.transact(TRANSACTION_Extract, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void ArcOpen(String sFile, String sParam, String sDir) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeString(sFile);
					_data.writeString(sParam);
					_data.writeString(sDir);
					this.mRemote.transact(TRANSACTION_ArcOpen, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void ArcList(String sName, String szArc) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeString(sName);
					_data.writeString(szArc);
					this.mRemote.transact(TRANSACTION_ArcList, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void Copy(String sPathIn, String sPathTo, List<String> lsFiles) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeString(sPathIn);
					_data.writeString(sPathTo);
					// writeStringList accepts null, and the receiver then gets null from
					// createStringArrayList.
					_data.writeStringList(lsFiles);
					this.mRemote.transact(TRANSACTION_Copy, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void Remove(String sPath, List<String> lsFiles) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeString(sPath);
					_data.writeStringList(lsFiles);
					this.mRemote.transact(TRANSACTION_Remove, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void AddFiles(String sName, String sParam, String sDir) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeString(sName);
					_data.writeString(sParam);
					_data.writeString(sDir);
					this.mRemote.transact(TRANSACTION_AddFiles, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void DelFiles(String sName, String sParam, String sDir) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeString(sName);
					_data.writeString(sParam);
					_data.writeString(sDir);
					this.mRemote.transact(TRANSACTION_DelFiles, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void GUIStatus(boolean bVis) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					// Encoded as 1 or 0 to match the readInt() != 0 check in onTransact.
					_data.writeInt(bVis ? 1 : 0);
					this.mRemote.transact(TRANSACTION_GUIStatus, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void pwdEntered(int iPID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeInt(iPID);
					this.mRemote.transact(TRANSACTION_pwdEntered, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}

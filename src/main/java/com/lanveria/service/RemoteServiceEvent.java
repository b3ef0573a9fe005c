/*
 * Defines a Binder interface that carries device-status and snapshot events from one side of an
 * IPC link to the other. The sender gets an implementation from Stub.asInterface: a Proxy that
 * packs each call's arguments into a Parcel and sends it one-way under a numeric transaction code.
 * The receiver extends Stub, whose onTransact checks the interface token, reads the arguments in
 * the order the Proxy wrote them and calls the matching abstract method. The transaction codes and
 * the field order in each Parcel are the contract both sides must share.
 */
package com.lanveria.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanveria.gis.dataconvert.geiger.GeigerSnapShot;
import com.lanveria.gis.dataconvert.gps.GpsSnapShot;

public interface RemoteServiceEvent extends IInterface {

	/**
	 * The receiving side subclasses this and implements the eight event methods. The constructor
	 * attaches the object under DESCRIPTOR, so asInterface called in the same process hands back
	 * this object itself.
	 */
	public abstract static class Stub extends Binder implements RemoteServiceEvent {
		/**
		 * These codes tie each Proxy method to one onTransact case. Changing a code on only one
		 * side sends calls to the wrong method.
		 */
		static final int TRANSACTION_DeviceConnected = 2;
		static final int TRANSACTION_DeviceConnecting = 1;
		static final int TRANSACTION_DeviceDisconnected = 3;
		static final int TRANSACTION_DeviceErrored = 4;
		static final int TRANSACTION_GetCurrentGpsSnapShots = 8;
		static final int TRANSACTION_GetTodaysSnapShots = 6;
		static final int TRANSACTION_StopTracking = 7;
		static final int TRANSACTION_ValueChanged = 5;

		/**
		 * Every method writes the interface token, then its arguments, and sends with FLAG_ONEWAY
		 * and a null reply. The caller returns without waiting, and nothing the receiver throws
		 * reaches it. The Parcel is recycled in finally, even when transact throws.
		 */
		private static class Proxy implements RemoteServiceEvent {
			private IBinder mRemote;

			Proxy(IBinder iBinder) {
				this.mRemote = iBinder;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			public void DeviceConnected(String deviceName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeString(deviceName);
					this.mRemote.transact(Stub.TRANSACTION_DeviceConnected, _data, null, Binder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void DeviceConnecting(String deviceName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeString(deviceName);
					this.mRemote.transact(Stub.TRANSACTION_DeviceConnecting, _data, null, Binder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void DeviceDisconnected(String deviceName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeString(deviceName);
					this.mRemote.transact(Stub.TRANSACTION_DeviceDisconnected, _data, null, Binder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * The message is written before the device name, and onTransact reads them in that
			 * same order.
			 */
			public void DeviceErrored(String msg, String deviceName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeString(msg);
					_data.writeString(deviceName);
					this.mRemote.transact(Stub.TRANSACTION_DeviceErrored, _data, null, Binder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public String getInterfaceDescriptor() {
				return Stub.DESCRIPTOR;
			}

			/**
			 * Each single object that may be null is preceded by an int flag: 1 means its fields
			 * follow, 0 means null. The arrays encode their own length, and a null array is
			 * written as -1. For example, a null gpsSnap with a present gcSnap gives 0, the gps
			 * array, the string array, then 1 and the gcSnap fields.
			 */
			public void ValueChanged(GpsSnapShot gpsSnap, GpsSnapShot[] gpsSnaps, String[] gpsLogdata,
					GeigerSnapShot gcSnap) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					if (gpsSnap != null) {
						_data.writeInt(1);
						gpsSnap.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeTypedArray(gpsSnaps, 0);
					_data.writeStringArray(gpsLogdata);
					if (gcSnap != null) {
						_data.writeInt(1);
						gcSnap.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					this.mRemote.transact(Stub.TRANSACTION_ValueChanged, _data, null, Binder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void GetTodaysSnapShots(GeigerSnapShot[] gcSnap) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeTypedArray(gcSnap, 0);
					this.mRemote.transact(Stub.TRANSACTION_GetTodaysSnapShots, _data, null, Binder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void StopTracking(String filename) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeString(filename);
					this.mRemote.transact(Stub.TRANSACTION_StopTracking, _data, null, Binder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void GetCurrentGpsSnapShots(String filename) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeString(filename);
					this.mRemote.transact(Stub.TRANSACTION_GetCurrentGpsSnapShots, _data, null, Binder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

		}

		private static final String DESCRIPTOR = "com.lanveria.service.RemoteServiceEvent";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder yields null. A binder from the same process returns the local Stub, so
		 * calls are plain Java calls with no parcelling. Any other binder gets a new Proxy on each
		 * call.
		 */
		public static RemoteServiceEvent asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin == null || !(iin instanceof RemoteServiceEvent)) {
				return new Proxy(obj);
			}
			return (RemoteServiceEvent) iin;
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Each case calls enforceInterface before reading, which throws if the sender's token
		 * differs from DESCRIPTOR. Returning true marks the code as handled. Unknown codes fall
		 * through to Binder's default handling.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			GpsSnapShot gpsSnap;
			String text;
			switch (code) {
			case TRANSACTION_DeviceConnecting:
				data.enforceInterface(DESCRIPTOR);
				text = data.readString();
				DeviceConnecting(text);
				return true;
			case TRANSACTION_DeviceConnected:
				data.enforceInterface(DESCRIPTOR);
				text = data.readString();
				DeviceConnected(text);
				return true;
			case TRANSACTION_DeviceDisconnected:
				data.enforceInterface(DESCRIPTOR);
				text = data.readString();
				DeviceDisconnected(text);
				return true;
			case TRANSACTION_DeviceErrored:
				data.enforceInterface(DESCRIPTOR);
				text = data.readString();
				String deviceName = data.readString();
				DeviceErrored(text, deviceName);
				return true;
			case TRANSACTION_ValueChanged:
				GeigerSnapShot gcSnap;
				data.enforceInterface(DESCRIPTOR);
				// The flag is read before the object: nonzero means GpsSnapShot fields follow, and
				// zero leaves gpsSnap null.
				if (data.readInt() != 0) {
					gpsSnap = GpsSnapShot.CREATOR.createFromParcel(data);
				} else {
					gpsSnap = null;
				}
				GpsSnapShot[] gpsSnaps = data.createTypedArray(GpsSnapShot.CREATOR);
				String[] logData = data.createStringArray();
				if (data.readInt() != 0) {
					gcSnap = GeigerSnapShot.CREATOR.createFromParcel(data);
				} else {
					gcSnap = null;
				}
				ValueChanged(gpsSnap, gpsSnaps, logData, gcSnap);
				return true;
			case TRANSACTION_GetTodaysSnapShots:
				data.enforceInterface(DESCRIPTOR);
				GeigerSnapShot[] gcSnaps = data.createTypedArray(GeigerSnapShot.CREATOR);
				GetTodaysSnapShots(gcSnaps);
				return true;
			case TRANSACTION_StopTracking:
				data.enforceInterface(DESCRIPTOR);
				text = data.readString();
				StopTracking(text);
				return true;
			case TRANSACTION_GetCurrentGpsSnapShots:
				data.enforceInterface(DESCRIPTOR);
				text = data.readString();
				GetCurrentGpsSnapShots(text);
				return true;
			// Answers a remote query for the interface name by writing DESCRIPTOR into the reply.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}
	}

	void DeviceConnected(String deviceName) throws RemoteException;

	void DeviceConnecting(String deviceName) throws RemoteException;

	void DeviceDisconnected(String deviceName) throws RemoteException;

	void DeviceErrored(String msg, String deviceName) throws RemoteException;

	void GetCurrentGpsSnapShots(String filename) throws RemoteException;

	void GetTodaysSnapShots(GeigerSnapShot[] gcSnaps) throws RemoteException;

	void StopTracking(String filename) throws RemoteException;

	void ValueChanged(GpsSnapShot gpsSnap, GpsSnapShot[] gpsSnaps, String[] logData, GeigerSnapShot gcSnap) throws RemoteException;
}

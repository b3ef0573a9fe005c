/*
 * Binder plumbing for the service calls, laid out as AIDL-generated code is. On the service side,
 * the Stub unpacks each transaction code into a method call. On the client side, the Proxy packs
 * arguments into a Parcel after the interface token and sends it. asInterface returns the Stub
 * itself within the same process and a Proxy otherwise. Every call waits for a reply, and only
 * isAliveGc carries a value after the no-exception marker.
 */
package com.lanveria.service;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of RemoteService: the calls the screen makes to connect and disconnect the
 * devices and to register for their events.
 */
public interface RemoteServiceBinder extends IInterface {

	public abstract static class Stub extends Binder implements RemoteServiceBinder {
		/**
		 * The codes run without gaps from 1 to 9; the range check in onTransact depends on that,
		 * and Proxy and Stub must use the same numbers.
		 */
		static final int TRANSACTION_setEventListener = 1;
		static final int TRANSACTION_removeEventListener = 2;
		static final int TRANSACTION_isAliveGc = 3;
		static final int TRANSACTION_getTodaysGcSnapShots = 4;
		static final int TRANSACTION_connectGc = 5;
		static final int TRANSACTION_connectGps = 6;
		static final int TRANSACTION_connectDrone = 7;
		static final int TRANSACTION_disconnectGc = 8;
		static final int TRANSACTION_disconnectGps = 9;

		private static final String DESCRIPTOR = "com.lanveria.service.RemoteServiceBinder";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A local Stub is returned as it is, so calls within the same process skip parceling.
		 */
		public static RemoteServiceBinder asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin == null || !(iin instanceof RemoteServiceBinder)) {
				return new Proxy(obj);
			}
			return (RemoteServiceBinder) iin;
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// The standard interface query is answered with the descriptor.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < TRANSACTION_setEventListener || code > TRANSACTION_disconnectGps) {
				return super.onTransact(code, data, reply, flags);
			}
			// Rejects a parcel whose leading token is not DESCRIPTOR; Proxy.obtain always writes
			// that token first.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_setEventListener:
				setEventListener(RemoteServiceEvent.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_removeEventListener:
				removeEventListener(RemoteServiceEvent.Stub.asInterface(data.readStrongBinder()));
				break;
			case TRANSACTION_isAliveGc:
				// Returns at once because this reply, unlike the others, needs an int after the
				// no-exception marker, and Proxy reads them in that order.
				boolean alive = isAliveGc();
				reply.writeNoException();
				reply.writeInt(alive ? 1 : 0);
				return true;
			case TRANSACTION_getTodaysGcSnapShots:
				getTodaysGcSnapShots();
				break;
			case TRANSACTION_connectGc:
				// Reads in Proxy's order: the presence flag, then the device only when the flag is
				// non-zero, then the interval.
				BluetoothDevice gc = (data.readInt() != 0) ? BluetoothDevice.CREATOR.createFromParcel(data) : null;
				connectGc(gc, data.readInt());
				break;
			case TRANSACTION_connectGps:
				connectGps((data.readInt() != 0) ? BluetoothDevice.CREATOR.createFromParcel(data) : null);
				break;
			case TRANSACTION_connectDrone:
				connectDrone(data.readInt());
				break;
			case TRANSACTION_disconnectGc:
				disconnectGc();
				break;
			case TRANSACTION_disconnectGps:
				disconnectGps();
				break;
			}
			// Every call other than isAliveGc replies with the no-exception marker alone.
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements RemoteServiceBinder {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			/** Sends one call and waits for its reply; returns the reply's int when wanted. */
			private int call(int code, Parcel data, boolean hasResult) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return hasResult ? reply.readInt() : 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			private static Parcel obtain() {
				Parcel data = Parcel.obtain();
				// The token goes first because onTransact checks it before reading any argument.
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			/**
			 * Writes 1 and then the device, or just 0 for null, matching the read in onTransact.
			 */
			private static void writeDevice(Parcel data, BluetoothDevice device) {
				if (device != null) {
					data.writeInt(1);
					device.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
			}

			public void setEventListener(RemoteServiceEvent listener) throws RemoteException {
				Parcel data = obtain();
				// A null listener is sent as a null binder.
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				call(TRANSACTION_setEventListener, data, false);
			}

			public void removeEventListener(RemoteServiceEvent listener) throws RemoteException {
				Parcel data = obtain();
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				call(TRANSACTION_removeEventListener, data, false);
			}

			public boolean isAliveGc() throws RemoteException {
				return call(TRANSACTION_isAliveGc, obtain(), true) != 0;
			}

			public void getTodaysGcSnapShots() throws RemoteException {
				call(TRANSACTION_getTodaysGcSnapShots, obtain(), false);
			}

			public void connectGc(BluetoothDevice device, int intervalMs) throws RemoteException {
				Parcel data = obtain();
				writeDevice(data, device);
				data.writeInt(intervalMs);
				call(TRANSACTION_connectGc, data, false);
			}

			public void connectGps(BluetoothDevice device) throws RemoteException {
				Parcel data = obtain();
				writeDevice(data, device);
				call(TRANSACTION_connectGps, data, false);
			}

			public void connectDrone(int intervalMs) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(intervalMs);
				call(TRANSACTION_connectDrone, data, false);
			}

			public void disconnectGc() throws RemoteException {
				call(TRANSACTION_disconnectGc, obtain(), false);
			}

			public void disconnectGps() throws RemoteException {
				call(TRANSACTION_disconnectGps, obtain(), false);
			}
		}
	}

	void setEventListener(RemoteServiceEvent listener) throws RemoteException;

	void removeEventListener(RemoteServiceEvent listener) throws RemoteException;

	boolean isAliveGc() throws RemoteException;

	void getTodaysGcSnapShots() throws RemoteException;

	void connectGc(BluetoothDevice device, int intervalMs) throws RemoteException;

	void connectGps(BluetoothDevice device) throws RemoteException;

	void connectDrone(int intervalMs) throws RemoteException;

	void disconnectGc() throws RemoteException;

	void disconnectGps() throws RemoteException;
}

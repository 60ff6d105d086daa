package com.vm.common.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What a bound client can ask of a running ObservableJobService. The services run in the app's
 * own process, so the binder a client gets is the service's Stub itself.
 */
public interface ObservableJobRemoteService extends IInterface {

	boolean isRunning() throws RemoteException;

	int getProgress() throws RemoteException;

	void cancel(boolean value) throws RemoteException;

	void startForeground() throws RemoteException;

	void stopForeground() throws RemoteException;

	public static abstract class Stub extends Binder implements ObservableJobRemoteService {

		private static final String DESCRIPTOR = "com.vm.common.services.ObservableJobRemoteService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The service's interface behind a binder from onServiceConnected; null for a null binder.
		 */
		public static ObservableJobRemoteService asInterface(IBinder binder) {
			if (binder == null)
				return null;
			return (ObservableJobRemoteService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}

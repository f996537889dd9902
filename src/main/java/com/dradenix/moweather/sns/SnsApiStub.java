/*
 * Makes the SnsApi implementation reachable through a Binder. The constructor registers it under
 * DESCRIPTOR, and asInterface hands back that same object to a client in the process.
 */
package com.dradenix.moweather.sns;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The binder side of SnsApi. The service runs in the app's process, so a client gets the
 * implementation itself from asInterface.
 */
public abstract class SnsApiStub extends Binder implements SnsApi {

	static final String DESCRIPTOR = SnsApi.class.getName();

	public SnsApiStub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static SnsApi asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		// A binder from another process has no local interface, so null comes back; there is no
		// proxy.
		return local instanceof SnsApi ? (SnsApi) local : null;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}

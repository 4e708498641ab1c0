/*
 * Wraps the Market billing interface for binder calls. A remote binder gets a proxy that writes
 * the request Bundle into a parcel after the interface token, sends it as the first call
 * transaction and reads the reply Bundle back. Subclasses supply sendBillingRequest on the service
 * side.
 */
package com.android.vending.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder side of the Market's billing service. a(IBinder) gives the service in-process as it
 * is, and across processes a proxy that sends the request as transaction 1.
 */
public abstract class b extends Binder implements a {
    private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

    public b() {
        // Registering this object under the descriptor is what lets queryLocalInterface in
        // a(IBinder) return it directly inside the same process.
        attachInterface(this, DESCRIPTOR);
    }

    public static a a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof a) {
            return (a) local;
        }
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    private static final class Proxy implements a {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public Bundle sendBillingRequest(Bundle request) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // A flag int comes before the Bundle: 1 followed by its contents, or 0 for null.
                // The reply is read back in the same form.
                if (request != null) {
                    data.writeInt(1);
                    request.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                // Rethrows any exception the service wrote into the reply, before a result is
                // read.
                reply.readException();
                return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
            } finally {
                // Both parcels are recycled even when transact or readException throws.
                reply.recycle();
                data.recycle();
            }
        }
    }
}

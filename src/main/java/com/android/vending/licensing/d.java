package com.android.vending.licensing;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The listener the licensing service answers through: transaction 1 carries the response code,
 * the signed data and its signature.
 */
abstract class d extends Binder {
    private static final String DESCRIPTOR = "com.android.vending.licensing.ILicenseResultListener";

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        a(data.readInt(), data.readString(), data.readString());
        return true;
    }

    public abstract void a(int responseCode, String signedData, String signature);
}

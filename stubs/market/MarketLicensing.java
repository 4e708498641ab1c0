/*
 * Unlike the Market, which looks up the caller's licence, this answers each check (transaction
 * code 1) as not licensed and ignores the Context. It signs with a key generated in the
 * constructor, not the app's key pair, and passes other codes to Binder.
 */
package market;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/**
 * Stands in for the Market's licensing service (com.android.vending, bound by the action
 * com.android.vending.licensing.ILicensingService). It knows no licence: every check is answered
 * "not licensed" (code 1, signed data "1|nonce|package", signed SHA1withRSA with its own generated
 * key) through the listener binder the checker hands it.
 */
public final class MarketLicensing extends Binder {
    public static final Intent INTENT = new Intent("com.android.vending.licensing.ILicensingService")
            .setPackage("com.android.vending");

    private static final int NOT_LICENSED = 1;

    private final KeyPair keys;

    public MarketLicensing(Context context) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface("com.android.vending.licensing.ILicensingService");
        long nonce = data.readLong();
        String packageName = data.readString();
        IBinder listener = data.readStrongBinder();
        String signedData = NOT_LICENSED + "|" + nonce + "|" + packageName;
        Parcel answer = Parcel.obtain();
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(keys.getPrivate());
            signature.update(signedData.getBytes("UTF-8"));
            answer.writeInterfaceToken("com.android.vending.licensing.ILicenseResultListener");
            answer.writeInt(NOT_LICENSED);
            answer.writeString(signedData);
            answer.writeString(Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
            listener.transact(1, answer, null, IBinder.FLAG_ONEWAY);
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } finally {
            answer.recycle();
        }
        return true;
    }
}

package com.android.vending.licensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/**
 * Asks the Market's licensing service whether this package is licensed: each check sends a fresh
 * nonce with the package name and a listener ({@link i}) that hears the signed answer or times out;
 * the validator {@link n} judges the answer. Without a valid public key every check ends in the
 * INVALID_PUBLIC_KEY error.
 */
public class LicenseChecker implements ServiceConnection {
    private static final String SERVICE = "com.android.vending.licensing.ILicensingService";
    private static final SecureRandom RANDOM = new SecureRandom();

    final Handler f_2 = new Handler(Looper.getMainLooper());
    /** The validators whose answers are awaited. */
    final Set<n> i = new HashSet<n>();
    PublicKey c;

    private final Context context;
    private final ServerManagedPolicy policy;
    private final String packageName;
    private final Queue<n> waiting = new LinkedList<n>();
    private IBinder service;
    private boolean bound;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
        this.context = context;
        this.policy = policy;
        this.packageName = context.getPackageName();
        try {
            c = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(com.android.vending.licensing.a.a.a(encodedPublicKey)));
        } catch (GeneralSecurityException | com.android.vending.licensing.a.b e) {
            Log.e("LicenseChecker", "Invalid public key.");
        }
    }

    public synchronized void checkAccess(l callback) {
        if (c == null) {
            callback.a(m.INVALID_PUBLIC_KEY);
            return;
        }
        waiting.add(new n(policy, callback, RANDOM.nextLong(), packageName));
        if (service != null) {
            sendWaiting();
        } else if (!bound) {
            bound = context.bindService(new Intent(SERVICE).setPackage("com.android.vending"), this,
                    Context.BIND_AUTO_CREATE);
            if (!bound) {
                Log.w("LicenseChecker", "Could not bind to the licensing service.");
                n validator;
                while ((validator = waiting.poll()) != null) {
                    b(validator);
                }
            }
        }
    }

    private void sendWaiting() {
        n validator;
        while ((validator = waiting.poll()) != null) {
            i listener = new i(this, validator);
            i.add(validator);
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(SERVICE);
                data.writeLong(validator.nonce);
                data.writeString(packageName);
                data.writeStrongBinder(listener);
                service.transact(1, data, null, IBinder.FLAG_ONEWAY);
            } catch (RemoteException e) {
                Log.w("LicenseChecker", "Could not reach the licensing service.", e);
                f_2.removeCallbacks(listener.c);
                b(validator);
                finishCheck(validator);
            } finally {
                data.recycle();
            }
        }
    }

    /** A check got no answer: the policy counts a failed check and decides. */
    final void b(n validator) {
        validator.report(n.RETRY, new HashMap<String, String>());
    }

    /** Drops a check that has ended; the service is let go when none is left. */
    final synchronized void finishCheck(n validator) {
        i.remove(validator);
        if (i.isEmpty() && waiting.isEmpty()) {
            unbind();
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        service = binder;
        sendWaiting();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    private void unbind() {
        if (bound) {
            context.unbindService(this);
            bound = false;
            service = null;
        }
    }

    /** Ends the checks in progress and lets the service go. */
    public synchronized void onDestroy() {
        f_2.removeCallbacksAndMessages(null);
        unbind();
    }
}

package com.android.vending.licensing;

import android.util.Log;

import com.android.vending.licensing.a.b;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks one answer of the licensing service against its request and reports it to the policy
 * and the callback.
 *
 * Response codes: 0 licensed and 1 not licensed are signed; 2 retry (the service could not reach
 * the server) and 3 not Market managed are not. The signed data is "code|nonce|package", then
 * optionally ":" and key=value pairs joined by "&" (the policy's limits).
 */
final class n {
    static final int LICENSED = 0;
    static final int NOT_LICENSED = 1;
    static final int RETRY = 2;
    static final int NOT_MARKET_MANAGED = 3;

    private final ServerManagedPolicy policy;
    private final l callback;
    final long nonce;
    private final String packageName;

    n(ServerManagedPolicy policy, l callback, long nonce, String packageName) {
        this.policy = policy;
        this.callback = callback;
        this.nonce = nonce;
        this.packageName = packageName;
    }

    final void a(PublicKey key, int responseCode, String signedData, String signature) {
        if (responseCode == LICENSED || responseCode == NOT_LICENSED) {
            Map<String, String> extras = verify(key, responseCode, signedData, signature);
            if (extras == null) {
                callback.b();
            } else {
                report(responseCode, extras);
            }
        } else if (responseCode == RETRY) {
            report(RETRY, new HashMap<String, String>());
        } else if (responseCode == NOT_MARKET_MANAGED) {
            callback.a(m.NOT_MARKET_MANAGED);
        } else {
            Log.e("LicenseValidator", "Unknown response code " + responseCode);
            callback.b();
        }
    }

    /** Gives the answer to the policy, then its decision to the callback. */
    final void report(int responseCode, Map<String, String> extras) {
        policy.processResponse(responseCode, extras);
        if (policy.allowAccess()) {
            callback.a();
        } else {
            callback.b();
        }
    }

    /** The extras of a signed answer that matches this request, or null. */
    private Map<String, String> verify(PublicKey key, int responseCode, String signedData,
            String signature) {
        if (key == null || signedData == null || signature == null) {
            return null;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            if (!sig.verify(com.android.vending.licensing.a.a.a(signature))) {
                Log.e("LicenseValidator", "Signature verification failed.");
                return null;
            }
        } catch (GeneralSecurityException e) {
            Log.e("LicenseValidator", "Signature verification failed.", e);
            return null;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } catch (b e) {
            Log.e("LicenseValidator", "Could not Base64-decode signature.");
            return null;
        }
        int colon = signedData.indexOf(':');
        String[] fields = (colon < 0 ? signedData : signedData.substring(0, colon)).split("\\|");
        try {
            if (fields.length != 3 || Integer.parseInt(fields[0]) != responseCode
                    || Long.parseLong(fields[1]) != nonce || !fields[2].equals(packageName)) {
                Log.e("LicenseValidator", "Response does not match the request.");
                return null;
            }
        } catch (NumberFormatException e) {
            Log.e("LicenseValidator", "Could not parse response.");
            return null;
        }
        Map<String, String> extras = new HashMap<String, String>();
        if (colon >= 0) {
            for (String pair : signedData.substring(colon + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    extras.put(kv[0], kv[1]);
                }
            }
        }
        return extras;
    }
}

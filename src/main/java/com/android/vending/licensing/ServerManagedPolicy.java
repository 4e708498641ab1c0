package com.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.GeneralSecurityException;
import java.util.Map;

/**
 * Keeps the last verified answer of the licensing server and the limits it came with, obfuscated
 * in SharedPreferences. The signed extras set the limits: "VT" the time the answer holds until
 * (default: a day), "GT" the time until which failed checks are borne, "GR" how many failed checks
 * are borne (both default 0). Access is allowed only on a licensed answer within its limits.
 */
public class ServerManagedPolicy {
    private static final long DEFAULT_VALIDITY = 24L * 60 * 60 * 1000;

    private final SharedPreferences prefs;
    private final AESObfuscator obfuscator;
    private int lastResponse;
    private long validUntil;
    private long retryUntil;
    private long maxRetries;
    private long retryCount;

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
        this.prefs = context.getSharedPreferences(ServerManagedPolicy.class.getName(), 0);
        this.obfuscator = obfuscator;
        lastResponse = (int) read("lastResponse", n.NOT_LICENSED);
        validUntil = read("validUntil", 0);
        retryUntil = read("retryUntil", 0);
        maxRetries = read("maxRetries", 0);
        retryCount = read("retryCount", 0);
    }

    /** Takes an answer: a retry counts one more failed check, any other answer replaces the last. */
    final void processResponse(int responseCode, Map<String, String> extras) {
        if (responseCode == n.RETRY) {
            retryCount++;
        } else {
            lastResponse = responseCode;
            retryCount = 0;
            validUntil = number(extras.get("VT"), System.currentTimeMillis() + DEFAULT_VALIDITY);
            retryUntil = number(extras.get("GT"), 0);
            maxRetries = number(extras.get("GR"), 0);
        }
        prefs.edit()
                .putString("lastResponse", obfuscator.obfuscate(String.valueOf(lastResponse)))
                .putString("validUntil", obfuscator.obfuscate(String.valueOf(validUntil)))
                .putString("retryUntil", obfuscator.obfuscate(String.valueOf(retryUntil)))
                .putString("maxRetries", obfuscator.obfuscate(String.valueOf(maxRetries)))
                .putString("retryCount", obfuscator.obfuscate(String.valueOf(retryCount)))
                .commit();
    }

    final boolean allowAccess() {
        if (lastResponse != n.LICENSED) {
            return false;
        }
        long now = System.currentTimeMillis();
        return now <= validUntil
                || (retryCount > 0 && (now <= retryUntil || retryCount <= maxRetries));
    }

    private static long number(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A stored value, or the fallback when none is stored or it does not unobfuscate. */
    private long read(String name, long fallback) {
        String stored = prefs.getString(name, null);
        try {
            return stored == null ? fallback : Long.parseLong(obfuscator.unobfuscate(stored));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return fallback;
        }
    }
}

package com.android.vending.licensing.a;

import android.util.Base64;

/** Base64 decoding for the licence and billing signatures. */
public final class a {
    public static byte[] a(String s) throws b {
        try {
            return Base64.decode(s, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new b(e);
        }
    }
}

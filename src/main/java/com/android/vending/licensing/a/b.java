package com.android.vending.licensing.a;

/** The text given to {@link a#a(String)} is not Base64. */
public class b extends Exception {
    public b(Throwable cause) {
        super(cause);
    }
}

package com.android.vending.licensing;

/** Application errors that end a licence check with no answer about the licence. */
public enum m {
    INVALID_PUBLIC_KEY,
    NOT_MARKET_MANAGED
}

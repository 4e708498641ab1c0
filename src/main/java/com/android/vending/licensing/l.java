package com.android.vending.licensing;

/** Hears the end of a licence check: a() allow, b() don't allow, a(m) application error. */
public interface l {
    void a();

    void b();

    void a(m reason);
}

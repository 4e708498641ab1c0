/*
 * Carries a response code, signed data and signature from i's callback to the validator, running
 * on f_2's thread.
 */
package com.android.vending.licensing;

import android.util.Log;

final class k implements Runnable {
    final i a;

    private final int b;
    private final String c;
    private final String d;

    k(i checkMonitor, int responseCode, String signedData,
            String signature) {
        a = checkMonitor;
        b = responseCode;
        c = signedData;
        d = signature;
    }

    @Override
    public final void run() {
        Log.i("LicenseChecker", "Received response.");
        // Acts only while the checker's i still contains this validator; the pending j is
        // cancelled so the timeout path does not also finish this check.
        if (a.a.i.contains(a.b)) {
            Log.i("LicenseChecker", "Clearing timeout.");
            a.a.f_2.removeCallbacks(a.c);
            a.b.a(a.a.c, b, c,
                    d);
            a.a.finishCheck(a.b);
        }
    }
}

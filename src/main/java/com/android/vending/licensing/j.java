/*
 * Timeout runnable for an i: after logging, it calls b on the checker with the validator, then
 * finishCheck.
 */
package com.android.vending.licensing;

import android.util.Log;

final class j implements Runnable {
    final i a;

    j(i checkMonitor) {
        a = checkMonitor;
    }

    @Override
    public final void run() {
        Log.i("LicenseChecker", "Check timed out.");
        a.a.b(a.b);
        a.a.finishCheck(a.b);
    }
}

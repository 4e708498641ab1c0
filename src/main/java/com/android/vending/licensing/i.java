/*
 * Tracks one license check: construction schedules a j timeout ten seconds out on the checker's
 * f_2, and each response is reposted there as a k, so both paths run on f_2's thread.
 */
package com.android.vending.licensing;

import android.util.Log;

final class i extends d {
    final LicenseChecker a;
    final n b;
    Runnable c;

    public i(LicenseChecker licenseChecker,
            n licenseValidator) {
        this.a = licenseChecker;
        this.b = licenseValidator;
        this.c = new j(this);
        Log.i("LicenseChecker", "Start monitoring timeout.");
        licenseChecker.f_2.postDelayed(this.c, 10000L);
    }

    @Override
    public final void a(int responseCode, String signedData,
            String signature) {
        a.f_2
                .post(new k(this, responseCode, signedData, signature));
    }
}

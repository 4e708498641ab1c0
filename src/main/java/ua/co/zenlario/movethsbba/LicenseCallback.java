/*
 * License-check callback for the menu screen: each of its three outcomes closes the activity's
 * progress dialog on the UI thread, unless the activity is already finishing.
 */
package ua.co.zenlario.movethsbba;

import com.android.vending.licensing.l;
import com.android.vending.licensing.m;

final class LicenseCallback implements l {
    final MenuActivity activity;

    private LicenseCallback(MenuActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte parameter is ignored; it only selects this constructor, which delegates to the
     * private one.
     */
    LicenseCallback(MenuActivity activity, byte b) {
        this(activity);
    }

    private void dismissDialog() {
        // Going through runOnUiThread keeps the dismissal on the UI thread whichever thread the
        // callback arrives on.
        this.activity.runOnUiThread(new DismissDialogRunnable(this));
    }

    @Override // com.android.vending.licensing.l
    public final void a() {
        if (!this.activity.isFinishing()) {
            dismissDialog();
        }
    }

    @Override // com.android.vending.licensing.l
    public final void a(m reason) {
        if (!this.activity.isFinishing()) {
            Object[] args = {"Error", reason.toString()};
            dismissDialog();
        }
    }

    @Override // com.android.vending.licensing.l
    public final void b() {
        if (!this.activity.isFinishing()) {
            dismissDialog();
        }
    }
}

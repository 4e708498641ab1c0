/*
 * UI-thread task that closes the menu activity's progress dialog, which it reaches through the
 * license callback that posts it.
 */
package ua.co.zenlario.movethsbba;

final class DismissDialogRunnable implements Runnable {
    final LicenseCallback owner;

    DismissDialogRunnable(LicenseCallback licenseCallback) {
        this.owner = licenseCallback;
    }

    @Override
    public final void run() {
        this.owner.activity.progressDialog.dismiss();
    }
}

/*
 * Dialog button handler that cancels the dialog it belongs to, so that dialog's cancel listener
 * runs as well.
 */
package ua.co.zenlario.movethsbba;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnClickListener {
    final LevelActivity activity;

    DismissCancelListener(LevelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}

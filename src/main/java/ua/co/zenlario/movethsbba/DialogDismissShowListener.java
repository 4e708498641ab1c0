/*
 * View click handler that first dismisses one dialog and then asks the level activity to show the
 * dialog with id -4.
 */
package ua.co.zenlario.movethsbba;

import android.app.Dialog;
import android.view.View;

final class DialogDismissShowListener implements View.OnClickListener {
    final LevelActivity activity;
    private final Dialog dialog;

    DialogDismissShowListener(LevelActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        this.activity.showDialog(-4);
    }
}

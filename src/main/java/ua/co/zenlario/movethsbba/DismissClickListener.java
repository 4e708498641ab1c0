/*
 * View click handler that dismisses a single dialog; unlike cancel, dismiss does not trigger the
 * dialog's cancel listener.
 */
package ua.co.zenlario.movethsbba;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final LevelActivity activity;
    private final Dialog dialog;

    DismissClickListener(LevelActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}

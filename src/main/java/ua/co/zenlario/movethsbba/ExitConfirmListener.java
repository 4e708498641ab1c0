/*
 * Dialog button handler that finishes the level activity, closing that screen; the dialog itself
 * is not dismissed here.
 */
package ua.co.zenlario.movethsbba;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final LevelActivity activity;

    ExitConfirmListener(LevelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
    	this.activity.finish();
    }
}

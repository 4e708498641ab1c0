/*
 * Click handler that asks the level activity to show the dialog with id -3.
 */
package ua.co.zenlario.movethsbba;

import android.view.View;

final class ShowHintDialogListener implements View.OnClickListener {
    final LevelActivity activity;

    ShowHintDialogListener(LevelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.showDialog(-3);
    }
}

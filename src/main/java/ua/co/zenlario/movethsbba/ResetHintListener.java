/*
 * Dialog button handler that clears the current level's hint count in the Levels table and in the
 * game view, then dismisses the dialog.
 */
package ua.co.zenlario.movethsbba;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

final class ResetHintListener implements DialogInterface.OnClickListener {
    final LevelActivity activity;

    ResetHintListener(LevelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SQLiteDatabase db = this.activity.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Hint", 0);
        db.update("Levels", values, "Map = ?", new String[]{this.activity.levelName});
        // Closes the database handle opened just above for this single update.
        db.close();
        this.activity.gameView.setHints(0);
        dialog.dismiss();
    }
}

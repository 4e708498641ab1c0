/*
 * Spends one hint on the current level. It raises the level's stored Hint count in the Levels
 * table, increments and saves hintsUsed, applies the new count to the game view, resets the board
 * and closes the hint dialog.
 */
package ua.co.zenlario.movethsbba;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

final class UseHintListener
    implements View.OnClickListener {
  final LevelActivity activity;
  private final Dialog dialog;

  UseHintListener(LevelActivity activity, Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    Object[] args = {"Level", this.activity.levelName};
    SQLiteDatabase db = this.activity.dbHelper.getWritableDatabase();
    ContentValues update = new ContentValues();
    // The stored count is gameView.activeHints + 1; for example, 2 active hints become 3.
    update.put("Hint", Integer.valueOf(this.activity.gameView.activeHints + 1));
    db.update("Levels", update, "Map = ?", new String[]{this.activity.levelName});
    db.close();
    SharedPreferences.Editor editedPrefs = this.activity.getSharedPreferences("SideUpPrefs", 0).edit();
    LevelActivity levelActivity = this.activity;
    levelActivity.hintsUsed++;
    // Saved under "hused", the key LevelActivity.onCreate reads into hintsUsed.
    editedPrefs.putInt("hused", this.activity.hintsUsed);
    editedPrefs.commit();
    this.activity.gameView.setHints(this.activity.gameView.activeHints + 1);
    // The board is reset only after setHints has applied the new count.
    this.activity.gameView.reset();
    this.dialog.dismiss();
  }
}

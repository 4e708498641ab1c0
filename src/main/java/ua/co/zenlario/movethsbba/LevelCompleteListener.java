/*
 * Records a level result in the Levels table. The current level's State becomes 3 when finished is
 * true and 2 otherwise, and the next level in parsed order moves from State 0 to 1.
 */
package ua.co.zenlario.movethsbba;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

final class LevelCompleteListener
    implements ToggleListener {
  final LevelActivity activity;

  LevelCompleteListener(LevelActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onToggled(boolean finished) {
    int i;
    SQLiteDatabase db = this.activity.dbHelper.getWritableDatabase();
    ContentValues update = new ContentValues();
    update.put("State", finished ? 3 : 2);
    db.update("Levels", update, "Map = ?", new String[]{this.activity.levelName});
    for (i = 0; i < this.activity.levels.size(); i++) {
      if (this.activity.levels.get(i).name.equals(this.activity.levelName)) {
        break;
      }
    }
    // Unlock the following level if it is still locked.
    if (i < this.activity.levels.size() - 1) {
      update.clear();
      update.put("State", 1);
      db.update("Levels", update, "Map = ? AND State = ?", new String[]{this.activity.levels.get(i + 1).name, Integer.toString(0)});
    }
    db.close();
  }
}

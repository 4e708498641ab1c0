/*
 * Opens LevelActivity for a tapped level, passing its name and the home screen's current set as
 * the "level" and "set" extras that LevelActivity reads in onCreate.
 */
package ua.co.zenlario.movethsbba;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;

final class LevelListAdapter extends LevelCursorAdapter {
  final HomeActivity activity;

  LevelListAdapter(HomeActivity activity, Context context, Cursor cursor, Typeface typeface) {
    super(context, cursor, typeface);
    this.activity = activity;
  }

  @Override
  final void onLevelClicked(String levelName) {
    Intent intent = new Intent(this.activity, LevelActivity.class);
    intent.putExtra("level", levelName);
    intent.putExtra("set", this.activity.currentSet);
    this.activity.startActivity(intent);
  }
}

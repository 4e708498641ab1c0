/*
 * Resets level progress on a background thread: fills the Levels table, sets every State to 0,
 * then sets State 1 on the lowest _id of each Pack. It signals the handler with an empty message
 * when done so the activity can reload progress.
 */
package ua.co.zenlario.movethsbba;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import java.util.Locale;

/**
 * Resets the level progress: every level gets state 0, then the first level of each
 * pack gets state 1
 */
final class DatabaseInitTask implements Runnable {

	final CitiesActivity activity;
	private final Handler handler;

	DatabaseInitTask(final CitiesActivity activity, final Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public final void run() {
		SQLiteDatabase db = activity.dbHelper.getWritableDatabase();
		// A populate failure is only logged, so the reset below still runs on whatever rows exist.
		try {
			activity.dbHelper.populateLevels(db);
		} catch (Exception e) {
			Log.e(getClass().getName(), "Serious problem with initializing SQLite");
			e.printStackTrace();
		}

		ContentValues cv = new ContentValues();
		cv.put("State", 0);
		db.update("Levels", cv, null, null);

		Cursor c = db.rawQuery(String.format(Locale.US, "SELECT MIN(%s) FROM %s GROUP BY %s",
				"_id", "Levels", "Pack"), null);
		// Checked only when assertions are enabled; the loop itself handles any number of packs.
		assert c.getCount() == 2;
		while (c.moveToNext()) {
			int minId = c.getInt(0);
			Log.i(getClass().getName(), "First level is " + minId);
			cv.clear();
			cv.put("State", 1);
			db.update("Levels", cv,
					String.format(Locale.US, "%s = %d", "_id", minId), null);
		}
		c.close();
		db.close();

		// Sent after the database is closed, so the receiver sees the finished writes.
		handler.sendEmptyMessage(0);
	}

}

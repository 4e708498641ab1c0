/*
 * Owns the levels.db SQLite database, whose Levels table holds one row per level with its map id,
 * pack number, progress state and hint count. On creation it fills the table from the eight level
 * XML resources, each becoming a pack numbered from 1 in array order, with only the first level of
 * each pack unlocked. Upgrades from schema versions 3, 4 and 5 step forward one version at a time,
 * adding the later packs and then the Hint column. restoreLevels copies saved states from a
 * content provider onto matching map rows.
 */
package ua.co.zenlario.movethsbba;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LevelDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Order matters: entry i is loaded as pack i+1, and onUpgrade reads entries 6 and 7 directly.
     */
    public static final int[] levelResources;
    private static final Uri levelsUri;
    private final Context context;

    static {
        levelResources = new int[] { R.xml.levels, R.xml.levels2, R.xml.hamburg, R.xml.rotterdam,
            R.xml.london, R.xml.shanghai, R.xml.northpole, R.xml.paris };
        // Checked only when assertions are enabled; the upgrade steps rely on this length.
        assert levelResources.length == 8;
        levelsUri = Uri.parse("content://ua.co.zenlario.movethsbba.Levels");
    }

    LevelDatabaseHelper(Context theContext) {
        // Version 6 is the current schema; raising it routes existing databases through onUpgrade.
        super(theContext, "levels.db", null, 6);
        this.context = theContext;
    }

    /**
     * Adds one row per level element in the parser, in document order, then closes the parser.
     */
    private void loadLevels(XmlResourceParser parser, SQLiteDatabase db, int packNumber) throws IOException, XmlPullParserException {
        // Walks pull-parser events from the parser's current position; attributes of tags other
        // than level are ignored.
        int eventType = parser.getEventType();
        boolean isFirst = true;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && parser.getName().equals("level")) {
                ContentValues values = new ContentValues();
                values.put("Map", parser.getAttributeValue(null, "id"));
                // State 1 for the pack's first level and 0 for the rest, so a three-level pack
                // starts as 1, 0, 0.
                values.put("State", isFirst ? 1 : 0);
                values.put("Pack", packNumber);
                Log.i(getClass().getName(), "Inserting " + parser.getAttributeValue(null, "id"));
                db.insert("Levels", null, values);
                isFirst = false;
            }
            eventType = parser.next();
        }
        parser.close();
    }

    public final void restoreLevels(ContentResolver theContentResolver) {
        String[] columns = {"Map", "State"};
        // Asks the provider's levels path for Map and State; a null cursor means no provider
        // answered.
        Cursor levelList = theContentResolver.query(Uri.withAppendedPath(levelsUri, "levels"), columns, null, null, null);
        if (levelList == null) {
            Log.i(getClass().getName(), "No ContentProvider available...");
        } else if (levelList.moveToFirst()) {
            Log.i(getClass().getName(), "Restoring " + levelList.getCount() + " levels.");
            int mapColumn = levelList.getColumnIndex("Map");
            int stateColumn = levelList.getColumnIndex("State");
            SQLiteDatabase db = getWritableDatabase();
            do {
                ContentValues values = new ContentValues();
                values.put("State", levelList.getInt(stateColumn));
                // Rows are matched by map id, so saved states for maps absent from this database
                // change nothing.
                db.update("Levels", values, "Map = ?", new String[]{levelList.getString(mapColumn)});
            } while (levelList.moveToNext());
            // Closes the writable database fetched just above for these updates.
            db.close();
        }
        if (levelList != null) {
            levelList.close();
        }
    }

    public final void populateLevels(SQLiteDatabase db) throws IOException, XmlPullParserException {
        // Every row is deleted first, so a repeat call rebuilds the table rather than duplicating
        // levels, and all progress and hints are lost.
        db.delete("Levels", null, null);
        for (int i = 0; i < levelResources.length; i++) {
            loadLevels(this.context.getResources().getXml(levelResources[i]), db, i + 1);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Hint is already in the fresh schema, so new installs never need the version-5 upgrade
        // step.
        db.execSQL("CREATE TABLE Levels (_id INTEGER PRIMARY KEY AUTOINCREMENT, Map TEXT, Pack INTEGER NOT NULL DEFAULT 1, State INTEGER, Hint INTEGER NOT NULL DEFAULT 0);");
        try {
            populateLevels(db);
        } catch (Exception e) {
            Log.e(getClass().getName(), "Serious problem with initializing SQLite");
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step bumps oldVersion so one call can chain versions; an upgrade from 3 to 6 loads
        // pack 7, then pack 8, then adds Hint.
        if (oldVersion == 3 && newVersion > 3) {
            try {
                loadLevels(this.context.getResources().getXml(levelResources[6]), db, 7);
            } catch (Exception e) {
                Log.e(getClass().getName(), "Serious problem with populating SQLite");
                e.printStackTrace();
            }
            oldVersion = 4;
        }
        if (oldVersion == 4 && newVersion > 4) {
            try {
                loadLevels(this.context.getResources().getXml(levelResources[7]), db, 8);
            } catch (Exception e2) {
                Log.e(getClass().getName(), "Serious problem with populating SQLite");
                e2.printStackTrace();
            }
            oldVersion = 5;
        }
        if (oldVersion == 5 && newVersion > 5) {
            // Existing rows receive the column's default of 0 hints.
            db.execSQL("ALTER TABLE Levels ADD COLUMN Hint INTEGER NOT NULL DEFAULT 0;");
        }
    }
}

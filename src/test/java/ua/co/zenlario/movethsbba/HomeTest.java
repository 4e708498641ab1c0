/*
 * Robolectric tests of the home screen that lists the 24 levels of one set and pages between sets
 * 1 to 8. The helpers write a level's State or Hint straight into the Levels table, open
 * HomeActivity with a "setActive" extra, and build a grid cell from the adapter. The tests check
 * that each cell's look follows the stored state, that the arrows page through the sets, and that
 * only unlocked levels start LevelActivity. They also cover the options menu and the upgrade of
 * version 3, 4 and 5 databases to the current layout.
 */
package ua.co.zenlario.movethsbba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Context app;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host.Host.install(RuntimeEnvironment.getApplication());
    }

    private void open(int set) {
        // setup() drives the activity through create, start and resume, so its views and adapter
        // are ready once this returns.
        controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("setActive", set)).setup();
        home = controller.get();
    }

    private void set(int pack, int index, String column, int value) {
        SQLiteDatabase db = new LevelDatabaseHelper(app).getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put(column, value);
        // The subquery picks the row of a pack by its place in _id order. For example, pack 2 and
        // index 1 update the second level of set 2.
        db.update("Levels", v, "_id = (SELECT _id FROM Levels WHERE Pack = ? ORDER BY _id LIMIT 1 OFFSET ?)",
                new String[] { "" + pack, "" + index });
        // The database is closed after each write, so the activity's next query reads the new
        // value.
        db.close();
    }

    private View level(int index) {
        GridView grid = home.findViewById(R.id.levels);
        // With a null convertView each call builds a fresh cell, which shows whatever the
        // adapter's cursor holds at that moment.
        return grid.getAdapter().getView(index, null, grid);
    }

    private int background(View level) {
        // Returns the drawable resource that the level button's background was created from, so
        // the test can compare looks by id.
        return shadowOf(level.findViewById(R.id.level_button).getBackground()).getCreatedFromResId();
    }

    @Test
    public void gridShowsEachLevelByItsState() {
        set(2, 0, "State", 3);
        set(2, 1, "State", 2);
        set(2, 1, "Hint", 1);
        // With State 3, 2 and 1 set and the fourth level left as it was, cells 0 to 3 should show
        // the plain, yellow, red and lock looks in that order.
        open(2);
        assertEquals("Osaka", ((TextView) home.findViewById(R.id.set_name)).getText());
        assertEquals(R.drawable.bg2, shadowOf(home.findViewById(R.id.home_back).getBackground()).getCreatedFromResId());
        assertEquals(24, ((GridView) home.findViewById(R.id.levels)).getAdapter().getCount());
        int[] looks = { R.drawable.level_button, R.drawable.level_button_yellow, R.drawable.level_button_red,
            R.drawable.lock_button };
        // Back from a level that unlocked the next one.
        controller.pause().stop();
        set(2, 2, "State", 1);
        // The check runs after restart, so the red look of the third level shows that the screen
        // re-reads the table when it comes back.
        controller.restart().resume();
        for (int i = 0; i < 4; i++) {
            assertEquals(looks[i], background(level(i)));
            // Open levels show their 1-based number and the locked fourth shows no text. Only the
            // second level, which has Hint 1, shows its lamp.
            assertEquals(i < 3 ? "" + (i + 1) : "",
                    ((TextView) level(i).findViewById(R.id.level_button)).getText().toString());
            assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, level(i).findViewById(R.id.hint_lamp).getVisibility());
        }
    }

    @Test
    public void arrowsPageThroughTheSetsAndHideAtTheEnds() {
        open(2);
        View left = home.findViewById(R.id.left_button), right = home.findViewById(R.id.right_button);
        // Starting from set 2, one press of the left arrow reaches set 1, where the left arrow
        // hides. Seven presses of the right arrow then reach set 8, where the right arrow hides.
        left.performClick();
        assertEquals(1, home.currentSet);
        assertEquals("Boston", ((TextView) home.findViewById(R.id.set_name)).getText());
        assertEquals(View.INVISIBLE, left.getVisibility());
        for (int i = 0; i < 7; i++) {
            right.performClick();
        }
        assertEquals(8, home.currentSet);
        assertEquals(View.INVISIBLE, right.getVisibility());
        assertEquals(View.VISIBLE, left.getVisibility());
        // The first row of the adapter's cursor must belong to pack 8, so paging swaps the cursor
        // and doesn't just change the title.
        Cursor c = ((LevelListAdapter) ((GridView) home.findViewById(R.id.levels)).getAdapter()).getCursor();
        c.moveToFirst();
        assertEquals(8, c.getInt(c.getColumnIndex("Pack")));
    }

    @Test
    public void unlockedLevelOpensLockedDoesNothing() {
        open(3);
        // In a fresh database the second level of set 3 is locked, so pressing it starts nothing.
        level(1).findViewById(R.id.level_button).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        level(0).findViewById(R.id.level_button).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("set", 0));
        Cursor c = new LevelDatabaseHelper(app).getReadableDatabase()
                .rawQuery("SELECT Map FROM Levels WHERE Pack = 3 ORDER BY _id", null);
        c.moveToFirst();
        // The "level" extra carries the Map of the set's first row, which LevelPlayTest's open
        // reads back to find the level.
        assertEquals(c.getString(0), started.getStringExtra("level"));
        c.close();
    }

    @Test
    public void menuMusicEffectsAndQuit() {
        open(1);
        // Music on, effects off: each item toggles from its own setting.
        SoundManager.getInstance().setMusicEnabled(true);
        SoundManager.getInstance().setEffectsEnabled(false);
        // Turning music off leaves effects untouched, and the change is saved under soundOn in
        // SideUpPrefs.
        Play.menu(home, R.id.home_menu_music);
        assertFalse(SoundManager.getInstance().isMusicEnabled());
        assertFalse(SoundManager.getInstance().isEffectsEnabled());
        assertFalse(app.getSharedPreferences("SideUpPrefs", 0).getBoolean("soundOn", true));
        Play.menu(home, R.id.home_menu_effects);
        assertTrue(SoundManager.getInstance().isEffectsEnabled());
        assertTrue(app.getSharedPreferences("SideUpPrefs", 0).getBoolean("effectsOn", false));
        Play.menu(home, R.id.home_menu_quit);
        assertTrue(home.isFinishing());
    }

    /** Databases of versions 3, 4 and 5 gain what came after them and keep their progress. */
    @Test
    public void databaseUpgradesFromVersionsThreeFourAndFive() {
        for (int version = 3; version <= 5; version++) {
            // Each pass deletes the file first, so each version starts from its own old table.
            app.deleteDatabase("levels.db");
            SQLiteDatabase old = app.openOrCreateDatabase("levels.db", 0, null);
            // The old table has no Hint column. It gets version + 3 packs of one level each, all
            // at State 3, so version 3 gives packs 1 to 4.
            old.execSQL("CREATE TABLE Levels (_id INTEGER PRIMARY KEY AUTOINCREMENT, Map TEXT,"
                    + " Pack INTEGER NOT NULL DEFAULT 1, State INTEGER)");
            for (int pack = 1; pack <= version + 3; pack++) {
                old.execSQL("INSERT INTO Levels (Map, Pack, State) VALUES (?, ?, 3)", new Object[] { "old" + pack, pack });
            }
            old.setVersion(version);
            old.close();
            // Opening through the helper runs the upgrade from the stored version.
            SQLiteDatabase db = new LevelDatabaseHelper(app).getReadableDatabase();
            Cursor c = db.rawQuery("SELECT Pack, COUNT(*), SUM(Hint), SUM(State) FROM Levels GROUP BY Pack", null);
            assertEquals(8, c.getCount());
            while (c.moveToNext()) {
                // Packs above version + 3 are the ones the upgrade added. Each added pack has 24
                // rows whose states sum to 1, and each old pack keeps its single row at State 3.
                // All rows have Hint 0.
                boolean added = c.getInt(0) > version + 3;
                assertEquals("from " + version, added ? 24 : 1, c.getInt(1));
                assertEquals(0, c.getInt(2));
                assertEquals(added ? 1 : 3, c.getInt(3));
            }
            c.close();
            db.close();
        }
    }
}

/*
 * Tests the city list, which shows each level pack's progress, along with its first-visit restore
 * from an earlier app's levels provider, the reset of all packs and the menu. Progress is written
 * straight into the Levels table by pack, and list rows are read by asking the adapter for a
 * position's view. The levelsRecovered flag in SideUpPrefs decides whether the activity restores
 * on start, so tests not about the restore set it first.
 */
package ua.co.zenlario.movethsbba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import earlier.LevelsProvider;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CitiesTest {
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host.Host.install(RuntimeEnvironment.getApplication());
        prefs = app.getSharedPreferences("SideUpPrefs", 0);
        // The provider's rows are static and would otherwise carry over between tests.
        LevelsProvider.rows.clear();
    }

    /** Sets the state of the first count levels of a pack. */
    private static void progress(int pack, int count, int state) {
        SQLiteDatabase db = new LevelDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("State", state);
        // The subquery picks the pack's first count levels by id.
        db.update("Levels", v, "_id IN (SELECT _id FROM Levels WHERE Pack = ? ORDER BY _id LIMIT ?)",
                new String[] { "" + pack, "" + count });
        db.close();
    }

    private static String row(CitiesActivity a, int position, int id) {
        ListView list = a.findViewById(R.id.city_list);
        View v = list.getAdapter().getView(position, null, list);
        if (id == R.id.city_medal) {
            ImageView medal = v.findViewById(id);
            // A medal is compared by the resource id its drawable was made from.
            return "" + shadowOf(medal.getDrawable()).getCreatedFromResId();
        }
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private CitiesActivity restored() {
        prefs.edit().putBoolean("levelsRecovered", true).commit();
        return Robolectric.buildActivity(CitiesActivity.class).setup().get();
    }

    @Test
    public void listShowsPacksDoneCountsAndMedals() {
        // Pack 1 ends all 24 at state 3, pack 2 all at 2 with its first 12 raised to 3, pack 3 23
        // of 24 at 3, and pack 7 all at 2.
        progress(1, 24, 3);
        progress(2, 24, 2);
        progress(2, 12, 3);
        progress(3, 23, 3);
        progress(7, 24, 2);
        ActivityController<CitiesActivity> c = Robolectric.buildActivity(CitiesActivity.class);
        prefs.edit().putBoolean("levelsRecovered", true).commit();
        CitiesActivity a = c.setup().get();
        String[] names = { "Boston", "Osaka", "Hamburg", "Rotterdam", "London", "Shanghai", "North Pole", "Paris" };
        for (int i = 0; i < 8; i++) {
            assertEquals(names[i], row(a, i, R.id.city_level_name));
        }
        assertEquals("24", row(a, 0, R.id.city_done_num));
        // All 24 at state 3 earn gold, a mix of 2 and 3 silver, 23 of 24 no medal, and all at 2
        // the candy.
        assertEquals("" + R.drawable.cup_gold, row(a, 0, R.id.city_medal));
        assertEquals("" + R.drawable.cup_silver, row(a, 1, R.id.city_medal));
        assertEquals("23", row(a, 2, R.id.city_done_num));
        assertEquals("" + android.R.color.transparent, row(a, 2, R.id.city_medal));
        // Done counts are two characters wide, so an untouched pack reads " 0".
        assertEquals(" 0", row(a, 3, R.id.city_done_num));
        assertEquals("" + R.drawable.candy, row(a, 6, R.id.city_medal));
        // Coming back, the list reads the progress again.
        progress(7, 24, 3);
        // Pausing and resuming reads progress again, so pack 7, now all at state 3, shows the
        // cake.
        c.pause().resume();
        assertEquals("" + R.drawable.cake, row(a, 6, R.id.city_medal));
    }

    @Test
    public void firstVisitRestoresFromTheEarlierApp() throws Exception {
        Robolectric.setupContentProvider(LevelsProvider.class, LevelsProvider.AUTHORITY);
        // Two Boston levels at states 3 and 2 in the earlier app give Boston a done count of 2
        // once restored.
        LevelsProvider.rows.add(new Object[] { "boston01", 3 });
        LevelsProvider.rows.add(new Object[] { "boston02", 2 });
        CitiesActivity a = Robolectric.buildActivity(CitiesActivity.class).setup().get();
        ProgressDialog restoring = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Restoring progress...", shadowOf(restoring).getMessage().toString());
        Play.until(() -> !restoring.isShowing());
        assertFalse(restoring.isShowing());
        assertTrue(prefs.getBoolean("levelsRecovered", false));
        assertEquals(" 2", row(a, 0, R.id.city_done_num));
        // The restoring dialog is still the latest, so no tutorial follows a restore that found
        // levels.
        assertSame(restoring, ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstVisitWithoutTheEarlierAppShowsTheTutorial() throws Exception {
        Robolectric.buildActivity(CitiesActivity.class).setup();
        Dialog restoring = ShadowDialog.getShownDialogs().get(0);
        Play.until(() -> !restoring.isShowing());
        // With no provider, the restore still ends and sets the flag, then the tutorial shows.
        assertTrue(prefs.getBoolean("levelsRecovered", false));
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        assertEquals("Start in Boston to understand the game rules!",
                shadowOf((android.app.AlertDialog) tutorial).getMessage().toString());
    }

    @Test
    public void resetLocksAllButEachPacksFirstLevel() throws Exception {
        progress(1, 10, 3);
        progress(8, 3, 2);
        CitiesActivity a = restored();
        Play.menu(a, R.id.city_menu_reset);
        Dialog resetting = ShadowDialog.getShownDialogs().get(0);
        assertEquals("Resetting levels...", shadowOf((ProgressDialog) resetting).getMessage().toString());
        Play.until(() -> !resetting.isShowing());
        assertEquals(" 0", row(a, 0, R.id.city_done_num));
        SQLiteDatabase db = a.dbHelper.getReadableDatabase();
        // After reset all 8 packs have 24 levels whose states sum to 1.
        android.database.Cursor c = db.rawQuery("SELECT Pack, SUM(State), COUNT(*) FROM Levels GROUP BY Pack", null);
        assertEquals(8, c.getCount());
        while (c.moveToNext()) {
            assertEquals(1, c.getInt(1));
            assertEquals(24, c.getInt(2));
        }
        c.close();
    }

    @Test
    public void clickOpensTheSetAndMenuItems() {
        CitiesActivity a = restored();
        ListView list = a.findViewById(R.id.city_list);
        list.performItemClick(null, 2, 2);
        // Clicking position 2 opens the set with setActive 3, one past the position.
        assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("setActive", 0));
        SoundManager.getInstance().setMusicEnabled(true);
        Play.menu(a, R.id.city_menu_music);
        assertFalse(SoundManager.getInstance().isMusicEnabled());
        // Music off is saved as soundOn false, and effects on as effectsOn true.
        assertFalse(prefs.getBoolean("soundOn", true));
        SoundManager.getInstance().setEffectsEnabled(false);
        Play.menu(a, R.id.city_menu_effects);
        assertTrue(SoundManager.getInstance().isEffectsEnabled());
        assertTrue(prefs.getBoolean("effectsOn", false));
        Play.menu(a, R.id.city_menu_quit);
        assertTrue(a.isFinishing());
    }
}

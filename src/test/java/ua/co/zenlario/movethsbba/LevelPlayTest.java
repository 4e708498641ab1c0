/*
 * Robolectric tests of the level screen. open() takes a level's Map from the Levels table by its
 * place in _id order, starts LevelActivity with it, and runs frames until the board is still. The
 * tests then drive the game with drags, taps, keys, menu items and dialog buttons. They check the
 * stored progress, which buttons show after a level is cleared, undo and reset, hints, the
 * drawables for one set, and how boxes swap, fall and clear. solve() replays a level's own hints,
 * which LevelPacksTest shows clear the board within its goal.
 */
package ua.co.zenlario.movethsbba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LevelPlayTest {
    private LevelActivity activity;
    private GameView game;

    @Before
    public void setUp() {
        host.Host.install(RuntimeEnvironment.getApplication());
    }

    /** Opens a level of a set as HomeActivity does: by its id, read from the database. */
    private void open(int set, int index) {
        Cursor c = new LevelDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT Map FROM Levels WHERE Pack = ? ORDER BY _id", new String[] { "" + set });
        // The cursor position is the level's index within the set, so index 23 is the last of the
        // 24.
        c.moveToPosition(index);
        Intent intent = new Intent().putExtra("level", c.getString(0)).putExtra("set", set);
        c.close();
        activity = Robolectric.buildActivity(LevelActivity.class, intent).setup().get();
        game = activity.gameView;
        // Runs frames until the board is idle, so the first assertions see the level as it starts,
        // not part-way through animating.
        Play.settle(game);
    }

    /** The level being played. */
    private LevelInfo level() {
        // Matches the level by name against activity.levelName and returns null if no level has
        // that name.
        for (LevelInfo level : activity.levels) {
            if (level.name.equals(activity.levelName)) {
                return level;
            }
        }
        return null;
    }

    private void solve() {
        for (Hint h : level().hints) {
            Play.move(game, h);
        }
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Clicks on dialog buttons post their work to the main looper, so it has to run before the
        // test checks anything.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the stored State of the level whose Map matches. It expects such a row to exist,
     * because the result of moveToFirst isn't checked.
     */
    private int state(String map) {
        Cursor c = activity.dbHelper.getReadableDatabase().rawQuery(
                "SELECT State FROM Levels WHERE Map = ?", new String[] { map });
        c.moveToFirst();
        int state = c.getInt(0);
        c.close();
        return state;
    }

    @Test
    public void openingShowsBoardTitleTurnsAndHelpImage() {
        open(1, 0);
        // A fresh level shows every box of its starting turn and a counter of 0 out of its goal.
        // The help dialog opens by itself and closes with its OK button.
        assertEquals(level().turn.boxes.length, game.boxCount);
        assertEquals("Level 1", text(R.id.level_name));
        assertEquals("0/" + level().goal, text(R.id.num_turns));
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.help_dialog_ok).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void levelMissingFromTheSetClosesTheScreen() {
        activity = Robolectric.buildActivity(LevelActivity.class,
                new Intent().putExtra("level", "no such level").putExtra("set", 1)).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearingWithinGoalStoresDoneUnlocksNextAndGoesOn() {
        open(1, 0);
        String first = activity.levelName;
        solve();
        assertEquals(0, game.boxCount);
        // Clearing the first level within its goal stores State 3 for it and State 1 for the next,
        // which unlocks that level.
        assertEquals(3, state(first));
        assertEquals(1, state(activity.levels.get(1).name));
        assertTrue(shown(R.id.primary_button) && shown(R.id.secondary_button));
        assertFalse(shown(R.id.hint) || shown(R.id.tertiary_button));
        // The primary button moves on to the next level, which brings the hint button back and
        // hides the primary button again.
        activity.findViewById(R.id.primary_button).performClick();
        assertEquals(activity.levels.get(1).name, activity.levelName);
        assertEquals("Level 2", text(R.id.level_name));
        assertTrue(shown(R.id.hint));
        assertFalse(shown(R.id.primary_button));
    }

    /** The top box of a column, moved up into the air, falls back: a turn spent for nothing. */
    private void spendTurn() {
        // Starting at row 8, this climbs while the cell above holds a box, so top ends on the
        // column's highest box. For example, boxes at rows 8 and 7 give top 7. Dragging that box
        // up one cell into the empty air uses a turn, and the box falls back.
        int column = level().turn.boxes[0].column, top = 8;
        while (game.grid[column][top - 1] != null) {
            top--;
        }
        Play.drag(game, column, top, 0, -1);
    }

    /** Taps the board's top left cell, which holds no box. */
    private void tap() {
        // Takes the middle of cell (0, 0), worked out from the same offsets and cell size that
        // Play.drag uses.
        float x = game.offsetX + game.cellSize / 2f, y = game.offsetY + game.cellSize / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void tapGoesOnOnlyPastGoal() {
        open(1, 4);
        for (int i = 0; i < level().goal; i++) {
            spendTurn();
        }
        // Once exactly the goal's number of turns is spent, a tap keeps the player on Level 5.
        // After one more turn past the goal, with boxes still left, a tap moves on to Level 6.
        tap();
        assertEquals("Level 5", text(R.id.level_name));
        spendTurn();
        assertTrue(game.boxCount > 0);
        tap();
        assertEquals("Level 6", text(R.id.level_name));
    }

    @Test
    public void clearingBeyondGoalStoresStartedAndReplayStartsAgain() {
        open(2, 0);
        spendTurn();
        // The wasted turn shows in the counter, and clearing the board after it stores State 2
        // rather than 3.
        assertEquals("1/" + level().goal, text(R.id.num_turns));
        solve();
        assertEquals(2, state(activity.levelName));
        assertTrue(shown(R.id.tertiary_button) && shown(R.id.secondary_button));
        assertFalse(shown(R.id.primary_button));
        // The secondary button restarts the level with every box back, the counter at 0 and the
        // hint button shown.
        activity.findViewById(R.id.secondary_button).performClick();
        assertEquals(level().turn.boxes.length, game.boxCount);
        assertEquals("0/" + level().goal, text(R.id.num_turns));
        assertTrue(shown(R.id.hint));
    }

    @Test
    public void lastLevelOfSetLeadsOut() {
        open(1, 23);
        solve();
        // On the last level of a set only the next button leads on, and it closes the screen.
        assertTrue(shown(R.id.next_button));
        activity.findViewById(R.id.next_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void undoAndBackKey() {
        open(3, 0);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // At the start, undo does nothing and back asks to leave.
        shadowOf(activity).clickMenuItem(R.id.menu_undo);
        assertTrue(game.isAtStart());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit to levels menu?", shadowOf(exit).getMessage().toString());
        press(exit, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        Play.move(game, level().hints.get(0));
        assertEquals("1/" + level().goal, text(R.id.num_turns));
        // With a move taken, back undoes it instead of asking to leave. A second back, now at the
        // start, asks again, and the positive button closes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("0/" + level().goal, text(R.id.num_turns));
        assertEquals(level().turn.boxes.length, game.boxCount);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        press(exit, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuResetUndoAndHelp() {
        open(3, 1);
        Play.move(game, level().hints.get(0));
        // Reset and undo both bring the board back to its start after one move.
        shadowOf(activity).clickMenuItem(R.id.menu_reset);
        assertTrue(game.isAtStart());
        assertEquals(level().turn.boxes.length, game.boxCount);
        Play.move(game, level().hints.get(0));
        shadowOf(activity).clickMenuItem(R.id.menu_undo);
        assertTrue(game.isAtStart());
        shadowOf(activity).clickMenuItem(R.id.menu_help);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(help).getMessage().toString().startsWith("- Drag a box to move it around\n"));
        shadowOf(activity).clickMenuItem(R.id.menu_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void usingAndRemovingHints() {
        open(4, 0);
        activity.findViewById(R.id.hint).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The count of 5 hints holds for a fresh install. Using one adds 1 to hused in SideUpPrefs
        // and shows the level's first hint.
        assertEquals("You have 5 hints", ((TextView) dialog.findViewById(R.id.total_hints)).getText());
        assertEquals("0 hints active", ((TextView) dialog.findViewById(R.id.level_hints)).getText());
        assertEquals(View.GONE, dialog.findViewById(R.id.hint_remove).getVisibility());
        dialog.findViewById(R.id.use_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, activity.getSharedPreferences("SideUpPrefs", 0).getInt("hused", 0));
        assertSame(level().hints.get(0), game.hint);
        Play.move(game, level().hints.get(0));
        // Playing the shown hint move clears the hint.
        assertNull(game.hint);

        activity.findViewById(R.id.hint).performClick();
        // The test reads the same dialog object again after reopening, so it relies on the hint
        // dialog being reused.
        assertEquals("You have 4 hints", ((TextView) dialog.findViewById(R.id.total_hints)).getText());
        assertEquals("1 hint active", ((TextView) dialog.findViewById(R.id.level_hints)).getText());
        dialog.findViewById(R.id.hint_remove).performClick();
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        press(sure, AlertDialog.BUTTON_POSITIVE);
        // Once removal is confirmed, the level has no active hints, and a new screen for the same
        // level starts without a hint.
        assertEquals(0, game.activeHints);
        // Reopened, the level starts with no hint.
        activity = Robolectric.buildActivity(LevelActivity.class, activity.getIntent()).setup().get();
        assertNull(activity.gameView.hint);
    }

    @Test
    public void northPoleDrawsPresents() {
        open(7, 0);
        // Set 7 draws box type 0 with the presents1 drawable.
        assertEquals(R.drawable.presents1, shadowOf(game.boxDrawables[0]).getCreatedFromResId());
    }

    @Test
    public void swapDropAndGravity() {
        open(1, 1);
        // Two kinds side by side swap; a box moved off a stack falls, and the box above follows.
        game.restoreState(Play.board(0, 8, 0, 1, 8, 1, 1, 7, 2, 1, 6, 3, 3, 8, 4));
        Play.drag(game, 0, 8, 1, 0);
        assertEquals(1, game.grid[0][8].type);
        assertEquals(0, game.grid[1][8].type);
        // The type 2 box moves right to (2, 7) and falls to row 8. The type 3 box above it drops
        // to (1, 7), and all 5 boxes stay.
        Play.drag(game, 1, 7, 1, 0);
        assertEquals(2, game.grid[2][8].type);
        assertEquals(3, game.grid[1][7].type);
        assertNull(game.grid[1][6]);
        assertEquals(5, game.boxCount);
    }

    @Test
    public void runsOfThreeFourAndFiveClear() {
        open(1, 1);
        int[][] boards = {
            { 0, 8, 0, 1, 8, 0, 2, 8, 1, 3, 8, 0, 6, 8, 2 },
            { 0, 8, 0, 1, 8, 0, 2, 8, 1, 3, 8, 0, 2, 7, 0, 6, 8, 2 },
            { 0, 8, 0, 1, 8, 0, 2, 8, 1, 3, 8, 0, 4, 8, 0, 2, 7, 0, 6, 8, 2 },
            { 0, 8, 3, 0, 7, 3, 1, 8, 2, 1, 7, 2, 1, 6, 3, 6, 8, 2 } };
        // Each drag gives the cell and then dx and dy. On board 0, swapping (2, 8) right makes
        // three type 0 boxes on row 8, which clear and leave 2 boxes. Boards 1 and 2 make runs of
        // four and five in the same way. On board 3, moving (1, 6) left gives column 0 three type
        // 3 boxes, which clear and leave 3.
        int[][] drags = { { 2, 8, 1, 0 }, { 2, 7, 0, 1 }, { 2, 7, 0, 1 }, { 1, 6, -1, 0 } };
        int[] left = { 2, 2, 2, 3 };
        for (int i = 0; i < boards.length; i++) {
            game.restoreState(Play.board(boards[i]));
            Play.drag(game, drags[i][0], drags[i][1], drags[i][2], drags[i][3]);
            assertEquals("board " + i, left[i], game.boxCount);
        }
    }
}
